/*
 * Shows the member's messages page by page in a pull-to-refresh list. loadData starts a fresh data
 * list, requests page pageNum and keeps each messagesInfo entry for which isData(username, id) is
 * false. addItem appends those rows under the ones already shown. Response code 2 marks the last
 * page: it sets isend, so a note follows the rows, and clears the view's isbottom flag. Pull-down
 * resets the page, the flags and the rows. A tapped row acts on its is_bespoke value: it opens
 * ActProDetails or ActWeb, or shows the text in an InfoDialog.
 */
package com.dc.grt.act;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我的消息
 */
public class ActMoreSend extends BaseHatActivity {

	/**
	 * Rows of the page being loaded; loadData replaces it with a new list on every request.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Set when the server answers code "2" and cleared only by pull-down; while it is set, each
	 * addItem call ends with the grey note.
	 */
	private boolean isend = false;
	/**
	 * Page sent as p, starting at 1; pull-up raises it and a failed request lowers it back.
	 */
	private int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_more_send);
		setTitleText("我的消息");
		dosth();
	}

	public void dosth() {
		// The pull view and layout are looked up before loadData, because addItem and the reply
		// handling use both.
		loadHeadFooterListener();
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		loadData();
	}

	private void addItem() {
		// The rows' clicks read this page's list; loadData starts a new one for the next page.
		final List<Map<String, Object>> data = this.data;

		// The placeholder shows only when nothing is on screen yet, such as an empty first page,
		// and never under rows from earlier pages.
		if (data.size() == 0 && layout.getChildCount() == 0) {
			nothing(layout, 85, 100);
		}

		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_more_send_item,
					null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("msg_title").toString());
			laq.id(R.id.cont).text(data.get(i).get("msg_content").toString());

			laq.id(R.id.date).text(
					DateUtil.getDatesf(data.get(i).get("date_time").toString()));
			final String imgtype = data.get(i).get("type").toString();

			// Types "2", "3" and "4" each pick their own icon; any other type keeps the row's
			// default image.
			if (imgtype.equals("2")) {
				laq.id(R.id.img).image(R.drawable.grt_send_icon2);
			}

			if (imgtype.equals("3")) {
				laq.id(R.id.img).image(R.drawable.grt_send_icon3);
			}

			if (imgtype.equals("4")) {
				laq.id(R.id.img).image(R.drawable.grt_send_icon4);
			}

			final int num = i;
			laq.id(v).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					String type = data.get(num).get("is_bespoke").toString();
					String idorurl = data.get(num).get("idorurl").toString();
					Bundle bundle = new Bundle();

					// 预约信息

					if (type.equals("1") || type.equals("0")) {
						// is_bespoke "0" and "1" open ActProDetails with idorurl as the id and the
						// swapped value as type: "0" sends "1", and "1" sends "0".
						if (type.equals("0"))
						{
							bundle.putString("type", "1");
						}
						else if (type.equals("1")) {
							bundle.putString("type", "0");
						}
					
						bundle.putString("id", idorurl);
						skipPage(ActProDetails.class, bundle);
					}

					// URL跳转
					if (type.equals("2")) {
						bundle.putString("title", data.get(num).get("msg_title").toString());
						bundle.putString("url", idorurl);
						skipPage(ActWeb.class, bundle);
					}

					// 弹出信息
					if (type.equals("3")) {
						bundle.putString("title", data.get(num).get("msg_title").toString());
						bundle.putString("cont", data.get(num).get("msg_content").toString());
						final InfoDialog info = new InfoDialog(getAct(), data
								.get(num).get("msg_content").toString(), false);
						info.setTitle(data.get(num).get("msg_title").toString());
						info.setText2("关闭");
						info.textcont();
						info.setOnlistener2(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								info.dismiss();
							}
						});
						info.show();
					}

				}
			});

			layout.addView(v);
		}

		if (isend) {
			// The end note is centred, grey, 15 sp, with 20 px of top padding, and is added after
			// this page's rows.
			TextView tv = new TextView(getAct());
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));  
	 
			tv.setPadding(0, 20, 0, 0);
			tv.setText("更早消息请移步至PC端查阅");
			tv.setTextSize(15);
			tv.setTextColor(Color.parseColor("#888888"));
			layout.addView(tv);
		}
		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * @description 加载数据
	 */
	public void loadData() {
		// Every request, including page 1 after a pull-down, starts from an empty list, so a reply
		// with another code reaches addItem with no rows.
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		// The page goes out as a string, along with the member's user id as ucode.
		map.put("p", pageNum + "");

		String url = HttpUtils.getUrl(map, Const.MORE_SEND);

		Log.d("data", url);

		// 加对话框
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object != null) {
							Log.d("data", "object:" + object);
							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);
								// 当返回码 2时，让滚到底后出现提示
								if (code.equals("0") || code.equals("2")) {

									if (code.equals("2")) {
										isend = true;

										mPullRefreshScrollView.isbottom = false;
									}
									JSONArray array = json
											.getJSONArray("messagesInfo");
									for (int i = 0; i < array.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();

										String id = JSONUtil.getAttrFromJArray(
												array, i, "id");

										// Entries for which isData(username, id) returns true are
										// dropped, so a page of ten with three such entries shows
										// seven rows.
										if (!isData(app.getMember()
												.getUsername(), id)) {

											map.put(
													"id",
													JSONUtil.getAttrFromJArray(
															array, i, "id"));
											map.put(
													"is_bespoke",
													JSONUtil.getAttrFromJArray(
															array, i,
															"is_bespoke"));
											map.put(
													"idorurl",
													JSONUtil.getAttrFromJArray(
															array, i, "idorurl"));
											map.put(
													"receiver_type",
													JSONUtil.getAttrFromJArray(
															array, i,
															"receiver_type"));
											map.put(
													"msg_type",
													JSONUtil.getAttrFromJArray(
															array, i,
															"msg_type"));
											map.put(
													"msg_title",
													JSONUtil.getAttrFromJArray(
															array, i,
															"msg_title"));
											map.put(
													"msg_content",
													JSONUtil.getAttrFromJArray(
															array, i,
															"msg_content"));
											map.put(
													"uid",
													JSONUtil.getAttrFromJArray(
															array, i, "uid"));
											map.put(
													"date_time",
													JSONUtil.getAttrFromJArray(
															array, i,
															"date_time"));
											map.put(
													"pushResult",
													JSONUtil.getAttrFromJArray(
															array, i,
															"pushResult"));
											map.put(
													"type",
													JSONUtil.getAttrFromJArray(
															array, i, "type"));
											data.add(map);
										}
									}
									addItem();
								} else {
									// Other codes toast the decoded response_desc and still call
									// addItem with the empty list. That shows the placeholder on
									// an empty screen, and the end note if isend was set earlier.
									showToast(desc);
									addItem();
									mPullRefreshScrollView.onRefreshComplete();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								mPullRefreshScrollView.onRefreshComplete();
							}
						} else {
							// A failed request ends the refresh and takes back a pull-up's page.
							if (pageNum > 1) {
								// For example, a failed request for page 4 sets pageNum back to 3,
								// so the next pull-up asks for page 4 again.
								pageNum--;
							}
							mPullRefreshScrollView.onRefreshComplete();
						}
					}
				});

	}

	public void loadHeadFooterListener() {
		mPullRefreshScrollView = (PullToRefreshScrollView) aq.id(
				R.id.pull_refresh_scrollview).getView();

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down resets the rows, data, page, isend and the pull view's
						// isbottom flag before loading page 1.
						layout.removeAllViews();
						data.clear();
						pageNum = 1;
						isend = false;
						mPullRefreshScrollView.isbottom = true;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up requests the next page; loadData starts a new data list, so only
						// the new rows are appended.
						pageNum++;
						loadData();
					}
				});

	}

}
