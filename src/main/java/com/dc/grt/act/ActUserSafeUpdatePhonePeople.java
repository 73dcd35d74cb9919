/*
 * Edits the user's emergency contact. On creation it loads the saved contact from the server into
 * the relation, name and phone fields, and the submit button validates those fields and posts them
 * back. The load also stores the user's own phone number in myphone, which uploadData uses to
 * reject the user naming themselves as the contact. The relation is picked from a drop-down dialog
 * shown under the btn view.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.BindSuccessDialog;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.dialog.UserPeopleDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserSafeUpdatePhonePeople extends BaseHatActivity {
	/**
	 * Drop-down of relation choices, built in dosth before the click listeners are attached, so
	 * the btn handler always finds it set.
	 */
	private UserPeopleDialog dialog;
	/**
	 * Filled from user_phone when loadData succeeds. Until then it stays empty, so the self-number
	 * check only takes effect after the load returns.
	 */
	String myphone = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_safe_update_phone_people);
		setTitleText("紧急联系人");
		dosth();
	}

	/**
	 * Starts the load request first; its callback runs later, after the dialog and listeners below
	 * are in place.
	 */
	public void dosth() {
		loadData();
		dialog = new UserPeopleDialog(this);
		String[] item = { "配偶", "父母", "子女" };
		dialog.addItems(item);
		dialog.setTvView(aq.id(R.id.people).getView());
		aq.id(R.id.btn).clicked(listener);
		aq.id(R.id.sumbit).clicked(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				uploadData();
				break;
			case R.id.btn:
				dialog.showAsDropDown(v);
				break;
			}
		}
	};

	/**
	 * Checks run in order and stop at the first failure: name length of 2 to 4 characters, phone
	 * of exactly 11 characters, mobile format via Util.isMobile, then not equal to myphone. For
	 * example, a 10-digit number fails the second check and never reaches isMobile.
	 */
	public void uploadData() {
		if (aq.id(R.id.name).getText().toString().length() < 2
				|| aq.id(R.id.name).getText().toString().length() > 4) {
			showToast("请输入2-4个中文汉字");
		} else if (aq.id(R.id.phone).getText().toString().length() != 11) {
			showToast("请输入11位的电话号码");
		} else if (!Util.isMobile(aq.id(R.id.phone).getText().toString())) {
			showToast("请输入11位正确手机号码");
		} else if (aq.id(R.id.phone).getText().toString().equals(myphone)) {
			showToast("不要填写自己的手机号码");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ucode", app.getMember().getUserid());
			params.put("urgent_relation", aq.id(R.id.people).getText()
					.toString());
			params.put("urgent_man", aq.id(R.id.name).getText().toString());
			params.put("urgent_phone", aq.id(R.id.phone).getText().toString());
			String url = HttpUtils.getUrl(params,
					Const.USER_SAFE_UPDATE_PEOPLEINFO);
			// AQuery sends params as the request body to the URL built above from the same params.
			// A non-zero response_code shows a generic toast and closes the screen.
			aq.progress(new LoadingDialog(getAct(), "修改联系人")).ajax(url, params,
					String.class, new AjaxCallback<String>() {
						public void callback(String url, String object,
								AjaxStatus status) {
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
										showToast("未修改联系人信息");
										finish();
									} else {
										// The dialog shows itself and finishes the activity
										// a second later.
										new BindSuccessDialog(getAct());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					});
		}
	}

	public void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(params,
				Const.USER_SAFE_DETAILS_PEOPLEINFO);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct(), "读取联系人")).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					public void callback(String url, String object,
							AjaxStatus status) {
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
									JSONObject jsoninfo = obj
											.getJSONObject("content");
									aq.id(R.id.people)
											.text(JSONUtil
													.getAttrFromJson(
															jsoninfo,
															"urgent_relation"));
									aq.id(R.id.name).text(
											JSONUtil.getAttrFromJson(jsoninfo,
													"urgent_man"));
									aq.id(R.id.phone).text(
											JSONUtil.getAttrFromJson(jsoninfo,
													"urgent_phone"));
									// Saved for the self-number check in uploadData.
									myphone= JSONUtil.getAttrFromJson(jsoninfo,
											"user_phone");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}
}
