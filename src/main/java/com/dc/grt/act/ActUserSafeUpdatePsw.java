/*
 * Changes the account password. The submit button runs updatePassword, which validates the old,
 * new and repeated new password fields locally. If they pass, it posts the user id and the new and
 * old passwords to the password endpoint. On a non-zero response_code it shows the server's
 * decoded description; on success it closes the screen.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserSafeUpdatePsw extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_safe_update_psw);
		setTitleText("修改密码");
		dosth();
	}

	public void dosth() {
		aq.id(R.id.sumbit).clicked(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				updatePassword();
				break;

			}
		}
	};

	/**
	 * The checks stop at the first failure and run in this order: both fields filled, new differs
	 * from old, new is 6 to 16 characters, repeat matches new. So an old and new password both of
	 * "abc" report the same-password error, not the length error.
	 */
	public void updatePassword() {
		if (aq.id(R.id.newpsw).getText().toString().length() == 0
				|| aq.id(R.id.oldpsw).getText().toString().length() == 0) {
			showToast("请填入完整信息");
		} else if (aq.id(R.id.oldpsw).getText().toString()
				.equals(aq.id(R.id.newpsw).getText().toString())) {
			showToast("旧密码不能与新密码一致");
		} else if (aq.id(R.id.newpsw).getText().toString().length() < 6
				|| aq.id(R.id.newpsw).getText().toString().length() > 16) {
			showToast("请输入6-16位的密码");
		} else if (!aq.id(R.id.newpsw).getText().toString()
				.equals(aq.id(R.id.newpswag).getText().toString())) {
			showToast("两次密码不一致");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ucode", app.getMember().getUserid());
			params.put("user_new_pass", aq.id(R.id.newpsw).getText().toString());
			params.put("user_old_pass", aq.id(R.id.oldpsw).getText().toString());
			// The endpoint constant is used as the URL directly, with no HttpUtils.getUrl step,
			// and params are sent as the request body.
			aq.progress(new LoadingDialog(getAct(), "修改密码"))
					.ajax(Const.USER_SAFE_UPDATE_PASSWORD, params, String.class, new AjaxCallback<String>() {
						public void callback(final String url,
								final String object, final AjaxStatus status) {
							if (object == null) {
								showToast("网络链接失败，请重新尝试");
							} else {
								try {
									JSONObject obj = new JSONObject(object);
									String code = JSONUtil.getAttrFromJson(obj,
											"response_code");
									String des = JSONUtil.getAttrFromJson(obj,
											"response_desc");
									des = Util.decodeUnicode(des);
									if (!code.equals("0")) {
										showToast(des);
									} else {
										showToast("密码修改成功");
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
