/*
 * Collects a verification code before a phone or email change: it shows the current phone with its
 * middle digits masked, asks the server to send a code, and forwards the typed code to the change
 * screen picked by the intent's "type" extra. A successful send starts a worker thread that posts
 * one tick a second to the handler hl. On each tick, hl decrements the shared counter secand and
 * redraws the send button, re-enabling it at 0.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserSafeSendCode extends BaseHatActivity{
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.sumbit:
				// Only the length is checked here; fewer than six characters stop the submit.
				if (aq.id(R.id.code).getText().toString().length() < 6){
					showToast("请输入6位的验证码");
					return;
				}
				// ActUserSafeSetPhone sends the code with its change request, for the server to check.
				Bundle bundle = new Bundle();
				bundle.putString("code", aq.id(R.id.code).getText().toString());
				// The intent must carry a "type" extra or this throws; a type other than "phone"
				// or "email" opens nothing but still closes this screen.
				if (ActUserSafeSendCode.this.getIntent().getExtras().getString("type").equals("phone"))
				skipPage(ActUserSafeSetPhone.class, bundle);
				else
					if (ActUserSafeSendCode.this.getIntent().getExtras().getString("type").equals("email"))
						skipPage(ActUserSafeUpdateEmail.class, bundle);
				finish();
				break;
			case R.id.send:
				sendCode();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_safe_update_phone);
		
		setTitleText("修改手机");
		
		dosth();
		
	}
	
	public void dosth(){
		
		String phone = getIntent().getExtras().getString("phone");
		
		// Keeps the first three and last four of eleven characters, so "12345678901" shows as
		// "123****8901"; a "phone" extra shorter than 11 characters makes substring throw.
		aq.id(R.id.text).text("当前手机号：" + phone.substring(0, 3) + "****" + phone.substring(7, 11));
		
		aq.id(R.id.sumbit).clicked(listener);
		
		aq.id(R.id.send).clicked(listener);
		
	}
	
	public void checkCode(){
		if (aq.id(R.id.code).getText().toString().length() < 6){
			showToast("请输入6位的验证码");
			return;
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("ucode",app.getMember().getUserid());
		map.put("verifyCode", aq.id(R.id.code).getText().toString());
		String url = HttpUtils.getUrl(map, Const.USER_SAFE_CHECK_CODE);
		AQuery mAq  = aq.progress(new LoadingDialog(getAct(),"校验验证码"));
		mAq.ajax(url, map, String.class, new AjaxCallback<String>(){
			public void callback(String url, String object, AjaxStatus status){
				if (object == null){
					showToast("网络链接失败，请重新尝试");
				}else{
					try{
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						if( ! code.equals("0")){
							showToast(desc);
						}else{
							skipPage(ActUserSafeSetPhone.class);
							finish();
						}
					} catch (JSONException e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Sends only the user id, with no destination; the server's description is shown whatever the
	 * result, and a "0" code starts the countdown.
	 */
	public void sendCode(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("ucode",app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_SAFE_SEND_CODE);
		AQuery mAq  = aq.progress(new LoadingDialog(getAct(),"正在发送"));
		mAq.ajax(url, map, String.class, new AjaxCallback<String>(){
			public void callback(String url, String object, AjaxStatus status){
				if (object == null){
					showToast("网络链接失败，请重新尝试");
				}else{
					try{
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						showToast(desc);
						if (code.equals("0")){
							reSend();
						}
					} catch (JSONException e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	int secand = 60;
	
	public void reSend(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass posts one tick and then sleeps about a second, so the first tick comes
				// at once and, from 60, the button first reads 59.
				while (secand > 0)
					{
					try {
						hl.sendEmptyMessage(1);
						// 每次执行该方法时, 延时1秒
						 Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// 证明, 我们不会处理这个异常. 只要把Thread的中断状态再次设置为true
						Thread.currentThread().interrupt();
					}
					}
			}
			}).start();
	}
	
	/**
	 * Built with no Looper while the activity is constructed, so it is bound to the main thread
	 * and may change views for ticks sent from the worker.
	 */
	handler hl = new handler();
	class handler extends Handler {
		public handler() {}
		public handler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					final TextView tv = aq.id(R.id.send).getTextView();
					secand--;
					// At 0 the button is restored with its own listener; otherwise it shows the
					// seconds left and loses its listener, so clicks do nothing.
					if (secand == 0){
						tv.setText("发送验证码");
						tv.setBackgroundResource(R.drawable.btn_click_sumbit);
						tv.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								// secand is reset after sendCode returns but before its callback
								// runs on the main thread, so the reSend from that callback starts
								// at 60.
								sendCode();
								secand = 60;
							}
						});
					}else{
						tv.setText(secand+"秒重新发送");
						tv.setBackgroundResource(R.drawable.btn_sumbit_un);
						tv.setOnClickListener(null);
					}
				break;
			}
		}
	}
	
	
}
