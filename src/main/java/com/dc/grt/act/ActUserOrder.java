/*
 * Shows the signed-in member's booking list as inflated rows inside a pull-to-refresh scroll view,
 * fetched one page at a time from Const.USER_ORDER. onCreate runs dosth, which creates the shared
 * data list, links the header button to a web page, starts loadData and then wires the pull
 * listeners. Each successful response appends its parsed rows to data, and addItem rebuilds the
 * whole layout from data. Pull-down empties data and reloads page 1, while pull-up requests the
 * next page and appends it to data. The screen closes itself on resume whenever the shared
 * Const.page is above -1.
 */
package com.dc.grt.act;

import android.graphics.Color;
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

public class ActUserOrder extends BaseHatActivity{

	/**
	 * Every fetched row as a map, kept across pages; addItem redraws all of it, and each row's
	 * click reads its own map at click time.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Row container R.id.cont, emptied and refilled on every addItem call.
	 */
	private LinearLayout layout;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_order);
		setTitleText("我的预约");
		dosth();	

	}

	/**
	 * loadData can come before loadHeadFooterListener because the ajax callback, which uses
	 * mPullRefreshScrollView, runs only after this method has returned on the UI thread.
	 */
	public void dosth() {
		data = new ArrayList<Map<String, Object>>();
		aq.id(R.id.topRightTv).text("预约规则");
		aq.id(R.id.topRightTv).visible();
		aq.id(R.id.topRightll).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "预约规则");
				bundle.putString("url", Const.DOMAIN+ "/api/index/yuyueguize");
				skipPage(ActWeb.class, bundle);
			}
		});

		layout = (LinearLayout) aq.id(R.id.cont).getView();

		loadData();
		loadHeadFooterListener();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Const.page>-1) {
			finish();
		}
	}
	
	/**
	 * Rebuilds every row from the full data list, so after a pull-up the earlier pages are drawn
	 * again together with the new one.
	 */
	private void addItem() {
		layout.removeAllViews();
		// Just after removeAllViews the child count is always 0, so the placeholder depends only
		// on data being empty.
		if(data.size() == 0 && layout.getChildCount() == 0){
			nothing(layout, 85, 100);
		}
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_user_order_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("borrow_name").toString());
			laq.id(R.id.tv1).text(data.get(i).get("borrow_rate").toString()+"%");
			laq.id(R.id.tv2).text(data.get(i).get("bespoke_money").toString());
			laq.id(R.id.date).text(data.get(i).get("bespoke_time").toString());
			String borrowtype = data.get(i).get("borrow_type").toString();
			// borrow_type values 1 to 4 choose an icon; any other value keeps the icon from the
			// item layout.
			if("1".equals(borrowtype))
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
			else if("2".equals(borrowtype))
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
			else if("3".equals(borrowtype))
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon3);
			else if("4".equals(borrowtype))
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
			// "type" is handed to ActProDetails on click. It stays "0" only for status "1" or an
			// unknown status, and url "2" forces "1"; for example, status "1" with url "2" gives
			// "1".
			data.get(i).put("type", "0");
			if(data.get(i).get("borrow_status").toString().equals("1")){
				laq.id(R.id.btn).text("已预约");
				laq.id(R.id.btn).textColor(Color.parseColor("#5ACE6D"));
			}else if(data.get(i).get("borrow_status").toString().equals("4")){
				data.get(i).put("type", "1");
				laq.id(R.id.btn).text("立即投资");
				laq.id(R.id.btn).textColor(getResources().getColor(R.color.text6));
				laq.id(R.id.btn).background(R.drawable.btn_blue);
			}else if(data.get(i).get("borrow_status").toString().equals("2")){
				data.get(i).put("type", "1");
				laq.id(R.id.btn).text("已投资");
				laq.id(R.id.btn).textColor(getResources().getColor(R.color.text3));
			}else if(data.get(i).get("borrow_status").toString().equals("3")){
				data.get(i).put("type", "1");
				laq.id(R.id.btn).text("未投资");
				laq.id(R.id.btn).textColor(getResources().getColor(R.color.style));
			}
			if(data.get(i).get("url").toString().equals("2")){
				data.get(i).put("type", "1");
			}
			final int num = i;
			laq.id(v).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle bundle = new Bundle();
						bundle.putString("type", data.get(num).get("type").toString());
						bundle.putString("id", data.get(num).get("borrow_id").toString());
						skipPage(ActProDetails.class, bundle);
					} catch (Exception e) {
					}
				}
			});
			layout.addView(v);
		}
		// Ends the pull animation once the rows are drawn.
		mPullRefreshScrollView.onRefreshComplete();
	}
	
	/**
	 * One-based page index sent as "p"; pull-up raises it, a failed reply lowers it again, and it
	 * never drops below 1.
	 */
	private int pageNum = 1;
	/**
	 * Sends ucode and p through HttpUtils.getUrl and shows a LoadingDialog while the request runs.
	 */
	public void loadData() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("p", pageNum);
		String url = HttpUtils.getUrl(map, Const.USER_ORDER);

		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// A null body means the request got no content; the screen switches to its
						// unloaded state and a tap retries with the same pageNum.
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
							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,"response_code");
								String desc = JSONUtil.getAttrFromJson(json,"response_desc");
								desc = Util.decodeUnicode(desc);
								// Any response_code other than "0" shows the server message, ends
								// the pull, steps back from a page it did not get and adds no rows.
								if(!code.equals("0")) {
									showToast(desc);
									mPullRefreshScrollView.onRefreshComplete();
									if(pageNum > 1) pageNum--;
									return;
								}
								JSONObject contJson = json.getJSONObject("result");
								JSONArray array = contJson.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("borrow_id", JSONUtil.getAttrFromJArray(array,i,"borrow_id"));
									map.put("borrow_name", JSONUtil.getAttrFromJArray(array,i,"borrow_name"));
									map.put("borrow_type", JSONUtil.getAttrFromJArray(array,i,"borrow_type"));
									map.put("bespoke_money", JSONUtil.getAttrFromJArray(array,i,"bespoke_money"));
									map.put("borrow_rate", JSONUtil.getAttrFromJArray(array,i,"borrow_rate"));
									// The status comes from the JSON key borrow_struts and is
									// stored as borrow_status, the key addItem checks.
									map.put("borrow_status", JSONUtil.getAttrFromJArray(array,i,"borrow_struts"));
									map.put("bespoke_time", JSONUtil.getAttrFromJArray(array,i,"bespoke_time"));
									map.put("url", JSONUtil.getAttrFromJArray(array,i,"url"));
									data.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Also runs after a JSONException, so rows parsed before the failure
							// are still shown.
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
				// Clears views and data before resetting to page 1 so the reload does not append
				// onto stale rows.
				layout.removeAllViews();
				data.clear();
				pageNum = 1;
			    loadData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNum += 1;
				loadData();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
}
