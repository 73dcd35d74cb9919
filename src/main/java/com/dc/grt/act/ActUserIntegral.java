/*
 * Shows the user's points balance and points history and handles the daily sign-in. dosth creates
 * the data list, starts loadData and binds the sign-in and rules buttons. loadData's callback sets
 * the balance, appends one map per history entry to data and renders them with addItem. Sign sends
 * the sign-in request and, on code "1", switches the button to its signed state and reloads the
 * list.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的积分
public class ActUserIntegral extends BaseHatActivity {

	private LinearLayout layout;
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.act_user_integral);
		setTitleText("我的积分");
		dosth();
	}

	public void dosth() {
		// data is created before loadData, whose callback appends to it.
		data = new ArrayList<Map<String, Object>>();
		loadData();
		aq.id(R.id.get).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sign();
			}
		});
		aq.id(R.id.rule).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "国融通积分规则");
				bundle.putString("url", Const.USER_INTEGRAL_RULE);
				skipPage(ActWeb.class, bundle);
			}
		});
	}

	private void addItem() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(
					R.layout.act_user_integral_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.tv1).text(data.get(i).get("type").toString());
			laq.id(R.id.tv2).text(data.get(i).get("add_time").toString());
			// A non-numeric affect_score throws NumberFormatException here; for numbers, "5" is
			// shown as "+5", while "-5" is shown unchanged in color text6.
			int number =(int)Double.parseDouble(data.get(i).get("affect_score").toString());
			if (number >= 0) {
				laq.id(R.id.tv3).text("+"+data.get(i).get("affect_score").toString());
			} else {
				laq.id(R.id.tv3).text(data.get(i).get("affect_score").toString());
				laq.id(R.id.tv3).textColor(getResources().getColor(R.color.text6));
			}
			laq.id(R.id.tv4).text(data.get(i).get("new_score").toString());
			layout.addView(v);
		}
	}

	public void loadData() {
		// Clearing at the start of every load makes a reload after sign-in or a retry replace the
		// rows instead of adding to them.
		data.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_INTEGRAL);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
			public void callback(String url, String object, AjaxStatus statuss) {
				// A null body means the request failed; unload shows the failure state and its
				// listener repeats the load.
				if (object == null) {
					unload();
					setUnloadListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(android.view.View v) {
							loadData();
						}
					});
				} else {
					initload();
					try {
						JSONObject json = new JSONObject(object);
						final String code = JSONUtil.getAttrFromJson(json,
								"response_code");
						String desc = JSONUtil.getAttrFromJson(json,
								"response_desc");
						desc = Util.decodeUnicode(desc);
						if (code.equals("0")) {
							JSONObject result = json.getJSONObject("content");
							String score = JSONUtil.getAttrFromJson(result,
									"score");
							String type = JSONUtil.getAttrFromJson(result,
									"type");
							// Any content type other than "0" is treated as already signed in
							// today, so the button is switched on load as well as after Sign.
							if (!type.equals("0")) {
								isSign();
							}
							// An empty or "null" score leaves the layout's default text in place.
							if (!score.equals("") && !score.equals("null")) {
								aq.id(R.id.text).text(score);
							}
							JSONArray array = result.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("add_time", DateUtil.getDate(JSONUtil
										.getAttrFromJArray(array, i, "add_time")));
								map.put("type", JSONUtil.getAttrFromJArray(
										array, i, "type"));
								map.put("affect_score", JSONUtil
										.getAttrFromJArray(array, i,
												"affect_score"));
								map.put("new_score", JSONUtil.getAttrFromJArray(
										array, i, "new_score"));
								data.add(map);
							}
							addItem();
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

	public void Sign() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_SIGN);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
			public void callback(String url, String object, AjaxStatus statuss) {
				// A null body is ignored here: no toast and no retry.
				if (object != null) {
					try {
						JSONObject json = new JSONObject(object);
						final String code = JSONUtil.getAttrFromJson(json,
								"response_code");
						String desc = JSONUtil.getAttrFromJson(json,
								"response_desc");
						desc = Util.decodeUnicode(desc);
						// The server message is shown whatever the code; here success is code "1",
						// whereas loadData treats "0" as success.
						showToast(desc);
						if (code.equals("1")) {
							isSign();
							loadData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Replaces the listener set in dosth, so further taps only show the toast and Sign cannot run
	 * again on this screen instance.
	 */
	public void isSign() {
		aq.id(R.id.get).text("已经签到");
		aq.id(R.id.get).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("今天已经签到，不能重复签到！");
			}
		});
	}
}
