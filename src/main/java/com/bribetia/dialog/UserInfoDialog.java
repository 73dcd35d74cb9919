/*
 * Account-summary popup: building it inflates the layout, fetches the member's balances and
 * resumes any refresh cooldown still running. loadDataForServ and loadDataForHF query two
 * endpoints with the member's user id and fill eleven figure views from the "info" object of a
 * reply whose response_code is "0". A refresh through loadDataForHF stamps the member's last
 * refresh time and starts reSend, whose worker thread posts one message per second to the handler.
 * The handler counts secand down on its looper thread, keeps the submit button disabled with a
 * countdown label, and re-enables it at zero. checkTime uses the stored stamp to resume a cooldown
 * under a minute old.
 */
package com.bribetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseApplication;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDialog extends Dialog implements android.view.View.OnClickListener{
	private AQuery aq;
	private LinearLayout layout;
	private Activity act;
	private boolean iscencel;
	private BaseApplication app;
	private ImageView loading;
	private Animation loadingAnimation;
	
	/**
	 * The field initializers for secand and hl run before this body, so checkTime, called from
	 * init, can already start the countdown.
	 */
	public UserInfoDialog(Context context,BaseApplication app){
		super(context,R.style.info_dialog);
		this.act=(Activity)context;
		this.app=app;
		init();
	}
	
	public void init(){
		layout=(LinearLayout)act.getLayoutInflater().inflate(R.layout.dlg_user_info,null);
		loading=(ImageView) layout.findViewById(R.id.loading);
		loadingAnimation = AnimationUtils.loadAnimation(act, R.anim.anim_loading);
		aq=new AQuery(layout);
		setCancelable(true);
		
		// This listener serves only until a countdown runs; after that the handler installs its
		// own listener or none.
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadDataForHF();
				
			}
		});
		
		aq.id(R.id.close).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserInfoDialog.this.dismiss();
			}
		});
		// Data is loaded and the cooldown checked while the dialog is being built, before it is
		// shown.
		loadDataForServ();
		checkTime();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		Window w = getWindow();
		w.setContentView(layout);
		w.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	public void loadDataForServ(){
		aq.id(loading).visible();
		loading.startAnimation(loadingAnimation);
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("ucode",app.getMember().getUserid());
		String url=HttpUtils.getUrl(map,Const.USER_INFO);
		
		// Unlike the refresh call, this request also shows a LoadingDialog as its progress
		// indicator besides the inline spinner.
		aq.progress(new LoadingDialog(act)).ajax(url,String.class,new AjaxCallback<String>(){
			@Override
		    public void callback(String url, String object, AjaxStatus statuss) {
				loading.clearAnimation();
				aq.id(loading).gone();
				// A null body means nothing came back, so a network-failure toast is shown and the
				// figures keep their old text.
				if(object==null){
					Toast.makeText(act, "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject json=new JSONObject(object);
						String response_code=JSONUtil.getAttrFromJson(json, "response_code");
		                String response_desc=JSONUtil.getAttrFromJson(json, "response_desc");
		                response_desc=Util.decodeUnicode(response_desc);
		                // Any code other than "0" shows the server's description, passed through
		                // Util.decodeUnicode first, and leaves the figures unchanged.
		                if(!response_code.equals("0")){
		                	Toast.makeText(act, response_desc, Toast.LENGTH_SHORT).show();
		                }else{
		                	// getJSONObject throws if "info" is absent; that JSONException is
		                	// caught below and only printed.
		                	JSONObject result=json.getJSONObject("info");
		                	String moneyinterest=JSONUtil.getAttrFromJson(result, "moneyinterest");
		                	String total_invested=JSONUtil.getAttrFromJson(result, "total_invested");
		                	String duein_income=JSONUtil.getAttrFromJson(result, "duein_income");
		                	String duein_capital=JSONUtil.getAttrFromJson(result, "duein_capital");
		                	String usable_money=JSONUtil.getAttrFromJson(result, "usable_money");
		                	String freeze_money=JSONUtil.getAttrFromJson(result, "freeze_money");
		                	String flushMoneyTime=JSONUtil.getAttrFromJson(result, "flushMoneyTime");
		                	String cash=JSONUtil.getAttrFromJson(result, "cash");
		                	String slb_money=JSONUtil.getAttrFromJson(result, "slb_money");
		                	String money=JSONUtil.getAttrFromJson(result, "money");
		                	String total_money=JSONUtil.getAttrFromJson(result, "total_money");
		                	String coin=JSONUtil.getAttrFromJson(result, "coin");
		                	// Each figure goes through getTotal, so missing or zero amounts read
		                	// 0.00 instead of null or 0.
		                	aq.id(R.id.tv1).text("累计收益："+getTotal(moneyinterest));
		                	aq.id(R.id.tv2).text("累计投资："+getTotal(total_invested));
		                	aq.id(R.id.tv3).text("待收收益："+getTotal(duein_income));
		                	aq.id(R.id.tv4).text("待收本金："+getTotal(duein_capital));
		                	aq.id(R.id.tv5).text("可用余额："+getTotal(usable_money));
		                	aq.id(R.id.tv6).text("冻结金额："+getTotal(freeze_money));
		                	aq.id(R.id.tv7).text("提现在途："+getTotal(cash));
		                	aq.id(R.id.tv8).text("基金余额："+getTotal(slb_money));
		                	aq.id(R.id.tv9).text("累计费用："+getTotal(money));
		                	aq.id(R.id.tv10).text("资产总计："+getTotal(total_money));
		                	aq.id(R.id.tv11).text("国  融  币："+getTotal(coin));
		                }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Seconds left in the refresh cooldown; volatile because the reSend thread reads it while the
	 * handler decrements it on the looper thread.
	 */
	volatile int secand=60; 
	public void loadDataForHF(){
		// The countdown and the stored refresh time start before the request, so they apply
		// whether or not the refresh succeeds.
		reSend();
		// Stored on the member object so that checkTime in a later dialog can resume the cooldown.
		app.getMember().setLastretime(new Date().getTime());
		aq.id(loading).visible();
		loading.startAnimation(loadingAnimation);
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("ucode",app.getMember().getUserid());
		String url=HttpUtils.getUrl(map,Const.USER_INFO_RE);
		
		aq.ajax(url,String.class,new AjaxCallback<String>(){
			@Override
		    public void callback(String url, String object, AjaxStatus statuss) {
				loading.clearAnimation();
				aq.id(loading).gone();
				if(object==null){
					Toast.makeText(act, "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject json = new JSONObject(object);
					
						String response_code=JSONUtil.getAttrFromJson(json, "response_code");
		                String response_desc=JSONUtil.getAttrFromJson(json, "response_desc");
		                response_desc=Util.decodeUnicode(response_desc);
		                if(!response_code.equals("0")){
		                	Toast.makeText(act, response_desc, Toast.LENGTH_SHORT).show();
		                }else{
		                	Toast.makeText(act, "刷新成功", Toast.LENGTH_SHORT).show();
		                	JSONObject result=json.getJSONObject("info");
		                	String moneyinterest=JSONUtil.getAttrFromJson(result, "moneyinterest");
		                	String total_invested=JSONUtil.getAttrFromJson(result, "total_invested");
		                	String duein_income=JSONUtil.getAttrFromJson(result, "duein_income");
		                	String duein_capital=JSONUtil.getAttrFromJson(result, "duein_capital");
		                	String usable_money=JSONUtil.getAttrFromJson(result, "usable_money");
		                	String freeze_money=JSONUtil.getAttrFromJson(result, "freeze_money");
		                	String flushMoneyTime=JSONUtil.getAttrFromJson(result, "flushMoneyTime");
		                	String cash=JSONUtil.getAttrFromJson(result, "cash");
		                	String slb_money=JSONUtil.getAttrFromJson(result, "slb_money");
		                	String money=JSONUtil.getAttrFromJson(result, "money");
		                	String total_money=JSONUtil.getAttrFromJson(result, "total_money");
		                	String coin=JSONUtil.getAttrFromJson(result, "coin");
		                	aq.id(R.id.tv1).text("累计收益："+getTotal(moneyinterest));
		                	aq.id(R.id.tv2).text("累计投资："+getTotal(total_invested));
		                	aq.id(R.id.tv3).text("待收收益："+getTotal(duein_income));
		                	aq.id(R.id.tv4).text("待收本金："+getTotal(duein_capital));
		                	aq.id(R.id.tv5).text("可用余额："+getTotal(usable_money));
		                	aq.id(R.id.tv6).text("冻结金额："+getTotal(freeze_money));
		                	aq.id(R.id.tv7).text("提现在途："+getTotal(cash));
		                	aq.id(R.id.tv8).text("基金余额："+getTotal(slb_money));
		                	aq.id(R.id.tv9).text("累计费用："+getTotal(money));
		                	aq.id(R.id.tv10).text("资产总计："+getTotal(total_money));
		                	aq.id(R.id.tv11).text("国  融  币："+getTotal(coin));
		                	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void reSend(){
		new Thread(new Runnable() {
			@Override
		    public void run() {
				 // The thread never changes secand itself; it stops only after the handler has
				 // brought the value to zero, and sends one message per second until then.
				 while (secand > 0) {
					 try {
						 hl.sendEmptyMessage(1);
						 Thread.sleep(1000);
		             } catch (InterruptedException e) { 
		            	 e.printStackTrace();
		            	 Thread.currentThread().interrupt();
		             }
		         }
		     }
		}).start();
	}
	
	/**
	 * Runs the countdown on the thread whose looper it was created with; message 1 is the only
	 * case handled.
	 */
	class handler extends Handler{
		public handler() { 
        } 
        public handler(Looper L){ 
             super(L); 
        } 
        @Override 
        public void handleMessage(Message msg) { 
            super.handleMessage(msg); 
            switch(msg.what) { 
            case 1: 
            	TextView tv=aq.id(R.id.sumbit).getTextView();
            	// Example: starting from 60, the first tick shows 59 seconds, and the sixtieth
            	// tick reaches 0 and re-enables the button.
            	secand--;
            	if(secand==0){
            		tv.setText("刷新余额");
            		tv.setBackgroundResource(R.drawable.btn_click_sumbit);
            		// The new listener resets secand to 60 before refreshing; otherwise the reSend
            		// loop would exit at once, since its condition is already false.
            		tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							secand=60;
							loadDataForHF();
						}
					});
            	}else{
            		tv.setText(secand+"秒重新刷新");
            		tv.setBackgroundResource(R.drawable.btn_sumbit_un);
            		// Clearing the listener keeps taps from starting another request during the
            		// countdown.
            		tv.setOnClickListener(null);
            	}
            	break;
            }
        }
	}
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the dialog.
	 */
	handler hl=new handler();
	
	/**
	 * Maps null, the literal string "null" and "0" to "0.00"; anything else, such as "0.0" or
	 * "12.5", is returned unchanged.
	 */
	public String getTotal(String total){
		if(total==null||total.equals("null")||total.equals("0")){
			return "0.00";
		}
		return total;
	}
	public void checkTime(){
         // Milliseconds since the last refresh stamped by loadDataForHF.
         long sactime=new Date().getTime()-app.getMember().getLastretime();
		if(sactime<=60000){
			 // The cast applies to sactime before the division, which truncates: 15,500 ms elapsed
			 // gives 60 - 15 = 45, and the first tick then shows 44. At exactly 60,000 ms the
			 // result is 0, so reSend's loop ends at once and the button stays as init set it.
			 secand=60-(int)sactime/1000;
			 reSend();
		}
	}
	
}
