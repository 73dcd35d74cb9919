/*
 * Lets the user set a new account email: the address is checked against a pattern and sent with
 * the user id. On success, a dialog names the address a mail was sent to, and closing it through
 * its second listener also closes the screen.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserSafeUpdateEmail extends BaseHatActivity{
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			switch (v.getId()){
			case R.id.sumbit:
				updateEmail();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_safe_update_email);
		
		// The title comes from the "title" extra, which the opener must set.
		setTitleText(getIntent().getExtras().getString("title"));
		
		dosth();
		
	}
	
	public void dosth(){
		
		aq.id(R.id.sumbit).clicked(listener);
		
	}
	
	/**
	 * Kept in a field so the success callback can name the address in its dialog.
	 */
	private String email = "";
	
	public void updateEmail(){
		email = aq.id(R.id.email).getText().toString();
		if (!checkEmail(email)){
			showToast("邮箱格式不正确");
			return;
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("ucode",app.getMember().getUserid());
		map.put("user_email", email);
		String url = HttpUtils.getUrl(map, Const.USER_SAFE_UPDATE_EMAIL);
		AQuery mAq  = aq.progress(new LoadingDialog(getAct(),"修改邮箱"));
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
						// On failure the server's description is shown and the screen stays open.
						if( ! code.equals("0")){
							showToast(desc);
						}else{
							final InfoDialog dia = new InfoDialog(getAct(), "已发送邮件到" + email+",请到邮箱激活", false);
							dia.setOnlistener2(new View.OnClickListener(){
								@Override
								public void onClick(View arg0) {
									dia.dismiss();
									finish();
								}
							});
							dia.show();
						}
					} catch (JSONException e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public static boolean checkEmail(String email){
	    boolean flag=false;
	    try{
	        String check="^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	        Pattern regex=Pattern.compile(check);
	        Matcher matcher=regex.matcher(email);
	        flag=matcher.matches();
	    }catch(Exception e){
	        flag=false;
	    }
	    return flag;
	    }
	
}
