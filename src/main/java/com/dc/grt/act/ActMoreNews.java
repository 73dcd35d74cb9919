/*
 * Shows a paged news list inside a pull-to-refresh scroll view. loadData requests page pageNum for
 * the current member, parses the result array into data and calls addItem, which appends one row
 * per entry to the cont container. Pull-down clears the rows and data and reloads page 1, while
 * pull-up advances pageNum and loads the next page beneath the rows already shown. A tapped row
 * opens ActWeb with the screen title and the entry's link. Every load path ends the refresh with
 * onRefreshComplete.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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
 * @description 公告资讯
 */
public class ActMoreNews extends BaseHatActivity {

	private List<Map<String, Object>> data;
	/**
	 * Assigned in loadHeadFooterListener; every load path calls onRefreshComplete on it to end the
	 * pull animation.
	 */
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Page to request, starting at 1; pull-up raises it and a failed request lowers it back.
	 */
	private int pageNum = 1;
	private LinearLayout layout;
	/**
	 * Screen title, also passed to ActWeb as the title of a tapped item's page.
	 */
	protected String title = "公告资讯";
	/**
	 * Endpoint that loadData builds its request URL from.
	 */
	protected String api = Const.MORE_NEWS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_more_act);
		setTitleText(title);
		dosth();
	}

	public void dosth() {

		data = new ArrayList<Map<String, Object>>();
		loadData();
		// Assigns mPullRefreshScrollView, which addItem and the reply handling use to end the
		// refresh.
		loadHeadFooterListener();
	}

	/**
	 * Appends only the newly loaded page. Pull-up starts a new data list but keeps the old views,
	 * so pages add up on screen while data holds only the latest page.
	 */
	private void addItem() {
		// The rows' clicks read this page's list; pull-up starts a new one for the next page.
		final List<Map<String, Object>> data = this.data;
		layout = (LinearLayout) aq.id(R.id.cont).getView();

		// The placeholder appears only when nothing is shown yet, such as an empty first page; an
		// empty page 3 under twenty rows adds nothing.
		if (data.size() == 0 && layout.getChildCount() == 0) {
			nothing(layout, 85, 100);
		}

		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_more_news_item,
					null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("title").toString());
			laq.id(R.id.date).text(data.get(i).get("dates").toString());
			laq.id(R.id.cont).text(data.get(i).get("content").toString());

			final int num = i;

			laq.id(v).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("url", data.get(num).get("link").toString());
					skipPage(ActWeb.class, bundle);
				}
			});

			layout.addView(v);
		}
		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * @description 加载数据
	 */
	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Request parameters are the member's user id as ucode and the page number as p.
		map.put("ucode", app.getMember().getUserid());
		map.put("p", pageNum);

		String url = HttpUtils.getUrl(map, api);

		Log.d("data", url);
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

								if (code.equals("0")) {
									JSONArray array = json.getJSONArray("result");

									for (int i = 0; i < array.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put(
												"id",
												JSONUtil.getAttrFromJArray(
														array, i, "id"));
										map.put("title", JSONUtil
												.getAttrFromJArray(array, i,
														"title"));
										map.put(
												"link",
												JSONUtil.getAttrFromJArray(
														array, i, "link"));
										// The raw dates value is reformatted by DateUtil for
										// display.
										map.put("dates", DateUtil
												.getDatenyrsf(JSONUtil
														.getAttrFromJArray(
																array, i,
																"dates")));
										map.put(
												"imgs",
												JSONUtil.getAttrFromJArray(
														array, i, "imgs"));
										map.put("content", JSONUtil
												.getAttrFromJArray(array, i,
														"content"));
										data.add(map);
									}
									addItem();
								} else {
									// Any code but "0" toasts the decoded response_desc. addItem
									// still runs, and data is always empty at this point, so a
									// screen with no rows shows the placeholder.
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
								// For example, a failed pull-up from page 2 to 3 sets pageNum back
								// to 2, so the next pull-up asks for page 3 again; page 1 never
								// drops to 0.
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
		layout = (LinearLayout) aq.id(R.id.cont).getView();

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down starts over: the old rows and data are dropped and page 1 is
						// requested again.
						layout.removeAllViews();
						data.clear();
						pageNum = 1;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up starts a new data list and keeps the views, so the next page is
						// added below what is already shown.
						pageNum++;
						data = new ArrayList<Map<String, Object>>();
						loadData();
					}
				});
		// Keeps the inner ScrollView that the pull-to-refresh view wraps.
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}

}
