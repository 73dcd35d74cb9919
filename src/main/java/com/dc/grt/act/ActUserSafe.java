/*
 * Security-center screen showing, for the current member, the status of phone, ID, custody
 * account, email and emergency contact. loadData fetches Const.USER_SAFE_HOME with the member's
 * ucode, caches four of the returned fields in this object's strings, and repaints each row's
 * icon, label and color. The click listener then branches on those same cached strings, so a tap
 * goes to a bind or a change screen according to the last successful load. onResume reloads each
 * time the screen comes back, so changes made on a sub-screen show up on return.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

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

public class ActUserSafe extends BaseHatActivity {
	
	/**
	 * Each holds "" until a successful load; an empty value means not bound and drives both the
	 * row display and the click routing.
	 */
	private String uemail="";
	private String user_phone="";
	private String idcard="";
	private String usr_cust_id="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_safe);
		setTitleText("安全中心");
		dosth();

	}
	@Override
	protected void onResume() {
		// When Const.page equals 2 the screen closes itself as it resumes.
		if (Const.page==2) {
			finish();
		}
		loadData();
		super.onResume();
	}
	
	public void dosth(){
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.btn5).clicked(listener);
		aq.id(R.id.btn6).clicked(listener);
		
		
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A fresh bundle is made per tap, so extras from an earlier tap never carry into the
			// next screen.
			Bundle bundle=new Bundle();
			switch (v.getId()) {
			case R.id.btn1:
				// With no phone bound this opens the set-phone page; otherwise the current number
				// goes to ActUserSafeSendCode with type "phone".
				if (user_phone.equals("")) {
					skipPage(ActUserSafeSetPhone.class,bundle);
				} else
				{
					bundle.putString("phone", user_phone);
					bundle.putString("type", "phone");
					skipPage(ActUserSafeSendCode.class,bundle);	
					break;	
				}
				break;
			case R.id.btn2:
				// Tapping the ID row does something only while no ID card is on record, and then
				// it opens the account-opening page.
				if (idcard.equals("")) {
					bundle.putString("title", "证件信息");
					bundle.putString("url", Const.USER_OPEN+"?ucode="+app.getMember().getUserid());
					skipPage(ActHFWeb.class, bundle);
				}
				break;
			case R.id.btn3:
				bundle.putString("title", "资金托管账户");
				// Without a custody account id the opening page is used, otherwise the entry page;
				// both carry the member ucode.
				if (usr_cust_id.equals("")) {
					bundle.putString("url", Const.USER_OPEN+"?ucode="+app.getMember().getUserid());
				}else {
					bundle.putString("url", Const.USER_ENTER+"?ucode="+app.getMember().getUserid());
				}
				skipPage(ActHFWeb.class, bundle);
				
				break;
			case R.id.btn6:
				skipPage(ActUserSafeUpdatePhonePeople.class);
				break;			
			case R.id.btn4:
				skipPage(ActUserSafeUpdatePsw.class);
				break;
			// Only the title differs: a rebind title when an email exists, a bind title otherwise.
			case R.id.btn5:
				if (!uemail.equals("")) {
					bundle.putString("title", "重新绑定");
				}else {
					bundle.putString("title", "绑定邮箱");
				}
				skipPage(ActUserSafeUpdateEmail.class,bundle);
				break;
			default:
				break;
			}
		}
	};
	
	public void loadData(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("ucode",app.getMember().getUserid());
		String url=HttpUtils.getUrl(map, Const.USER_SAFE_HOME);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				// On a null body the failure view is shown and its tap listener calls loadData
				// again, so each retry repeats the same request.
				if (object==null) {
					unload();
					setUnloadListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadData();
						}
					});
				}else {
					initload();
					try {
						JSONObject json=new JSONObject(object);
						String code=JSONUtil.getAttrFromJson(json, "response_code");
						String desc=JSONUtil.getAttrFromJson(json, "response_desc");
						desc=Util.decodeUnicode(desc);
						// A non-zero code shows the server message and leaves the rows and cached
						// fields from the previous load unchanged.
						if (!code.equals("0")) {
							showToast(desc);
						}else {
							json=json.getJSONObject("content");
							
							String user_name=JSONUtil.getAttrFromJson(json, "user_name");
							user_phone=JSONUtil.getAttrFromJson(json, "user_phone");
							JSONUtil.getAttrFromJson(json, "bank_num");
							idcard=JSONUtil.getAttrFromJson(json, "idcard");
							// The custody account id is read from the usr_id key.
							usr_cust_id=JSONUtil.getAttrFromJson(json, "usr_id");
							String user_type=JSONUtil.getAttrFromJson(json, "user_type");
							uemail=JSONUtil.getAttrFromJson(json, "user_email");
							String urgent_phone=JSONUtil.getAttrFromJson(json, "urgent_phone");
							String level=Util.decodeUnicode(JSONUtil.getAttrFromJson(json, "level"));
							String persent=JSONUtil.getAttrFromJson(json, "persent");							
							
							aq.id(R.id.name).text(user_name);	
							aq.id(R.id.leavl).text(level);
							
							// Each row follows the same rule: an empty value gives the
							// grt_user_info_b icon, the text3 color and a "not bound" label;
							// otherwise it gets grt_user_info_right, text6 and a modify or enter
							// label.
							if (user_phone.equals("")) {
								aq.id(R.id.iv1).image(R.drawable.grt_user_info_b);
								aq.id(R.id.tv1).text("未绑定");
								aq.id(R.id.tv1).textColor(getResources().getColor(R.color.text3));
							}else {
								aq.id(R.id.iv1).image(R.drawable.grt_user_info_right);
								aq.id(R.id.tv1).text("修改");
								aq.id(R.id.tv1).textColor(getResources().getColor(R.color.text6));
							}
							
							if (idcard.equals("")) {
								aq.id(R.id.iv2).image(R.drawable.grt_user_info_b);
								aq.id(R.id.tv2).text("未验证");
								aq.id(R.id.tv2).textColor(getResources().getColor(R.color.text3));
							}else {
								// For a verified ID only the label changes; the icon and color
								// stay as the layout or an earlier load left them.
								aq.id(R.id.tv2).text("已验证");
							}
							
							if (usr_cust_id.equals("")) {
								aq.id(R.id.iv3).image(R.drawable.grt_user_info_b);
								aq.id(R.id.tv3).text("未绑定");
								aq.id(R.id.tv3).textColor(getResources().getColor(R.color.text3));
							}else {
								aq.id(R.id.iv3).image(R.drawable.grt_user_info_right);
								aq.id(R.id.tv3).text("进入");
								aq.id(R.id.tv3).textColor(getResources().getColor(R.color.text6));
							}
							
							if (uemail.equals("")) {
								aq.id(R.id.iv5).image(R.drawable.grt_user_info_b);
								aq.id(R.id.tv5).text("未绑定");
								aq.id(R.id.tv5).textColor(getResources().getColor(R.color.text3));
							}else {
								aq.id(R.id.iv5).image(R.drawable.grt_user_info_right);
								aq.id(R.id.tv5).text("修改");
								aq.id(R.id.tv5).textColor(getResources().getColor(R.color.text6));
							}
							
							
							if (urgent_phone.equals("")) {
								aq.id(R.id.iv6).image(R.drawable.grt_user_info_b);
								aq.id(R.id.tv6).text("未绑定");
								aq.id(R.id.tv6).textColor(getResources().getColor(R.color.text3));
							}else {
								aq.id(R.id.iv6).image(R.drawable.grt_user_info_right);
								aq.id(R.id.tv6).text("修改");
								aq.id(R.id.tv6).textColor(getResources().getColor(R.color.text6));
							}
							
							// persent arrives like "60%": splitting at '%' keeps "60", which
							// becomes the progress bar's value.
							int progress=Integer.parseInt(persent.split("%")[0]);
							((ProgressBar)aq.id(R.id.progress).getView()).setProgress(progress);
							
							// user_type "2" hides the ID row and its divider; nothing here shows
							// them again for other types.
							if (user_type.equals("2")) {
								aq.id(R.id.btn2).gone();
								aq.id(R.id.line2).gone();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	

}
