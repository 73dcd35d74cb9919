/*
 * Validates the entered credentials locally, posts them to the login endpoint and, on success,
 * stores the account in the app-wide Member before closing. The three buttons share one listener
 * that dispatches on view id: submit logs in, and the other two open the registration or
 * password-reset screens.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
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

/**
 * 登录
 */
public class ActUserLogin extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.act_user_login);
		setTitleText("登录");
		dosth();
	}

	public void dosth() {
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.reg).clicked(listener);
		aq.id(R.id.forget).clicked(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				login();
				break;
			case R.id.forget:
				skipPage(ActUserForget.class);
				break;
			case R.id.reg:
				skipPage(ActUserReg.class);
			default:
				break;
			}
		}
	};

	public void login() {
		// The class matches any character other than letters, digits and @ . _ -, so m.find() is
		// true for a username such as "user name" because of the space.
		String reg = "[^a-zA-Z0-9@._-]";
		String password=aq.id(R.id.psw).getText().toString();
		String username=aq.id(R.id.user).getText().toString();

		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(username);
		// Checks stop at the first failure: empty username, then username length 6–25 or a
		// disallowed character, then password length 6–16; password characters are not checked.
		if (aq.id(R.id.user).getText().toString().equals("")) {
			showToast("用户名不能为空");
			return;
		} else if (!(username.length()>=6&&username.length()<=25)||m.find()) {
			showToast("用户名—必须是6-25位的英文、数字、特殊字符@._-组合！");
			return;
		} else if (!(password.length()>=6&&password.length()<=16)) {
			showToast("密码—长度为6~16个字符，建议使用字母数字和符号的组合！");
			return;
		}
		aq.id(R.id.lltext).invisible();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", aq.id(R.id.user).getText().toString());
		map.put("user_pass", aq.id(R.id.psw).getText().toString());
		// With a parameter map, AQuery sends the fields as a POST body rather than building a
		// query URL as the other screens do.
		aq.progress(new LoadingDialog(getAct(), "正在登录")).ajax(Const.USER_LOGIN, map, String.class, new AjaxCallback<String>() {
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object == null) {
					Toast.makeText(getAct(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
				} else {
					Log.d("data", object);
					try {
						JSONObject json = new JSONObject(object);
						final String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json,"response_desc");
						desc = Util.decodeUnicode(desc);
						// The server's message is toasted on both success and failure.
						Toast.makeText(getAct(), desc, Toast.LENGTH_SHORT).show();
						if (code.equals("0")) {
							// Username and password are read again from the fields at callback
							// time; the returned ucode becomes the userid that other screens send
							// as "ucode", and finish returns to the previous screen.
							Member member = app.getMember();
							member.setUserid(JSONUtil.getAttrFromJson(json, "ucode"));
							member.setUsername(aq.id(R.id.user).getText().toString());
							member.setPsw(aq.id(R.id.psw).getText().toString());
							member.setU_is_test(JSONUtil.getAttrFromJson(json,"u_is_test"));
							app.setMember(member);
							getAct().finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
