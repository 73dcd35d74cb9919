/*
 * Sets the new password as the second step of phone recovery, using the `phone`, `code` and `psw`
 * extras passed by `ActUserForget`. Submit requires both password fields to match and the new
 * password's MD5 to differ, ignoring case, from the `psw` extra. It then posts phone, new password
 * and code to the update endpoint. On response code "0" it logs in with the same phone and
 * password, stores the returned user data on the member and opens `ActUserPromt` with success
 * texts.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.dc.grt.entity.Member;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码下一步
 */
public class ActUserForgetConfirm extends BaseHatActivity {
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				update();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_forget_confirm);
		this.setTitleText("设置新密码");
		dosth();
	}

	public void dosth() {
		aq.id(R.id.sumbit).clicked(listener);
	}

	/**
	 * 修改密码
	 */
	public void update() {
		if (!aq.id(R.id.psw).getText().toString().equals(aq.id(R.id.pswagain).getText().toString())) {
			showToast("两次密码不一致");
		} else if (MD5(aq.id(R.id.psw).getText().toString()).equalsIgnoreCase(getIntent().getExtras().getString("psw"))) {
			showToast("您输入的密码与旧密码相同");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_phone", getIntent().getExtras().getString("phone"));
			map.put("pwd", aq.id(R.id.psw).getText().toString());
			map.put("vcode", getIntent().getExtras().getString("code"));
			aq.progress(new LoadingDialog(getAct(), "正在修改")).ajax(Const.USER_FORGET_UPDATE, map, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					if (object == null) {
						showToast("网络链接失败，请重新尝试");
					} else {
						try {
							JSONObject json = new JSONObject(object);
							String code = JSONUtil.getAttrFromJson(json, "response_code");
							String desc = JSONUtil.getAttrFromJson(json, "response_desc");
							desc = Util.decodeUnicode(desc);
							// Logging in reuses the password just accepted, so the user continues
							// without typing it again.
							if (code.equals("0")) {
								login();
							} else {
								showToast(desc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/***
	 * 密码加密
	 */
	public String MD5(String srcContent) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			byte[] bt = srcContent.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bt);
			byte[] digest = md.digest();
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (int i = 0; i < digest.length; i++) {
				byte b = digest[i];
				// High nibble first, then low; e.g. byte 0xA7 (-89) gives 'A' then '7', and the
				// 16-byte digest becomes 32 characters.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			// A null result makes the equalsIgnoreCase call in update throw.
			return null;
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		aq.id(R.id.lltext).invisible();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", getIntent().getExtras().getString("phone"));
		map.put("user_pass", aq.id(R.id.psw).getText().toString());
		aq.ajax(Const.USER_LOGIN, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				// A null response is ignored without a message, unlike update, which shows a
				// network error.
				if (object != null) {
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						if (code.equals("0")) {
							Member member = app.getMember();
							member.setUserid(JSONUtil.getAttrFromJson(json, "ucode"));
							member.setUsername(getIntent().getExtras().getString("phone"));
							member.setPsw(aq.id(R.id.psw).getText().toString());
							member.setU_is_test(JSONUtil.getAttrFromJson(json, "u_is_test"));
							app.setMember(member);
							Bundle bundle = new Bundle();
							bundle.putString("title", "密码找回");
							bundle.putString("btn1", "我的账户");
							bundle.putString("btn2", "立即去投资");
							bundle.putString("cont", "密码找回成功!");
							bundle.putBoolean("show", false);
							skipPage(ActUserPromt.class, bundle);
							// Finishing means Back from the prompt page does not return to the
							// password form.
							finish();
						} else {
							showToast(desc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
