/*
 * Shows the help topic list. loadData fetches the topics once behind a loading dialog and turns
 * each entry of the reply's content array into a title/id map in data. addTitleItem then rebuilds
 * the cont container from data as tappable rows. A tapped row opens ActMoreHelpCont with that
 * topic's title and id, and the sumbit button opens ActMoreFeedback. Two helpers change a view's
 * visibility while playing a slide-in or fade-out animation.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 帮助反馈
 */
public class ActMoreHelp extends BaseHatActivity {

	/**
	 * Topics parsed from the server reply, kept in reply order; addTitleItem reads it by index, so
	 * each map must hold "title" and "id".
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_more_help);
		setTitleText("帮助反馈");
		dosth();
	}

	public void dosth() {

		data = new ArrayList<Map<String, Object>>();
		loadData();

		// 提交意见反馈
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skipPage(ActMoreFeedback.class);
			}
		});

	}

	private void addTitleItem() {
		LinearLayout layout = (LinearLayout) aq.id(R.id.cont).getView();
		// Old rows are cleared so a rebuild never shows a topic twice; an empty data list gets the
		// nothing placeholder instead of rows.
		layout.removeAllViews();
		if (data.size() == 0) {
			nothing(layout, 85, 100);
		}

		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(
					R.layout.act_more_help_title_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("title").toString());

			// The last row hides its divider line, so a list of three rows shows two dividers.
			if (i == data.size() - 1) {
				laq.id(R.id.line).gone();
			}

			// Copied to a final local so each row's listener keeps its own index.
			final int num = i;

			laq.id(v).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", data.get(num).get("title")
							.toString());
					bundle.putString("id", data.get(num).get("id").toString());
					skipPage(ActMoreHelpCont.class, bundle);
				}
			});

			layout.addView(v);
		}

	}

	/**
	 * @description 加载数据
	 */
	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();

		String url = Const.MORE_HELP;

		// 加对话框
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// A null reply means the request failed; then no rows are built and no
						// toast is shown.
						if (object != null) {

							aq.id(R.id.help).visible();

							try {
								JSONObject json = new JSONObject(object);

								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);

								// Only response_code "0" counts as success; any other code shows
								// the decoded response_desc as a toast instead of rows.
								if (code.equals("0")) {
									JSONArray array = json
											.getJSONArray("content");

									for (int i = 0; i < array.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("title", JSONUtil
												.getAttrFromJArray(array, i,
														"type_name"));
										map.put(
												"id",
												JSONUtil.getAttrFromJArray(
														array, i, "id"));
										data.add(map);
									}
									addTitleItem();
								} else {
									showToast(desc);
								}

							} catch (JSONException e) {
								// A malformed reply is only logged, after the help area has
								// already been made visible.
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Slides the view down from one of its own heights above its place to its place over 300 ms,
	 * then makes it visible.
	 */
	private void showView(View v, int height) {
		Animation mShowAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);
		v.setAnimation(mShowAction);
		v.setVisibility(View.VISIBLE);

	}

	/**
	 * Fades the view from fully opaque to transparent over 500 ms and sets it GONE.
	 */
	private void hiddenBgView(View v) {
		Animation mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
		mHiddenAction.setDuration(500);
		v.setAnimation(mHiddenAction);
		v.setVisibility(View.GONE);
	}

}
