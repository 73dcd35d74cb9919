/*
 * Registration screen: it collects a user name, a password, the password again and an optional
 * invite code, checks them locally in reg(), and only then posts them to the registration
 * endpoint. One anonymous listener handles all three clickable views, and the agreement checkbox
 * decides whether the submit button keeps that listener. On a success response, the shared member
 * record gets the returned user id plus the typed name and password. The screen then hands over to
 * ActUserRegSuccess and finishes, so back does not return to the form.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.dc.grt.entity.Member;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserReg extends BaseHatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_reg);
		setTitleText("注册");	
		dosth();
	}
	
	/**
	 * Binds the submit button, the agreement link and the checkbox to the one listener; this must
	 * run after loadMainUI has inflated the layout that holds these ids.
	 */
	public void dosth(){
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.explain).clicked(listener);
		aq.id(R.id.check).clicked(listener);
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				reg();
				break;
			case R.id.check:
				// the submit button only works while the agreement is checked
				if (aq.id(R.id.check).isChecked()) {
					aq.id(R.id.sumbit).background(R.drawable.btn_click_sumbit);
					// Passing this re-attaches the same anonymous listener, so a later tap on
					// submit reaches the sumbit case again; the null in the other branch leaves
					// taps with no handler.
					aq.id(R.id.sumbit).clicked(this);
				}else {
					aq.id(R.id.sumbit).background(R.drawable.btn_un);
					aq.id(R.id.sumbit).clicked(null);
				}
				break;
			case R.id.explain:
				// Opens the bundled agreement page from the app assets in ActWeb, passing it under
				// the title and url keys.
				Bundle bundle=new Bundle();
				bundle.putString("title", "样例金服注册协议");
				bundle.putString("url", "file:///android_asset/register_rule.html");
				skipPage(ActWeb.class, bundle);
			default:
				break;
			}
		}
	};
	
	public void reg(){
		// Matches any single character outside letters, digits and @ . _ -, so find() succeeding
		// means the name holds at least one disallowed character; for example "tom#123" fails on
		// '#', while "tom_123@x" passes.
		String regex="[^a-zA-Z0-9@._-]";
		
		String userpassword=aq.id(R.id.psw).getText().toString();
		String username=aq.id(R.id.user).getText().toString();
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(username);
		
		// The checks run in order and stop at the first failure, showing one toast; the request is
		// sent only when every check passes.
		if (aq.id(R.id.user).getText().toString().equals("")) {
			showToast("用户名不能为空");	
		} else if (username.length()<6||username.length()>25||m.find()) {
			showToast("用户名—必须是6-25位的英文、数字、特殊字符@._-组合！");	
		}else if (userpassword.length()<6||userpassword.length()>16) {
			showToast("密码—长度为6~16个字符，建议使用字母数字和符号的组合！");
		}else if (aq.id(R.id.againpsw).getText().toString().equals("")) {
			showToast("请再次输入密码");	
		}else if (!aq.id(R.id.psw).getText().toString().equals(aq.id(R.id.againpsw).getText().toString())) {
			showToast("两次密码输入不一致");	
		}else if (aq.id(R.id.code).getText().toString().length()!=0&&aq.id(R.id.code).getText().toString().length()!=5) {
			showToast("请输入5位字符邀请码");	
		}else {	
			aq.id(R.id.lltext).invisible();		
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("user_name", aq.id(R.id.user).getText().toString());
			map.put("user_pass", aq.id(R.id.psw).getText().toString());
			String code=aq.id(R.id.code).getText().toString();
			if (code.equals("")) {
				code="";
			}
			map.put("referee",code);
			map.put("from_code", "android");
			
			Log.d("data", Const.USER_REG);
			// A loading dialog shows while the map is posted; the callback gets the response body
			// as a String, or null when no body came back.
			aq.progress(new LoadingDialog(getAct(),"正在注册")).ajax(Const.USER_REG, map, String.class,new AjaxCallback<String>() {
				
				@Override
				public void callback(String url, String object, AjaxStatus statuss) {
					if (object==null) {
						Toast.makeText(getAct(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
					}else {
						try {
							JSONObject json=new JSONObject(object);
							String code=JSONUtil.getAttrFromJson(json, "response_code");
							String desc=JSONUtil.getAttrFromJson(json, "response_desc");
							desc=Util.decodeUnicode(desc);
							// The decoded server message is shown whether or not registration
							// succeeded.
							showToast(desc);
							// Only response_code "0" counts as success; the ucode from the
							// response becomes the member's user id, which ActUserRegSuccess later
							// sends as its ucode parameter.
							if (code.equals("0")) {
								Member item=app.getMember();
								item.setUserid(JSONUtil.getAttrFromJson(json, "ucode"));
								item.setUsername(aq.id(R.id.user).getText().toString());
								item.setPsw(aq.id(R.id.psw).getText().toString());
								app.setMember(item);
								
								skipPage(ActUserRegSuccess.class);
								finish();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
			
		}
		
	}
	
	
}
