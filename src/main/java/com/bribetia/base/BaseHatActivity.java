/*
 * Base screen with a shared header, a main area and a footer tab bar, plus navigation and
 * placeholder helpers. onCreate installs the frame layout, and the setContentView override wires
 * the back button. Subclasses then fill the main area through loadMainUI or host tab fragments
 * through init. init adds the fragments into R.id.fl and calls choose, which attaches listener to
 * each footer tab. listener (on click) and showFm (from code) both restyle the tabs, set the
 * header title and switch the visible fragment, sharing choose as the 1-based index of the shown
 * tab.
 */
package com.bribetia.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.grt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseHatActivity extends BaseActivity
{
	/**
	 * The extras of this screen's own intent.
	 */
	protected Bundle bundleData;
	public Dialog dialog;	
	private List<Fragment> fms;
	
	protected Map<String, View> comp = new HashMap<String, View>();
	
    private String[] str;
    private int choose = 1;
    private String name = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// May be null when the starting intent carried no extras.
		bundleData = getIntent().getExtras();
		setContentView(R.layout.base_act_header_main_footer);
	}
	
	public void loadMainUI(int layoutId)
	{
		ViewGroup vgMainCont = (ViewGroup)aq.id(R.id.maincont).getView();
		View vMainCont = getLayoutInflater().inflate(layoutId, null);
		vMainCont.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		vgMainCont.addView(vMainCont);
	}
	
	@Override
	public void setContentView(int layoutResID)
	{
		// Every layout set through this method gets the back-button binding right after inflation.
		super.setContentView(layoutResID);
		bindHeaderCompEvt();
	}
	
	@SuppressWarnings("deprecation")
	public void checkSDKChangeStyle(int id,int sdk14,int other)
	{
		// Chooses between two background resources by platform API level.
		if(Build.VERSION.SDK_INT >= 14)
			aq.id(id).background(sdk14);
		else
			aq.id(id).background(other);
	}
	
	public void jumpPage(Class<?> clazz, Bundle data)
	{
		Intent i = new Intent(this, clazz);
		if(data != null)
			i.putExtras(data);
		startActivity(i);
	}
	
	public void jumpPage1(Class<?> clazz)
	{
		Intent i = new Intent(this, clazz);

		startActivity(i);
		// Zero animation ids turn off the transition for this start.
		this.overridePendingTransition(0, 0);
	}
	
	protected void bindHeaderCompEvt()
	{
		aq.id(R.id.ivBack).clicked(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				finish();
			}
			
		});
	}
	
	public void setTitleText(String heaName)
	{
		aq.id(R.id.topcenterTv).text(heaName);
	}
	
	protected void setTitleText(int stringRid)
	{
		aq.id(R.id.topcenterTv).text(stringRid);
	}
	
    /**
     * Shows the first fragment and hides the rest in one transaction. choose starts at 1 to match,
     * so clicking tab 1 first causes no switch.
     */
    public void init(Fragment ... fm)
    {
    	fms = new ArrayList<Fragment>();
    	FragmentManager fmmanager = getSupportFragmentManager();  
        FragmentTransaction ft = fmmanager.beginTransaction();
        for(int i = 0; i < fm.length; i++)
        {
        	ft.add(R.id.fl, fm[i]);
        	if(i == 0)
        	{
        		ft.show(fm[i]);
        	}
        	else
        	{
        		ft.hide(fm[i]);
	        }
        	fms.add(fm[i]);
        }
        ft.commit();
        
        choose();
    }
    
    /**
     * Footer views are looked up by name: tab i uses llFooterIco<i>, ivFooterIco<i>,
     * tvFooterIco<i> and the drawables foot_<i>0 (idle) and foot_<i>1 (selected), so the tab count
     * follows fms.size(). Each tab is reset to its idle icon and gray text, and the clicked one
     * gets its selected icon and the stylefont color. Tab 1 shows the header icon, while tabs 2 to
     * 4 show fixed titles.
     */
    OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v)
		{
			int num = 0;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            int rid;
            int vid;
            int tid;
            int vico;
            int color;
            for(int i = 1; i <= fms.size(); i++)
            {
            	rid = getResources().getIdentifier("llFooterIco"+i, "id", getPackageName());
            	vid = getResources().getIdentifier("ivFooterIco"+i, "id", getPackageName());
	        	tid = getResources().getIdentifier("tvFooterIco"+i, "id", getPackageName());
	        	vico = getResources().getIdentifier("foot_"+i+"0", "drawable", getPackageName());
	        	color = Color.parseColor("#A0A0A0");
			 	
		        if(v.getId() == rid)
		        {
		        	num = i;
		        	
		        	vico = getResources().getIdentifier("foot_"+i+"1", "drawable", getPackageName());
			 		// The color resource is read as a string and parsed, so it must be in a form
			 		// parseColor accepts, such as #RRGGBB.
			 		color = Color.parseColor(getString(R.color.stylefont));
			 		if(i!=1)
			 		{
			 			aq.id(R.id.topcenterTv).visible();
				 		aq.id(R.id.topcenterIcon).gone();
				 		
				 		if(i==2)
				 		{
				 			aq.id(R.id.topcenterTv).text("理财");
				 		}
				 		if(i==3)
				 		{
				 			aq.id(R.id.topcenterTv).text("发现");
				 		}
				 		if(i==4)
				 		{
				 			aq.id(R.id.topcenterTv).text("我的");
				 		}
			 		}
			 		else
			 		{
			 			aq.id(R.id.topcenterTv).gone();
			 			aq.id(R.id.topcenterIcon).visible();
			 		}
		 		}
		        aq.id(vid).image(vico);
		        aq.id(tid).textColor(color);
            }
	        
	        // Fragments are swapped only when a different tab is picked; num is 1-based, hence
	        // num-1.
	        if(choose != num)
	        {
		        for(int i = 0; i < fms.size(); i++)
		        {
		        	ft.hide(fms.get(i));
		        }
		        ft.show(fms.get(num-1));  
		        choose = num;
		        ft.commit();  
	        }
		}
	
    };
    
    public void choose()
    {
    	int rid;
		for(int i = 1; i <= fms.size(); i++)
	    {
			rid = getResources().getIdentifier("llFooterIco"+i, "id", getPackageName());
			
			aq.id(rid).visible();
			aq.id(rid).clicked(listener);
	    }
    }
    
    /**
     * Selects tab number from code with the same restyling as listener. In addition, any tab
     * except 4 hides the two top-right controls.
     */
    public void showFm(int number)
    {
    	if(number!=1)
 		{
    		if(number==2)
	 		{
	 			aq.id(R.id.topcenterTv).text("理财");
	 		}
	 		if(number==3)
	 		{
	 			aq.id(R.id.topcenterTv).text("发现");
	 		}
	 		if(number==4)
	 		{
	 			aq.id(R.id.topcenterTv).text("我的");
	 		}
 		}
    	for(int i = 1; i <= fms.size(); i++)
	    {
			int rid = getResources().getIdentifier("llFooterIco"+i, "id", getPackageName());
        	int vid = getResources().getIdentifier("ivFooterIco"+i, "id", getPackageName());
        	int tid = getResources().getIdentifier("tvFooterIco"+i, "id", getPackageName());
        	int vico = getResources().getIdentifier("foot_"+i+"0", "drawable", getPackageName());
        	int color = Color.parseColor("#A0A0A0");
		 	
	        if(number == i)
	        {
	        	vico = getResources().getIdentifier("foot_"+i+"1", "drawable", getPackageName());
		 		color = Color.parseColor(getString(R.color.stylefont));
		 		if(i!=1)
		 		{
		 			Log.d("data", number+" "+i);
		 			Log.d("data", number+" "+i+aq.id(R.id.topcenterTv).getText().toString());
		 	    	
		 			aq.id(R.id.topcenterTv).visible();
			 		aq.id(R.id.topcenterIcon).gone();
		 		}
		 		else
		 		{
		 			aq.id(R.id.topcenterTv).gone();
		 			aq.id(R.id.topcenterIcon).visible();
		 		}
		 		if(i!=4)
		 		{
		 			aq.id(R.id.topRightIcon2).invisible();
		 			aq.id(R.id.topRightll).invisible();
		 		}
	 		}
	        aq.id(vid).image(vico);
	        aq.id(tid).textColor(color);
		
	    }
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        if(choose != number)
        {
        	  
        	for(int i = 0; i < fms.size(); i++)
		    {
		       	ft.hide(fms.get(i));
		    }  
		    ft.show(fms.get(number-1));  
		    choose = number;
		    ft.commit();  
        }
    }
    
    /**
     * Clears the retry listener, so setUnloadListener must be called after this for the retry view
     * to respond.
     */
    public void unload()
    {
    	aq.id(R.id.maincont).gone();
		aq.id(R.id.unload).visible();
		aq.id(R.id.unload).clicked(null);
		
		showToast("网络链接失败，请重新尝试");
    }
    public void initload()
    {
    	aq.id(R.id.maincont).visible();
		aq.id(R.id.unload).gone();
    }
    public void setUnloadListener(OnClickListener listener)
    {
    	aq.id(R.id.unload).clicked(listener);
    }
    
    /**
     * Appends a placeholder whose height is hight/std of the screen height. Multiplying before
     * dividing keeps integer precision; for example, 1920 px with 1 and 3 gives 640 px.
     */
    public void nothing(LinearLayout view, int hight, int std)
    {
    	LinearLayout v = (LinearLayout)getLayoutInflater().inflate(R.layout.act_loading_nothing, null);
		view.setGravity(Gravity.CENTER);
		
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeight()*hight/std));
		view.addView(v);
    }
}
