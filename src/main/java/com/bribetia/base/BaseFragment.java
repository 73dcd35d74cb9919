/*
 * Builds an auto-scrolling banner carousel inside a fragment's view and offers helpers to start
 * activities and open shared preferences. initAd expects a subclass to have filled addata first.
 * It turns each entry into an image page, inserts one inflated stats page (filled by loadData) in
 * second position, and appends a copy of the first banner so the pager can wrap around.
 * GuidePageAdapter serves those pages and GuidePageChangeListener keeps the dot indicators in step
 * through the shared curPos. PagerScrollThread advances currentIndex every five seconds through
 * handler until destroy clears isRun.
 */
package com.bribetia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.dc.grt.act.ActWeb;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;
import com.bribetia.util.photo.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment
{
	private AQuery aq;
	
	private LinearLayout vgIndicators;
	private ViewPager vpGuidePages;
	private List<View> pageViews;
	private int guideSize;
	private ImageView[] indicators;
	
	/**
	 * Banner entries keyed by "img", "url" and "title". They must be filled before initAd, which
	 * also inserts a null at index 1 as the marker for the stats page.
	 */
	protected List<Map<String, Object>> addata;
	
	private ImageLoader mImageLoader;

	private String pos = "0";
	
	public int nowopen = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	protected void skipPage(Class<? extends Activity> clz)
	{
		Intent intent = new Intent(getActivity(), clz);
		startActivity(intent);
	}
	
	public void onResume()
	{
		super.onResume();
	};
	
	/**
	 * 直接跳转到某个Activity
	 * 
	 * @param clz
	 * @param bundle
	 */
	protected void skipPage(Class<? extends Activity> clz, Bundle bundle)
	{
		Intent intent = new Intent(getActivity(), clz);
		if (null != bundle)
		{
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	public SharedPreferences sp = null;
	
	public void initSharedPreferences()
	{
		// Needs the fragment attached, since getActivity() supplies the preferences; sp stays null
		// until this runs.
		sp = getActivity().getSharedPreferences(Const.USER_CONFIG,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Last page index reported by GuidePageChangeListener; finishUpdate reads it to detect the
	 * trailing duplicate page.
	 */
	private int curPos = 0;
	
	
	
	@SuppressLint("NewApi")
	public void initAd(View v)
	{
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		aq = new AQuery(v);
		
		pageViews = new ArrayList<View>();
		
		//添加图片
		guideSize = addata.size();
		guideSize++;
		// Inserting at index 1 needs at least one entry already present. Example with entries a0,
		// a1, a2: addata becomes [a0, null, a1, a2] and guideSize is 4. The loop then runs i=1..5
		// and gives the pages a0, stats page, a1, a2, a0 again: five pages but four dots.
		addata.add(1,null);
		for (int i = 1; i <= guideSize+1; i++)
		{//引导页的具体标注
			ImageView ivGuide = new ImageView(getActivity());
			ivGuide.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			ivGuide.setImageResource(R.drawable.grt_ad);
			
			// The last iteration repeats the first banner, so scrolling past the end looks
			// continuous before finishUpdate snaps back to page 0.
			if(i == guideSize+1)
			{
				// Skips AQuery's memory cache but keeps its file cache; the grt_ad drawable set
				// above shows until the image arrives.
				aq.id(ivGuide).image(addata.get(0).get("img").toString(), false, true);
				if(!addata.get(0).get("url").toString().equals(""))
				{
					ivGuide.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							if(!addata.get(0).get("url").toString().equals(""))
							{
								Bundle bundle = new Bundle();
								bundle.putString("title", addata.get(0).get("title").toString());
								bundle.putString("url", addata.get(0).get("url").toString());
								skipPage(ActWeb.class, bundle);
							}
						}
					});
				}
				pageViews.add(ivGuide);
				
			}else if(addata.get(i-1) == null)
			{
				View adv = getActivity().getLayoutInflater().inflate(R.layout.act_ad_post, null); 
				adv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
				final AQuery laq = new AQuery(adv);
				// loadData fills tv1..tv3 of this page asynchronously, using an AQuery rooted at
				// the inflated view so those ids resolve inside it.
				loadData(laq);
				pageViews.add(adv);
			}
			else
			{
				aq.id(ivGuide).image(addata.get(i-1).get("img").toString(), false, true);
				// Captured as final so the click listener reads the same entry later; a missing
				// title or url falls back to a default heading or an empty string at click time.
				final int num = i-1;
				if(!addata.get(num).get("url").toString().equals(""))
				{
					ivGuide.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							if(!addata.get(num).get("url").toString().equals(""))
							{
								Bundle bundle = new Bundle();
								bundle.putString("title", addata.get(num).get("title")==null?"详情":addata.get(num).get("title").toString());
								bundle.putString("url", addata.get(num).get("url")==null?"":addata.get(num).get("url").toString());
								skipPage(ActWeb.class, bundle);
							}
						}
					});
				}
				pageViews.add(ivGuide);
			}

			ivGuide.setScaleType(ScaleType.CENTER_CROP);
		}
		
		// One dot per distinct page; the duplicate last page gets no dot of its own.
		indicators = new ImageView[guideSize];
		
		vgIndicators = (LinearLayout) v.findViewById(R.id.ll_indicators);
		vpGuidePages = (ViewPager) v.findViewById(R.id.guidePages);
		
		vgIndicators.removeAllViews();
		vpGuidePages.removeAllViews();
		
		// Asks the parent not to intercept, so an enclosing scroller does not take horizontal
		// swipes. Returning false leaves the event to the ViewPager itself.
		vpGuidePages.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		         //通知父View不要拦截我的Action。
		         v.getParent().requestDisallowInterceptTouchEvent(true);
		         return false;
		     }
		});
		
		// The setOnPageChangeListener call at the end of this method replaces this listener, since
		// this setter holds a single listener.
		vpGuidePages.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{

			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				vpGuidePages.getParent().requestDisallowInterceptTouchEvent(true);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}
		});
		
		
		// Dot size is a 35th of screen width, truncated by integer division before becoming a
		// double; for example, 1080 px gives 30 px dots.
		double width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 35;
		
		for (int i = 0; i < guideSize; i++)
		{
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)width, (int)width);
			lp.setMargins(15,5, 0, 5);

			imageView.setLayoutParams(lp);
			imageView.setAdjustViewBounds(true);
			indicators[i] = imageView;//下边栏的小圆点
			if (i == 0)//设置第一个小圆点为深色，即默认选择第一个页面
				indicators[i].setBackgroundResource(R.drawable.base_round);
			else
			{
				indicators[i].setBackgroundResource(R.drawable.base_round_un);
			}
			vgIndicators.addView(indicators[i]);//下边栏的小圆点
		}
		
		// 设置循环滚动
		if(guideSize>1)
		{
			new PagerScrollThread().start();
		}
		// Set after the dots exist, because the adapter and the page listener both index into
		// indicators.
		vpGuidePages.setAdapter(new GuidePageAdapter());
		vpGuidePages.setOnPageChangeListener(new GuidePageChangeListener());

	}
	
	class GuidePageAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return pageViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		//重新获取放置指定位置子元素的对象
		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}
		//销毁某个页面
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(pageViews.get(position));
		}
		//实例化某个页面
		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(pageViews.get(position));//ViewPager添加页面
			return pageViews.get(position);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
			
		}
		@Override
		public Parcelable saveState()
		{
			return null;
		}
		@Override
		public void startUpdate(View container)
		{
			
		}
		@Override
		public void finishUpdate(View container)
		{
			// Index indicators.length means the duplicate first banner is on screen, and jumping
			// to 0 without animation hides the seam. With 4 dots, page 4 snaps to page 0.
			if (curPos == indicators.length)
			{
				vpGuidePages.setCurrentItem(0, false);//取消动画效果
			}
		}
	}
	
	class GuidePageChangeListener implements OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			
		}

		@Override
		public void onPageSelected(int position)
		{
			// Pages 0..length-1 light their own dot and the duplicate page at index length lights
			// dot 0; every other dot is dimmed.
			curPos = position;
			for (int i = 0; i < indicators.length; i++)
			{
				if (position <= indicators.length-1)
				{
					indicators[position]
						.setBackgroundResource(R.drawable.base_round);
				
					if (position != i)
					{
						indicators[i]
							.setBackgroundResource(R.drawable.base_round_un);
					}
				}
				if (position == indicators.length)
				{
					indicators[0]
						.setBackgroundResource(R.drawable.base_round);
				
					if (position != i)
					{
						indicators[i]
							.setBackgroundResource(R.drawable.base_round_un);
					}
				}
			}
			
		}

	}
	
	/**
	 * Requests Const.HOME_DATA with no parameters. When response_code is "0", it writes the
	 * number, invest and income fields of the info object into tv1..tv3 of the view behind aq. The
	 * TextViews are also stored in Const's static fields. A null response, another code or
	 * malformed JSON leaves the texts unchanged.
	 */
	public void loadData(final AQuery aq)
	{
		Map<String, Object> ps = new HashMap<String, Object>();
		String url = HttpUtils.getUrl(ps, Const.HOME_DATA);
		aq.ajax(url, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				if (null != object)
				{
					JSONObject json;
					try
					{
						json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json,
								"response_code");
						String desc = JSONUtil.getAttrFromJson(json,
								"response_desc");
						desc = Util.decodeUnicode(desc);
						
						if (code.equals("0"))
						{
							JSONObject result = json.getJSONObject("info");
							Const.tv1 = aq.id(R.id.tv1).getTextView();
							Const.tv2 = aq.id(R.id.tv2).getTextView();
							Const.tv3 = aq.id(R.id.tv3).getTextView();
							aq.id(R.id.tv1).text(result.getString("number"));
							aq.id(R.id.tv2).text(result.getString("invest"));
							aq.id(R.id.tv3).text(result.getString("income"));
							
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				}
			}

		});
		
	}
	
	/**
	 * Loop flag for PagerScrollThread; once destroy clears it, the thread exits after its current
	 * sleep.
	 */
	private boolean isRun = true;

	private int currentIndex = 0;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
	 * background thread moves the pager only through messages.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			vpGuidePages.setCurrentItem(currentIndex);
		};
	};
	
	public void destroy()
	{
		isRun = false;
	}
	
	private class PagerScrollThread extends Thread
	{
		@Override
		public void run()
		{
			while (isRun)
			{

				// Wraps before sending, so the handler sees indexes 0..size-1. With five pages it
				// shows 0, 1, 2, 3, 4, 0, … five seconds apart.
				if (currentIndex >= pageViews.size())
				{
					currentIndex = 0;
				}
				
				Message msg = new Message();
				handler.sendMessage(msg);
				try
				{
					sleep(5000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				currentIndex++;//每执行一次currentIndex+1
			}
		}
	}
	
}
