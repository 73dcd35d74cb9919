/*
 * Shows the answers inside one help topic. The title and id extras passed in the intent set the
 * screen title and the request parameter. loadData fetches the topic's entries into data, and
 * addQuestionItem builds one collapsible row per entry, with a WebView for its HTML body. The
 * first row starts expanded, and each row's btn toggles its own llcont section, keeping the open
 * state in the button's tag.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 帮助反馈详情
 */
public class ActMoreHelpCont extends BaseHatActivity {

	/**
	 * Entries in reply order, each holding "title", "cont" (HTML) and "id".
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_more_help_cont);
		// Reads the "title" extra that the opening screen puts in its bundle.
		setTitleText(getIntent().getExtras().getString("title"));
		dosth();
	}

	public void dosth() {

		data = new ArrayList<Map<String, Object>>();
		loadData();

	}

	private void addQuestionItem() {
		LinearLayout layout = (LinearLayout) aq.id(R.id.cont).getView();
		// Removes previous rows so each rebuild shows data only once.
		layout.removeAllViews();

		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(
					R.layout.act_more_help_cont_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("title").toString());
			// Looked up on the row view, because each inflated row has its own WebView with id
			// cont, separate from the activity's cont container.
			WebView web = (WebView) v.findViewById(R.id.cont);
			String cont = data.get(i).get("cont").toString();

			// 设置WebView属性
			WebSettings settings = web.getSettings();			
			settings.setDefaultTextEncodingName("UTF-8");
			// 关闭缩放功能
			settings.setBuiltInZoomControls(false);
			// Zoom is turned off both ways so the answer text stays at its laid-out size inside
			// the row.
			settings.setSupportZoom(false);
			// Adds zero margin and padding to every paragraph tag, so "<p>" becomes "<p
			// style=\"margin:0px;padding:0px;\">". Other tags such as "<pre" stay as they are.
			cont = cont.replaceAll("<p(?=[\\s>])", "<p style=\"margin:0px;padding:0px;\"");
			web.loadDataWithBaseURL("", cont, "text/html", "utf-8", "");

			// Only the first entry opens expanded, with its btn tag set to "1" and an up arrow.
			if (i == 0) {
				laq.id(R.id.llcont).visible();
				laq.id(R.id.btn).tag("1");
				laq.id(R.id.arrows).image(R.drawable.arrws_up_b);
			}

			laq.id(R.id.btn).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tag "0" means closed, so a click shows llcont, stores "1" and points the
					// arrow up; any other tag hides llcont, stores "0" and points the arrow down.
					if (v.getTag().toString().equals("0")) {
						laq.id(R.id.llcont).visible();
						laq.id(R.id.btn).tag("1");
						laq.id(R.id.arrows).image(R.drawable.arrws_up_b);
					} else {
						laq.id(R.id.llcont).gone();
						laq.id(R.id.btn).tag("0");
						laq.id(R.id.arrows).image(R.drawable.arrws_down_b);
					}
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
		// The topic id from the intent becomes the request's id parameter for MORE_HELP_CONT.
		map.put("id", getIntent().getExtras().getString("id"));

		String url = HttpUtils.getUrl(map, Const.MORE_HELP_CONT);

		// 加对话框
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object != null) {
							try {
								JSONObject json = new JSONObject(object);

								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);

								// Code "0" builds the rows from the content array, and any other
								// code toasts the decoded response_desc; a null reply changes
								// nothing, and a JSON error is only logged.
								if (code.equals("0")) {

									JSONArray array = json
											.getJSONArray("content");

									for (int i = 0; i < array.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("title", JSONUtil
												.getAttrFromJArray(array, i,
														"type_name"));
										map.put("cont", JSONUtil
												.getAttrFromJArray(array, i,
														"type_content"));
										map.put(
												"id",
												JSONUtil.getAttrFromJArray(
														array, i, "id"));
										Log.d("data", "cont:"
												+ JSONUtil.getAttrFromJArray(
														array, i,
														"type_content"));
										data.add(map);
									}
									addQuestionItem();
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
