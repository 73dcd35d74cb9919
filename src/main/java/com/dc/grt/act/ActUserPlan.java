/*
 * Lists the member's repayment plan entries from Const.USER_PLAN, one page at a time, in a
 * pull-to-refresh scroll view. dosth creates the data list, finds the row container and registers
 * the pull listeners before the first loadData. Unlike the booking list, addItem never clears the
 * layout: a pull-up swaps in a fresh data list, so only that page's rows are appended below the
 * earlier ones, while a pull-down clears both the views and the list. The screen closes on resume
 * whenever the shared Const.page is anything but -1.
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

public class ActUserPlan extends BaseHatActivity{

	/**
	 * Holds only the rows of the latest page after a pull-up, and every page's rows since the last
	 * pull-down otherwise.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout layout;
	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_plan);
		setTitleText("回款计划");
		dosth();	

	}

	public void dosth() {
		data = new ArrayList<Map<String, Object>>();

		layout = (LinearLayout) aq.id(R.id.cont).getView();

		loadHeadFooterListener();
		loadData();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Const.page!=-1) {
			finish();
		}
	}
	
	/**
	 * Appends rows without clearing the layout, so earlier pages stay on screen.
	 */
	private void addItem() {
		// The rows' clicks read this page's list; a pull-up starts a new one for the next page.
		final List<Map<String, Object>> data = this.data;
		// The placeholder shows only if nothing has been drawn yet. For example, an empty page 2
		// after ten rows on page 1 adds nothing, because the layout already has children.
		if(data.size() == 0 && layout.getChildCount() == 0){
			nothing(layout, 10, 13);
		}
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_user_plan_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.tv1).text(data.get(i).get("borrow_name").toString());
			laq.id(R.id.tv2).text(data.get(i).get("date").toString());
			// Shows the period as "period/total_period", for example "3/12", or "0/0" when both
			// were null.
			laq.id(R.id.tv3).text(data.get(i).get("period").toString()+"/"+data.get(i).get("total_period").toString());
			laq.id(R.id.tv4).text(data.get(i).get("tender_money").toString());
			final int num = i;
			laq.id(v).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle bundle = new Bundle();
						// Plan rows always open details with type "1", unlike the booking list,
						// which works it out per row.
						bundle.putString("type", "1");
						Log.d("data", data.get(num).get("borrow_id").toString());
						bundle.putString("id", data.get(num).get("borrow_id").toString());
						skipPage(ActProDetails.class, bundle);
					} catch (Exception e) {
					}
				}
			});
			layout.addView(v);
		}
	}
	
	private int pageNum = 1;
	/**
	 * Same request flow as the booking list, but the page number goes in "page" and the rows come
	 * from a top-level "info" array.
	 */
	public void loadData() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("page", pageNum);
		String url = HttpUtils.getUrl(map, Const.USER_PLAN);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							unload();
							setUnloadListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData();
								}
							});
						} else {
							initload();
							Log.d("data", object);
							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,"response_code");
								String desc = JSONUtil.getAttrFromJson(json,"response_desc");
								desc = Util.decodeUnicode(desc);
								if(!code.equals("0")) {
									showToast(desc);
									// Ends the pull and steps back from a page it did not get.
									mPullRefreshScrollView.onRefreshComplete();
									if(pageNum > 1) pageNum--;
									return;
								}
								JSONArray array = json.getJSONArray("info");
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// The detail id comes from the row's "id" key.
									map.put("borrow_id", JSONUtil.getAttrFromJArray(array,i,"id"));
									map.put("borrow_name", JSONUtil.getAttrFromJArray(array,i,"borrow_name"));
									map.put("date", DateUtil.getDate(JSONUtil.getAttrFromJArray(array,i,"date")));
									String period = JSONUtil.getAttrFromJArray(array,i,"period");
									// A null field read back as the text "null" is replaced with
									// "0" so the period label stays numeric.
									if(period.equals("null")) period = "0";
									map.put("period", period);
									String total_period = JSONUtil.getAttrFromJArray(array,i,"total_period");
									if(total_period.equals("null")) total_period = "0";
									map.put("total_period", total_period);
									map.put("tender_money", JSONUtil.getAttrFromJArray(array,i,"tender_money"));
									data.add(map);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							addItem();
							// Ends the pull animation on success; the failure branch ends it on
							// its own.
							mPullRefreshScrollView.onRefreshComplete();
						}
					}
				});
	}
	
	public void loadHeadFooterListener() {
		mPullRefreshScrollView = (PullToRefreshScrollView) aq.id(R.id.pull_refresh_scrollview).getView();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				layout.removeAllViews();
				data.clear();
				pageNum = 1;
			    loadData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNum += 1;
				// keep existing rows, only the next page gets appended
				data = new ArrayList<Map<String, Object>>();
				loadData();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
}
