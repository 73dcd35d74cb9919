/*
 * Shows two paged lists for the logged-in member: loan records with rate, term and amount, and a
 * repayment-plan list. When the launching intent's title extra equals 借款管理, the screen switches to
 * borrow mode, which picks other request URLs, JSON keys and item layouts. Each tab fetches one
 * page with AQuery, appends the parsed rows as string maps to the shared data list, then redraws
 * every row into the cont layout. choose and pageNum hold the tab and the page, and both the tab
 * buttons and the pull-to-refresh listener use them. In borrow mode each plan row keeps its
 * installments in planList under its borrow id, and expanding a row draws those installments
 * filtered by status.
 */
package com.dc.grt.act;

import android.graphics.Color;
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

public class ActUserFund extends BaseHatActivity {
	/**
	 * Endpoints for tab 1 and tab 2. In borrow mode onCreate replaces both with the borrow
	 * endpoints before any request is made.
	 */
	private String listUrl = Const.USER_INVEST_HOLD;
	private String planUrl = Const.USER_PLAN;
	/**
	 * Rows of the current tab, one string-valued map per server item. Each page load appends to it
	 * and addItem or addItemPlan redraw all of it, so it must be cleared whenever pageNum goes
	 * back to 1.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Installment lists keyed by borrow id. loadDataPlan fills it in borrow mode and
	 * loadDataPlanList fills it too; a later load for the same id replaces that entry. Tab
	 * switches and refreshes do not clear it.
	 */
	private Map<String, List<Map<String, Object>>> planList;
	private LinearLayout layout;
 
	/**
	 * Selected tab, 1 or 2. It decides whether tab clicks and pulls call loadData or loadDataPlan.
	 */
	int choose = 1;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * 1-based page sent as p. Pull up adds one, while pull down and tab clicks reset it to 1. A
	 * non-zero response_code steps it back by one unless it is already 1.
	 */
	private int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_fund);
		setTitleText(getIntent().getExtras().getString("title"));
		// The title extra both labels the screen and selects borrow mode, so the extras must carry
		// a title. The same comparison is repeated wherever the mode matters.
		if (getIntent().getExtras().getString("title").equals("借款管理")) {
			listUrl = Const.BORROW_LIST;
			planUrl = Const.BORROW_RETURN;
			aq.id(R.id.tv1).text("我的借款");
			aq.id(R.id.tv2).text("还款计划");
		}
		dosth();
	}
 
	@Override
	protected void onResume() {
		// When Const.page is 0 or more, the activity closes on return instead of showing its list
		// again.
		if(Const.page>-1){
			finish();
		}
		super.onResume();
	}
 


	/**
	 * Creates fresh data and planList, then starts the first request for the current tab.
	 * loadHeadFooterListener runs right after the request starts; it assigns
	 * mPullRefreshScrollView, which the draw methods call once the response arrives.
	 */
	public void dosth() {
		data = new ArrayList<Map<String, Object>>();
		planList = new HashMap<String, List<Map<String, Object>>>();
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		if (choose == 1) {
			loadData();
		} else {
			loadDataPlan();
		}
		loadHeadFooterListener();
		initBtn();
	}

 

	public void initBtn() {
		// The ids btn1/btn2, tv1/tv2 and line1/line2 are looked up by name, so the layout must use
		// exactly those ids.
		for (int i = 1; i <= 2; i++) {
			final int btnid = getResources().getIdentifier("btn" + i, "id", getPackageName());
			final int num = i;
			aq.id(btnid).clicked(new View.OnClickListener() {

				public void onClick(View v) {
					// Every click greys both labels and hides both underlines, then highlights the
					// pair whose index matches the clicked button. For example, tapping btn2
					// leaves tv1 grey, colors tv2, shows line2 and loads tab 2 from page 1.
					for (int j = 1; j <= 2; j++) {
						final int tvid = getResources().getIdentifier("tv" + j, "id", getPackageName());
						int lineid = getResources().getIdentifier("line" + j, "id", getPackageName());
						aq.id(tvid).textColor(Color.parseColor(getString(R.color.text3)));
						aq.id(lineid).invisible();
						if (num == (j)) {
							aq.id(tvid).textColor(Color.parseColor(getString(R.color.style)));
							aq.id(lineid).visible();
							// Views, rows and page are reset before the load so that rows of the
							// old tab never mix with the new one. planList is kept.
							layout.removeAllViews();
							pageNum = 1;
							data.clear();
							choose = num;
							if (choose == 1) {
								loadData();
							} else {
								loadDataPlan();
							}

						}
					}
				}
			});
		}

	}

	// 投资管理列表
	private void addItem() {
		// Rebuilds the whole list from data, so an appended page redraws earlier pages as well.
		// The placeholder from nothing() appears only when there are no rows.
		layout.removeAllViews();
		if (data.size() == 0 && layout.getChildCount() == 0) {
			nothing(layout, 75, 100);
		}
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_user_fund_item, null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("borrow_name").toString());
			laq.id(R.id.tv1).text(data.get(i).get("borrow_rate").toString() + "%");

			// The term defaults to months. repay_type "1" switches the unit to days, so a duration
			// of 30 shows as 30天.
			laq.id(R.id.tv2).text(data.get(i).get("borrow_duration").toString() + "个月");
			 
			if (data.get(i).get("repay_type").toString().equals("1"))
				laq.id(R.id.tv2).text(data.get(i).get("borrow_duration").toString() + "天");
			laq.id(R.id.date).text(DateUtil.getDate(data.get(i).get("tender_time").toString()));
			laq.id(R.id.info).text(data.get(i).get("type").toString());
			laq.id(R.id.money).text(data.get(i).get("tender_money").toString());
			// The status checks run in order, and each later match overrides the colors set by
			// earlier ones. A status containing 投资中 is shortened to that text alone.
			if (data.get(i).get("type").toString().indexOf("投资中") > -1)
				laq.id(R.id.info).text("投资中");
			if (data.get(i).get("type").toString().indexOf("回款中") > -1) {
				laq.id(R.id.danwei).textColor(getResources().getColor(R.color.text6));
				laq.id(R.id.info).textColor(getResources().getColor(R.color.text3));
				laq.id(R.id.money).textColor(getResources().getColor(R.color.text6));
			}
			if (data.get(i).get("type").toString().indexOf("满标中") > -1) {
				laq.id(R.id.danwei).textColor(getResources().getColor(R.color.text6));
				laq.id(R.id.info).textColor(getResources().getColor(R.color.text6));
				laq.id(R.id.money).textColor(getResources().getColor(R.color.text6));
			}
			if (data.get(i).get("type").toString().indexOf("已") > -1) {
				laq.id(R.id.danwei).textColor(getResources().getColor(R.color.text2));
				laq.id(R.id.money).textColor(getResources().getColor(R.color.text2));
				laq.id(R.id.info).textColor(getResources().getColor(R.color.text3));
			}
			// In borrow mode the status label is always text3, whatever the status.
			if (getIntent().getExtras().getString("title").equals("借款管理")) {
				laq.id(R.id.info).textColor(getResources().getColor(R.color.text3));
			}
			// borrow_type 1 to 4 picks an icon. Any other value leaves the icon that the layout
			// defines.
			String borrowtype=data.get(i).get("borrow_type").toString();
			if("1".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
			}else if("2".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
			}else if("3".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon3); 
			}else if("4".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
			}
		
			// num captures the row index so the listener reads the row from data at click time.
			// The click opens the detail page with type 1 and the row's borrow_id.
			final int num = i;
			laq.id(v).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "1");
					bundle.putString("id", data.get(num).get("borrow_id").toString());
					skipPage(ActProDetails.class, bundle);

				}
			});
			layout.addView(v);
		}
		// Ends the pull animation after the redraw. It is also reached after the first load, when
		// no pull is running.
		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Requests page pageNum of the list endpoint, with the member's id as ucode, and shows a
	 * loading dialog while waiting.
	 */
	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("p", pageNum);
		String url = HttpUtils.getUrl(map, listUrl);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				// A null body means the request failed. unload() switches the screen to its failed
				// state, and the retry listener requests the same page again.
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
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						// Any response_code other than "0" shows the server message, ends the pull,
						// steps back from a page it did not get and stops before rows are drawn.
						if (!code.equals("0")) {
							showToast(desc);
							mPullRefreshScrollView.onRefreshComplete();
							if (pageNum > 1)
								pageNum--;
							return;
						}
						JSONArray array;
						// Borrow responses hold their rows under info and the others under
						// content. A missing key throws and drops into the catch.
						if (getIntent().getExtras().getString("title").equals("借款管理"))
							array = json.getJSONArray("info");
						else
							array = json.getJSONArray("content");
						Log.d("data", array.length() + "");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", JSONUtil.getAttrFromJArray(array, i, "id"));
							map.put("borrow_name",
									Util.decodeUnicode(JSONUtil.getAttrFromJArray(array, i, "borrow_name")));
							map.put("borrow_id", JSONUtil.getAttrFromJArray(array, i, "borrow_id"));
							// In borrow mode the row's own id serves as borrow_id, and the time
							// and amount come from borrow_inittime and borrow_money. This lets
							// addItem read the same keys in both modes.
							if (getIntent().getExtras().getString("title").equals("借款管理"))
								map.put("borrow_id", JSONUtil.getAttrFromJArray(array, i, "id"));
							map.put("tender_time", JSONUtil.getAttrFromJArray(array, i, "tender_time"));
							map.put("tender_money", JSONUtil.getAttrFromJArray(array, i, "tender_money"));
							map.put("borrow_rate", JSONUtil.getAttrFromJArray(array, i, "borrow_rate"));
							map.put("borrow_duration", JSONUtil.getAttrFromJArray(array, i, "borrow_duration"));
							map.put("borrow_type", JSONUtil.getAttrFromJArray(array, i, "borrow_type"));
							map.put("repay_type", JSONUtil.getAttrFromJArray(array, i, "repay_type"));
							map.put("type", JSONUtil.getAttrFromJArray(array, i, "borrow_status"));
							if (getIntent().getExtras().getString("title").equals("借款管理")) {
								map.put("tender_time", JSONUtil.getAttrFromJArray(array, i, "borrow_inittime"));
								map.put("tender_money", JSONUtil.getAttrFromJArray(array, i, "borrow_money"));
								map.put("type", JSONUtil.getAttrFromJArray(array, i, "borrow_status"));
							}
							data.add(map);
						}
					} catch (JSONException e) {
						// A parse error keeps the rows added before it, and addItem still runs,
						// drawing whatever data holds.
						e.printStackTrace();
					}
					addItem();
				}
			}

		});

	}

	// 还款计划列表
	private void addItemPlan() {
		// Redraws the full list in the same way as addItem, but for tab 2.
		layout.removeAllViews();
		if (data.size() == 0 && layout.getChildCount() == 0) {
			nothing(layout, 75, 100);
		}
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_user_plan_item, null);
			// Borrow mode replaces the inflated view with the borrow item layout. That layout
			// carries the btn1, btn2, open, cont and lltitle views used below.
			if(getIntent().getExtras().getString("title").equals("借款管理")){
				v=getLayoutInflater().inflate(R.layout.act_user_plan_borrow_item, null);
			}
			final int num = i;
			final AQuery laq = new AQuery(v);
			laq.id(R.id.title).text(data.get(i).get("borrow_name").toString());
			
			String borrowtype=data.get(i).get("borrow_type").toString();
			if("1".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
			}else if("2".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
			}else if("3".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon3); 
			}else if("4".equals(borrowtype)){
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
			}
			if (!getIntent().getExtras().getString("title").equals("借款管理")) {
				// The period shows as period/total_period, for example 3/12.
				laq.id(R.id.tv2).text(data.get(i).get("date").toString());
				laq.id(R.id.tv1).text(
						data.get(i).get("period").toString() + "/" + data.get(i).get("total_period").toString());
				laq.id(R.id.money).text(data.get(i).get("tender_money").toString());

				laq.id(v).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any exception while building the bundle or navigating is caught and
						// ignored, so the click then does nothing.
						try {
							Bundle bundle = new Bundle();
							bundle.putString("type", "1");
							bundle.putString("id", data.get(num).get("borrow_id").toString());
							skipPage(ActProDetails.class, bundle);
						} catch (Exception e) {
						}
					}
				});
			} else {
				// These amounts went through rePrice, so a null from the server shows as 0.00.
				laq.id(R.id.tv1).text("未还：" + data.get(i).get("nnum").toString()+"元");
				laq.id(R.id.tv2).text("已还：" + data.get(i).get("ynum").toString()+"元");
				// count also went through rePrice, so a missing count parses as 0.00 and the
				// overdue text stays hidden. For example, count 2 with yuqi 150.00 gives
				// 逾期2期:共150.00元.
				if (Double.parseDouble( data.get(i).get("count").toString())>0)
					laq.id(R.id.info).text("逾期"+data.get(i).get("count").toString()+"期:"+"共"+ data.get(i).get("yuqi").toString()+"元");

				// One listener serves four views and branches on the clicked view's id. The open
				// view's tag holds the expanded state as the string true or false, and it must be
				// set before the first click.
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						// btn1 and btn2 act only while the row is expanded. btn1 lists the
						// status-0 installments and shows tv4; btn2 lists the status-1
						// installments and hides tv4.
						case R.id.btn1:
							if (!laq.id(R.id.open).getTag().toString().equals("true")) {

							} else {
								laq.id(R.id.tv1).textColor(getResources().getColor(R.color.style));
								laq.id(R.id.tv2).textColor(getResources().getColor(R.color.text3));
								laq.id(R.id.iv1).visible();
								laq.id(R.id.iv2).gone();
								addItemPlanCont(data.get(num).get("borrow_id").toString(),
										(LinearLayout) laq.id(R.id.cont).getView(), 0);
								laq.id(R.id.tv4).visible();
							}
							break;

						case R.id.btn2:
							if (!laq.id(R.id.open).getTag().toString().equals("true")) {

							} else {
								laq.id(R.id.tv2).textColor(getResources().getColor(R.color.style));
								laq.id(R.id.tv1).textColor(getResources().getColor(R.color.text3));
								laq.id(R.id.iv2).visible();
								laq.id(R.id.iv1).gone();
								addItemPlanCont(data.get(num).get("borrow_id").toString(),
										(LinearLayout) laq.id(R.id.cont).getView(), 1);
								laq.id(R.id.tv4).gone();
							}
							break;

						// open always redraws the status-0 installments, then toggles. Going from
						// collapsed to expanded shows conttitle and marks btn1's side. Going from
						// expanded to collapsed hides conttitle and clears both markers.
						case R.id.open:
							addItemPlanCont(data.get(num).get("borrow_id").toString(),
									(LinearLayout) laq.id(R.id.cont).getView(), 0);
							 
							if (laq.id(R.id.open).getTag().toString().equals("false")) {
								laq.id(R.id.conttitle).visible();
								laq.id(R.id.open).tag("true");
								laq.id(R.id.open).text("点击收起");
								laq.id(R.id.iv1).visible();
								laq.id(R.id.tv1).textColor(getResources().getColor(R.color.style));
								laq.id(R.id.tv2).textColor(getResources().getColor(R.color.text3));
							} else {
								laq.id(R.id.conttitle).gone();
								laq.id(R.id.open).tag("false");
								laq.id(R.id.open).text("点击查看");
								laq.id(R.id.tv2).textColor(getResources().getColor(R.color.text3));
								laq.id(R.id.tv1).textColor(getResources().getColor(R.color.text3));
								laq.id(R.id.iv1).gone();
								laq.id(R.id.iv2).gone();
							}
							
							break;
						// The title strip opens the loan detail page, just as rows do in tab 1.
						case R.id.lltitle:
							Bundle bundle = new Bundle();
							bundle.putString("type", "1");
							bundle.putString("id", data.get(num).get("borrow_id").toString());
							skipPage(ActProDetails.class, bundle);
							break;
						}
					}
				};
				laq.id(R.id.btn1).clicked(listener);
				laq.id(R.id.btn2).clicked(listener);
				laq.id(R.id.open).clicked(listener);
				laq.id(R.id.lltitle).clicked(listener);
			}
			layout.addView(v);
		}
		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Draws the installments stored for bid into the row's own cont layout, keeping only those
	 * whose status equals num as a string. For example, statuses 0,1,0 with num 0 add two views.
	 * The layout and data parameters shadow the fields. planList must already hold bid, because a
	 * missing entry leaves data null.
	 */
	private void addItemPlanCont(String bid, LinearLayout layout, int num) {
		layout.removeAllViews();
		
		List<Map<String, Object>> data = planList.get(bid);
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_user_plan_borrow_cont_item, null);

			final AQuery laq = new AQuery(v);
			laq.id(R.id.tv1).text(data.get(i).get("period").toString() + "/" + data.get(i).get("total_period").toString());
			laq.id(R.id.tv2).text(data.get(i).get("date").toString());
			laq.id(R.id.tv3).text(data.get(i).get("noMoney").toString());
			final int number = i;
			// Status-1 entries hide tv4 and take no clicks. Status-0 entries open the payment
			// service's repayment page at the stored rid.
			if (num == 1)
				laq.id(R.id.tv4).gone();
			else
				laq.id(v).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "还款");
						bundle.putString("url", data.get(number).get("rid").toString());
						skipPage(ActHFWeb.class, bundle);

					}

				});
			// For an overdue installment, the num-0 list shows the period's overdue sum in info.
			// The num-1 list replaces tv3 with noMoney plus fine as a double, so 100 and 5.5 give
			// 105.5.
			if (data.get(i).get("is_overdue").toString().equals("1")){
				if(num==0){
					laq.id(R.id.info).visible();
					laq.id(R.id.info).text("本期逾期："+data.get(i).get("yuqi").toString()+"元");
				}else{
					laq.id(R.id.tv3).text(""+(Double.parseDouble(data.get(i).get("noMoney").toString())+Double.parseDouble(data.get(i).get("fine").toString())));
				}
			}
				
			// A view is built for every entry, but only entries with a matching status are added.
			if (data.get(i).get("status").toString().equals(num + ""))
				layout.addView(v);
		}
	}

	// ---按计划投资
	public void loadDataPlan() {
		// Requests page pageNum of the plan endpoint. Null bodies and error codes are handled as
		// in loadData.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("p", pageNum);
		String url = HttpUtils.getUrl(map, planUrl);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object == null) {
					unload();
					setUnloadListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadDataPlan();

						}
					});
				} else {
					initload();
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						if (!code.equals("0")) {
							showToast(desc);
							mPullRefreshScrollView.onRefreshComplete();
							if (pageNum > 1)
								pageNum--;
							return;
						}
						JSONArray array; 
						// Borrow responses hold their rows under result, and the others under
						// info.
						if (getIntent().getExtras().getString("title").equals("借款管理"))
							array = json.getJSONArray("result");
						else
							array = json.getJSONArray("info");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							// borrow_id starts as the row's id. In borrow mode it is replaced by
							// the borrow_id attribute, which is the same value used below as the
							// planList key, so addItemPlanCont finds the row's installments.
							map.put("borrow_id", JSONUtil.getAttrFromJArray(array, i, "id"));
							map.put("borrow_name", JSONUtil.getAttrFromJArray(array, i, "borrow_name"));
							map.put("borrow_type", JSONUtil.getAttrFromJArray(array, i, "borrow_type"));
							if (getIntent().getExtras().getString("title").equals("借款管理")) {
								map.put("borrow_id", JSONUtil.getAttrFromJArray(array, i, "borrow_id"));
								// Money and count fields go through rePrice, so later display and
								// parseDouble see 0.00 instead of null.
								map.put("nnum", rePrice(JSONUtil.getAttrFromJArray(array, i, "nnum")));
								map.put("ynum", rePrice(JSONUtil.getAttrFromJArray(array, i, "ynum")));
								map.put("yuqi", rePrice(JSONUtil.getAttrFromJArray(array, i, "yuqi")));
								map.put("count", rePrice(JSONUtil.getAttrFromJArray(array, i, "count")));
								List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
								// Each borrow row carries its installments in a nested info array.
								// A row without that array throws, and parsing ends at that row.
								JSONArray arraycont = array.getJSONObject(i).getJSONArray("info");
								
								for (int j = 0; j < arraycont.length(); j++) {
									Map<String, Object> mapcont = new HashMap<String, Object>();
									mapcont.put("period", JSONUtil.getAttrFromJArray(arraycont, j, "period"));
									mapcont.put("total_period", JSONUtil.getAttrFromJArray(arraycont, j, "total_period"));
									mapcont.put("status", JSONUtil.getAttrFromJArray(arraycont, j, "status"));
									mapcont.put("borrow_name", JSONUtil.getAttrFromJArray(arraycont, j, "borrow_name"));
									mapcont.put("is_overdue", JSONUtil.getAttrFromJArray(arraycont, j, "is_overdue"));
									mapcont.put("repay_type", JSONUtil.getAttrFromJArray(arraycont, j, "repay_type"));
									mapcont.put("borrow_money", JSONUtil.getAttrFromJArray(arraycont, j, "borrow_money"));
									mapcont.put("borrow_rate", JSONUtil.getAttrFromJArray(arraycont, j, "borrow_rate"));
											  
									mapcont.put("fine", JSONUtil.getAttrFromJArray(arraycont, j, "fine"));
									mapcont.put("repayed_fine", JSONUtil.getAttrFromJArray(arraycont, j, "repayed_fine"));
									   
									 
									mapcont.put("alreadyMoney", JSONUtil.getAttrFromJArray(arraycont, j, "alreadyMoney"));
									mapcont.put("noMoney", JSONUtil.getAttrFromJArray(arraycont, j, "noMoney"));
									mapcont.put("date", DateUtil.getDate(
											JSONUtil.getAttrFromJArray(arraycont, j, "date")));
									mapcont.put("yuqi", JSONUtil.getAttrFromJArray(arraycont, j, "yuqi"));
									// rid is stored as a complete URL: the PLAN_BACK_HF endpoint
									// with ucode and the installment's nid appended.
									// addItemPlanCont passes it as the url for the web page.
									mapcont.put("rid", Const.PLAN_BACK_HF + "?ucode=" + app.getMember().getUserid()
											+ "&nid=" + JSONUtil.getAttrFromJArray(arraycont, j, "rid"));
									list.add(mapcont);
								}
								planList.put(JSONUtil.getAttrFromJArray(array, i, "borrow_id"), list);
							} else {
								map.put("date", DateUtil.getDate(JSONUtil.getAttrFromJArray(array, i, "date")));
								String period = JSONUtil.getAttrFromJArray(array, i, "period");
								// A literal null period or total_period becomes 0, so null/12
								// shows as 0/12.
								if (period.equals("null"))
									period = "0";
								map.put("period", period);
								String total_period = JSONUtil.getAttrFromJArray(array, i, "total_period");
								if (total_period.equals("null"))
									total_period = "0";
								map.put("total_period", total_period);
								map.put("tender_money", JSONUtil.getAttrFromJArray(array, i, "tender_money"));
							}
							data.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					addItemPlan();
				}
			}

		});

	}

	/**
	 * Fetches one borrow's installments by bid, replaces its planList entry and draws the status-0
	 * list into the given layout. A null body does nothing. An error code shows the message and
	 * leaves the layout as it was.
	 */
	public void loadDataPlanList(final String bid, final LinearLayout layout) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("bid", bid);
		String url = HttpUtils.getUrl(map, Const.BORROW_PLAN_LIST);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object != null) {
					Log.d("data", object);
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						if (!code.equals("0")) {
							showToast(desc);
							return;
						}
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						JSONArray array = json.getJSONArray("info");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> mapcont = new HashMap<String, Object>();
							mapcont.put("period", JSONUtil.getAttrFromJArray(array, i, "period"));
							mapcont.put("total_period", JSONUtil.getAttrFromJArray(array, i, "total_period"));
							mapcont.put("status", JSONUtil.getAttrFromJArray(array, i, "status"));
							mapcont.put("borrow_name", JSONUtil.getAttrFromJArray(array, i, "borrow_name"));
							mapcont.put("is_overdue", JSONUtil.getAttrFromJArray(array, i, "is_overdue"));
							mapcont.put("repay_type", JSONUtil.getAttrFromJArray(array, i, "repay_type"));
							mapcont.put("borrow_money", JSONUtil.getAttrFromJArray(array, i, "borrow_money"));
							mapcont.put("borrow_rate", JSONUtil.getAttrFromJArray(array, i, "borrow_rate"));
							 
							mapcont.put("fine", JSONUtil.getAttrFromJArray(array, i, "fine"));
							mapcont.put("repayed_fine", JSONUtil.getAttrFromJArray(array, i, "repayed_fine"));
							 
							mapcont.put("alreadyMoney", JSONUtil.getAttrFromJArray(array, i, "alreadyMoney"));
							mapcont.put("noMoney", JSONUtil.getAttrFromJArray(array, i, "noMoney"));
							mapcont.put("date", DateUtil.getDate(JSONUtil.getAttrFromJArray(array, i, "date")));
							mapcont.put("yuqi", JSONUtil.getAttrFromJArray(array, i, "yuqi"));
							list.add(mapcont);
						}
						planList.put(bid, list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This also runs after a parse error, drawing whatever planList holds for bid.
					addItemPlanCont(bid, layout, 0);
				}
			}

		});
	}

	/**
	 * Calls PLAN_BACK_HF for installment rid. For any parsed response, it shows the server
	 * message, then clears the list and reloads the plan tab from page 1, whatever the
	 * response_code. A null body does nothing.
	 */
	public void uploadPlanBack(String rid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("nid", rid);
		String url = HttpUtils.getUrl(map, Const.PLAN_BACK_HF);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object != null) {
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						showToast(desc);
						layout.removeAllViews();
						if (!code.equals("0")) {
							data.clear();
							pageNum = 1;
							loadDataPlan();
						}
						else
						{
							layout.removeAllViews();
							data.clear();
							pageNum = 1;
							loadDataPlan();
						} 	 
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

 

	
 

	/**
	 * Pull down restarts the current tab at page 1. Pull up asks for the next page and relies on
	 * the load appending its rows to data.
	 */
	public void loadHeadFooterListener() {

		mPullRefreshScrollView = (PullToRefreshScrollView) aq.id(R.id.pull_refresh_scrollview).getView();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				layout.removeAllViews();
				data.clear();
				pageNum = 1;
				if (choose == 1) {
					loadData();
				} else {
					loadDataPlan();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The page moves forward before the request. If the server answers with an error
				// code, the callback moves it back, for example from 3 to 2.
				pageNum += 1;
				if (choose == 1) {
					loadData();
				} else {
					loadDataPlan();
				}
			}
		});

		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}
	
	/**
	 * Maps null and the literal string null to 0.00, and returns any other value unchanged, so
	 * 12.5 stays 12.5.
	 */
	public String rePrice(String value) {
		return value==null ||value.equals("null")?"0.00":value;
	}

}
