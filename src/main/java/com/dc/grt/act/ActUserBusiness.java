/*
 * Shows the member's transactions in a pull-to-refresh scroll view. data accumulates rows across
 * pages: every successful reply appends to it, and addItem redraws all rows from it and then ends
 * the refresh animation. Pulling down clears data and resets pageNum to 1 before loading. Pulling
 * up increments pageNum, so the next page appears below the rows already shown.
 */
package com.dc.grt.act;

import android.os.Bundle;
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
 * @description 交易记录: the member's transactions page by page; pull-down reloads from page 1,
 * pull-up adds the next page.
 */
public class ActUserBusiness extends BaseHatActivity {

	/**
	 * Holds every row loaded so far. Each row is a map with type, money and the formatted
	 * add_time.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * The 1-based page number for the next request.
	 */
	private int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_more_act);
		setTitleText("交易记录");
		dosth();
	}

	public void dosth() {
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		// The reply arrives asynchronously, and loadHeadFooterListener sets mPullRefreshScrollView
		// in the same step. addItem can therefore rely on that field even though the load starts
		// first.
		loadData();
		loadHeadFooterListener();
	}

	/**
	 * Rebuilds every row from data, which holds all pages loaded so far.
	 */
	private void addItem() {
		layout.removeAllViews();
		if (data.size() == 0) {
			// When data is empty, the placeholder is shown and the loop below adds nothing.
			nothing(layout, 85, 100);
		}
		for (int i = 0; i < data.size(); i++) {
			// The row is inflated without a parent, so the layout params on the item's root
			// element are not applied.
			View v = getLayoutInflater().inflate(R.layout.act_user_business_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.tv1).text(data.get(i).get("type").toString());
			laq.id(R.id.tv2).text(data.get(i).get("money").toString());
			laq.id(R.id.tv3).text(data.get(i).get("add_time").toString());
			layout.addView(v);
		}
		// Ends the pull animation after every load, including the first one, which no pull
		// started.
		mPullRefreshScrollView.onRefreshComplete();
	}

	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("page", pageNum);
		String url = HttpUtils.getUrl(map, Const.USER_TRANSACTION);

		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object == null) {
					// The retry tap reuses the current pageNum, so it asks again for the page that
					// failed.
					unload();
					setUnloadListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData();
						}
					});
				} else {
					initload();
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						// A non-zero code shows the message and still falls through to addItem,
						// which redraws the rows already held.
						if (!code.equals("0")) {
							showToast(desc);
						} else {
							JSONArray array = json.getJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("type", JSONUtil.getAttrFromJArray(array, i, "type"));
								map.put("money", JSONUtil.getAttrFromJArray(array, i, "money"));
								// add_time is passed through DateUtil.getDate before it is stored.
								map.put("add_time", DateUtil.getDate(JSONUtil.getAttrFromJArray(array, i, "add_time")));
								data.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even after a JSON error, so the list and the refresh state always
					// settle.
					addItem();
				}
			}
		});
	}

	public void loadHeadFooterListener() {
		mPullRefreshScrollView = (PullToRefreshScrollView) aq.id(R.id.pull_refresh_scrollview).getView();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// data is cleared before the request, but the old rows stay on screen until
				// addItem redraws them.
				data.clear();
				pageNum = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// For example, after pages 1 and 2 have loaded, a pull-up requests page 3 and
				// appends its rows to data.
				pageNum++;
				loadData();
			}
		});
	}
}
