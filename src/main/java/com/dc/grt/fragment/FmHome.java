/*
 * Builds a home screen that fetches a banner list and two lists of loan entries from the server,
 * and turns each entry into a card. onCreateView inflates the layout and calls dosth, which
 * creates the empty lists and starts the banner request. loadData runs from onResume when nowopen
 * is 1, or from onHiddenChanged when the fragment is shown after being hidden; its callback fills
 * orderdata and prodata, then rebuilds both card containers. Cards start AsyTaskItem tasks on the
 * shared cached pool: mode 0 animates a progress ring and mode 1 ticks a countdown each second.
 * Each countdown tick reads the server-clock offset that loadData stores on the member, and
 * countdown tasks are kept in list so a reload or onDestroy can cancel them.
 */
package com.dc.grt.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActProDetails;
import com.bribetia.base.BaseFragment;
import com.bribetia.comp.CustRoundProgressBar;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;
import com.bribetia.util.photo.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：主页
 */
@SuppressLint("ValidFragment")
public class FmHome extends BaseFragment {

	private View view;

	/**
	 * Rows from "listTBespoke", one map of string values per order card. loadData clears it before
	 * sending its request and refills it in the callback before addOrderItem reads it.
	 */
	private List<Map<String, Object>> orderdata;

	/**
	 * Rows from "listTBorrow", one map per project card, cleared and refilled by loadData in the
	 * same way as orderdata.
	 */
	private List<Map<String, Object>> prodata;

	private AQuery aq;
	private ImageLoader mImageLoader;

	/**
	 * Reassigned by addOrderItem and then addProItem to the container each one fills, so after a
	 * load it holds the project container.
	 */
	private LinearLayout layout;

	Button button;

	/**
	 * Holds countdown tasks only: DateThread adds to it and pressThread does not, so ring
	 * animations are not cancelled by a reload or by onDestroy.
	 */
	ArrayList<AsyTaskItem> list = new ArrayList<AsyTaskItem>();

	Map<AsyTaskItem, Boolean> mapIsOver;

	/**
	 * Static, so every instance of this fragment shares it; each AsyTaskItem constructor advances
	 * it to build the task's label.
	 */
	private static int order = 0;

	/**
	 * Sizes the scheduled pool and sets where the task label counter wraps; for example, 4
	 * processors give 4 * 3 + 2 = 14.
	 */
	private static final int count = Runtime.getRuntime().availableProcessors() * 3 + 2;
	
	private static ExecutorService singleTaskService =
			Executors.newSingleThreadExecutor();
	private static ExecutorService limitedTaskService =
			Executors.newFixedThreadPool(3);
	/**
	 * Static cached pool shared by every instance; both ring animations and countdowns run on it,
	 * one thread per running task.
	 */
	private static ExecutorService allTaskService =
			Executors.newCachedThreadPool();
	private static ExecutorService scheduledTaskService =
			Executors.newScheduledThreadPool(count);
	private static ExecutorService scheduledTaskFactoryExecutor;
   
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.act_home, container, false);
		aq = new AQuery(view);

		dosth();

		return view;

	}

	@Override
	public void onDestroy() {
		// cancel(false) does not interrupt the thread, but the countdown loop checks isCancelled()
		// after each one-second sleep, so it stops within about a second.
		for (AsyTaskItem t : list)
			t.cancel(false);
		super.onDestroy();
	}
 

	public void onResume() {
		// Reloads only while onHiddenChanged has marked the fragment as showing, with nowopen set
		// to 1.
		if(nowopen==1)
			loadData();
		
		super.onResume();
	}
	
	@SuppressLint("NewApi")
	public void onHiddenChanged(boolean hidden) {
		
		// On show, the activity refreshes its own data every time. This fragment reloads and
		// scrolls to the top only on the switch from hidden (nowopen 0), so repeated show events
		// do not refetch. Hiding resets nowopen so the next show reloads.
		if (!hidden) {
			
			((ActHome) getActivity()).loadDataInfo();
			((ActHome) getActivity()).loadSendData();
			
			if(nowopen==0){
				ScrollView sview=(ScrollView)aq.id(R.id.sv).getView();
				sview.setScrollY(0);
				loadData();
				nowopen=1;
			}
			
			
		} else {
			nowopen = 0;
		}
		
		// Runs on both show and hide: it hides the activity's second top-right icon and clears the
		// click listener of the top-right area.
		AQuery aqf=new AQuery(getActivity());
		aqf.id(R.id.topRightIcon2).gone();
		aqf.id(R.id.topRightll).clicked(null);
		
		super.onHiddenChanged(hidden);
	}

	public  void dosth() {

		Util.changeViewWithWindowHeight(getActivity(), view, 4, R.id.guidePages);
	 
		// Both lists must exist before loadData runs, because loadData clears them before its
		// request is sent.
		orderdata = new ArrayList<>();

		prodata = new ArrayList<>();

		loadAd();
		// The submit button asks the activity to switch to its fragment at index 2.
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((ActHome) getActivity()).showFm(2);

				
			}
		});

	}

	/**
	 * 功能：添加预约订单
	 */
	private void addOrderItem() {
		 

		// Cancelling and clearing the old countdown tasks here keeps their ticks from writing into
		// cards that are about to be removed.
		layout = (LinearLayout) aq.id(R.id.ordercont).getView();
		// Removing the old views first keeps a reload from stacking up duplicate cards; the
		// countdown tasks of the removed cards stop.
		for (AsyTaskItem t : list)
			t.cancel(false);
		list.clear();
		layout.removeAllViews();
		// The container is shown only when there are rows; this method never hides it again when
		// the list is empty.
		if(orderdata.size()>0){
			aq.id(R.id.ordercont).visible();
		}
		try {
			
 			
			for (int i = 0; i < orderdata.size(); i++) {

				final View v = getActivity().getLayoutInflater().inflate(R.layout.act_pro_order_item, null);
				AQuery laq = new AQuery(v);

				// The value returned from sizing tround against the window width is then applied
				// as tround's height.
				double height=Util.changeViewWithWindowWidth(getActivity(), v, 6.5, new int[] { R.id.tround });
				Util.changeViewWithWindowHeight(v, height, R.id.tround);

				// Each key read here is taken with toString(), so an absent key throws; the outer
				// catch then stops the loop, and cards already added stay in place.
				laq.id(R.id.title).text(orderdata.get(i).get("borrow_name").toString());
				laq.id(R.id.tv1).text(orderdata.get(i).get("borrow_rate") .toString() + "%");

				// already_money_ is shown with two decimals, for example "1234.5" becomes
				// "1234.50".
				String borrow_money = new DecimalFormat("#0.00")
						.format(Double.parseDouble(orderdata.get(i).get("already_money_").toString())) ;
				laq.id(R.id.tv3).text(borrow_money);
 
				laq.id(R.id.wan).text("元");
 

				laq.id(R.id.tv2).text(orderdata.get(i).get("num").toString()  );

				String borrowtype = orderdata.get(i).get("borrow_type").toString();
				// borrow_type "1" to "4" picks the icon; any other value leaves the layout's own
				// image.
				if ("1".equals(borrowtype)) {
					laq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
				} else if ("2".equals(borrowtype)) {
					laq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
				} else if ("3".equals(borrowtype)) {
					laq.id(R.id.icon).image(R.drawable.grt_pro_icon3);
				} else if ("4".equals(borrowtype)) {
					laq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
				}
 
				
				// Sent as the "type" extra to the details screen. It stays "0" unless the status
				// contains 投标 or takes the 抢购 branch.
				String type="0";
				
 
				String borrow_status = orderdata.get(i).get("borrow_status").toString();
				// Puts a line break after the first two characters so the status fits the round
				// badge; a four-character status becomes two lines of two.
				if (!borrow_status.equals("")) {
					borrow_status = borrow_status.substring(0, 2) + "\n"
							+ borrow_status.substring(2, borrow_status.length());
				}

				// The branches are tested in order. An ended status greys the badge and swaps its
				// background, and no ring is animated for it.
				if (borrow_status.indexOf("结束") > -1) {
					laq.id(R.id.tvround).textColor(Color.parseColor("#d4d4d4"));
					laq.id(R.id.tround).background(R.drawable.order_bg2);
 				}
				else if(borrow_status.indexOf("投标") > -1){
					type="1";
				}else if (borrow_status.indexOf("抢购") > -1) {

					// The rush-buy card shows the ring, hides the name row and the zero view, and
					// replaces amount and count with investAmount and investNum.
					laq.id(R.id.llround).visible();
					laq.id(R.id.llname).gone();
					laq.id(R.id.zero).gone();
					
					String borrow_money1 = new DecimalFormat("#0.00")
					.format(Double.parseDouble(orderdata.get(i).get("investAmount").toString())) ;
					laq.id(R.id.tv3).text(borrow_money1);
				 
					laq.id(R.id.mtv3).text("投资金额：");
					
					laq.id(R.id.tv2).text(orderdata.get(i).get("investNum").toString() ) ;
					laq.id(R.id.mtv2).text("投资人数：");
					  
					Util.changeViewWithWindowWidth(getActivity(), v, 6.5, new int[] { R.id.round });
					Util.changeViewWithWindowWidth(getActivity(), v, 7.2, new int[] { R.id.roundbg });

					Log.d("data", orderdata.get(i).get("borrow_money").toString()+" 1 "+orderdata.get(i).get("already_money").toString()+" 2 "+orderdata.get(i).get("already_money_").toString()+" 3 "+orderdata.get(i).get("bor_status").toString());
					
					CustRoundProgressBar round = (CustRoundProgressBar) laq.id(R.id.round).getView();
 					
					double max = Double.parseDouble(orderdata.get(i).get("borrow_money").toString());
 					
 					// The ring uses already_money, or already_money_ when bor_status is "-1". For
 					// example, with borrow_money 10000 and already 50, press is 0.5, which is
 					// raised to 1 so a sliver shows; with exactly 0 the zero view is shown
 					// instead.
 					double already =Double.parseDouble(orderdata.get(i).get("already_money").toString());
 					if(orderdata.get(i).get("bor_status").toString().equals("-1")){
 						already =Double.parseDouble(orderdata.get(i).get("already_money_").toString());
 					}
 					double press =(already / max )*100;
 					
 					if( press < 1 && press > 0 ){
 						press=1;
 					}
 					else
 					if(press==0){
 						laq.id(R.id.zero).visible();
 					}
 					round.setMax(100);
 					pressThread(round, (int) press, 100);
 					
					
 
 					type="1";
				}

				laq.id(R.id.tvround).text(borrow_status);

				String end_time = orderdata.get(i).get("end_time").toString();
				String start_time = orderdata.get(i).get("start_time").toString();
				String init_time=orderdata.get(i).get("borrow_inittime").toString();
				String stat=orderdata.get(i).get("stat").toString();
				
				// All three dates pass through DateUtil.getDatesfm before they go to the countdown
				// task, along with stat as the status that chooses the final label.
				DateThread(laq, DateUtil.getDatesfm(start_time), DateUtil.getDatesfm(end_time), DateUtil.getDatesfm(init_time), stat);
				
				// Final copies for the listener. The listener reads orderdata at click time, so
				// after a reload the index refers to the new rows.
				final int num = i;
				final String types=type;
				laq.id(v).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							Bundle bundle = new Bundle();
							bundle.putString("type", types);
							bundle.putString("id", orderdata.get(num).get("id").toString());
							skipPage(ActProDetails.class, bundle);
						} catch (Exception e) {
						}

					}
				});

				layout.addView(v);

			}

		} catch (Exception e) {
		}

	}

	/**
	 * 功能：添加新项目
	 */
	private void addProItem() {

		// Unlike addOrderItem, nothing is cancelled here, because project cards start only ring
		// animations, and those end on their own.
		layout = (LinearLayout) aq.id(R.id.procont).getView();
		layout.removeAllViews();

		// addProItem is called inside loadData's try, so a number that fails to parse here stops
		// the loop; cards already added remain.
		for (int i = 0; i < prodata.size(); i++) {

			final View v = getActivity().getLayoutInflater().inflate(R.layout.act_pro_item, null);
			AQuery laq = new AQuery(v);

			laq.id(R.id.title).text(prodata.get(i).get("borrow_name").toString());
			laq.id(R.id.tv1).text(prodata.get(i).get("borrow_rate") .toString() + "%");
			laq.id(R.id.tv2).text(prodata.get(i).get("borrow_duration").toString() + "个月");
			// The cast binds before the division, so this is integer division: 2,555,000 becomes
			// 2555000 / 10000 = 255, and the layout's unit label is kept. Smaller amounts are
			// shown whole with 元.
			if (Double.parseDouble(prodata.get(i).get("borrow_money").toString()) >= 1000000) {
				laq.id(R.id.tv3).text((int) Double.parseDouble(prodata.get(i).get("borrow_money").toString()) / 10000 + "");
			}
			else {
				laq.id(R.id.tv3).text((int) Double.parseDouble(prodata.get(i).get("borrow_money").toString()) + "");
				laq.id(R.id.wan).text("元");
			}

			String borrowtype = prodata.get(i).get("borrow_type").toString();
			if ("1".equals(borrowtype)) {
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
			} else if ("2".equals(borrowtype)) {
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
			} else if ("3".equals(borrowtype)) {
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon3);
			} else if ("4".equals(borrowtype)) {
				laq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
			}

			Util.changeViewWithWindowWidth(getActivity(), v, 6.5, new int[] { R.id.round });
			Util.changeViewWithWindowWidth(getActivity(), v, 7.2, new int[] { R.id.roundbg });

			
			
			int mon = Integer.parseInt(prodata.get(i).get("borrow_duration").toString());
			String repay_type=prodata.get(i).get("repay_type").toString();
			
			String new_mon="";
			int borrow_duration=Integer.parseInt(prodata.get(i).get("borrow_duration").toString());
			
			// When repay type is "1", borrow_duration is in days. Over 30 days it is shown as
			// months plus leftover days: 75 gives "2个月15天", and 61 gives "2个月1天".
			if("1".equals(repay_type)&&borrow_duration>30){
				new_mon=borrow_duration/30+"个月";
				if(borrow_duration%30!=0){
					new_mon+=(borrow_duration % 30)+"天";  
				}
				
			}
			else if("1".equals(repay_type)&&borrow_duration<=30){
				new_mon=borrow_duration+"天";
			}
			else{
				new_mon=borrow_duration+"个月";
			}
			 
			// Replaces the month text set earlier with the text that depends on repay_type.
			laq.id(R.id.tv2).text(new_mon);
			
			

			// A zero amount skips the ring and only sizes the zero view. Below 1 percent, press is
			// set to 0 and the zero view is shown, so 50 of 10000 shows no ring progress, unlike
			// order cards, which raise it to 1.
			if (Double.parseDouble(prodata.get(i).get("already_money").toString()) == 0) {
				Util.changeViewWithWindowWidth(getActivity(), v, 6.5, new int[] { R.id.zero });
			}
			else {

				laq.id(R.id.zero).gone();

				CustRoundProgressBar round = (CustRoundProgressBar) v.findViewById(R.id.round);

				double max = Double.parseDouble(prodata.get(i).get("borrow_money").toString());
				double press = (Double.parseDouble(prodata.get(i).get("already_money").toString()) / max) * 100;
 
				if( press < 1 && press > 0 ){
					press=0;
					laq.id(R.id.zero).visible();
				}
				
				round.setMax(100);
				pressThread(round, (int) press, 100);
				
			}

			final int num = i;
			// Project cards always open the details screen with type "1".
			laq.id(v).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Bundle bundle = new Bundle();
						bundle.putString("type", "1");
						bundle.putString("id", prodata.get(num).get("id").toString());
						skipPage(ActProDetails.class, bundle);
					} catch (Exception e) {
					}

				}
			});

			layout.addView(v);

		}

	}

	/**
	 * 功能：加载图片
	 */
	public void loadAd() {
 

		Map<String, Object> map = new HashMap<>();

		 
		// The banner request sends an empty parameter map.
		String url = HttpUtils.getUrl(map, Const.HOME_AD);

		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {

				if (object != null) {

					try {

						// A new list replaces addata on each response. initAd is called only when
						// response_code is "0"; on other codes the previous banner stays.
						addata = new ArrayList<>();
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						addata.clear();

						if (code.equals("0")) {

							JSONArray array = json.getJSONArray("content");
							 
							for (int i = 0; i < array.length(); i++) {

								Map<String, Object> map = new HashMap<>();
								map.put("img", Const.DOMAIN+JSONUtil.getAttrFromJArray(array, i, "img"));
 
								map.put("title", JSONUtil.getAttrFromJArray(array, i, "info"));
								map.put("url",JSONUtil.getAttrFromJArray(array, i, "url"));

								addata.add(map);
							}

							initAd(view);

						}
						else {

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

		});

	}

	 

	/**
	 * 功能：加载首页预约订单和项目数据
	 */
	public void loadData() {

		// The lists are emptied at once, but the cards on screen stay until a successful response
		// rebuilds them.
		orderdata.clear();
		prodata.clear();

		 
		Map<String, Object> map = new HashMap<>();
		// Both parameters come from the member held by the activity's app object.
		map.put("ucode", ((ActHome) getActivity()).app.getMember().getUserid());
		map.put("u_is_test", ((ActHome) getActivity()).app.getMember().getU_is_test());

		String url = HttpUtils.getUrl(map, Const.HOME_INDEX);

		Log.d("data", url);
		
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {

				// A null body means the request failed. The activity shows its unloaded state, and
				// its retry listener calls loadData again.
				if (object == null) {
					((ActHome) getActivity()).unload();
					((ActHome) getActivity()).setUnloadListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData();
						}
					});
				}
				else {
					Log.d("data", object);
					((ActHome) getActivity()).initload();
					try {

						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						// Stores the device clock minus the server clock, in seconds, which the
						// countdowns use as an offset; a missing servertime throws
						// NumberFormatException, caught with the JSONException.
						long servertime = Long.parseLong(JSONUtil.getAttrFromJson(json, "servertime"));

						((ActHome) getActivity()).app.getMember().setSac(System.currentTimeMillis() / 1000 - servertime );
						
						// On a non-zero code the lists stay empty and the cards are not rebuilt.
						if (!code.equals("0")) {

							desc = Util.decodeUnicode(desc);

						}
						else {

							// Each list is parsed in its own try, so a missing or malformed
							// "listTBespoke" does not stop "listTBorrow" from loading; rows parsed
							// before a failure are kept.
							try {

								JSONArray array = json.getJSONArray("listTBespoke");

								for (int i = 0; i < array.length(); i++) {

									Map<String, Object> map = new HashMap<>();
									map.put("id", JSONUtil.getAttrFromJArray(array, i, "id"));
									map.put("borrow_name", Util.decodeUnicode(JSONUtil.getAttrFromJArray(array, i, "borrow_name")));
									map.put("borrow_type", JSONUtil.getAttrFromJArray(array, i, "borrow_type"));
									map.put("borrow_money", JSONUtil.getAttrFromJArray(array, i, "borrow_money"));
									map.put("repay_type", JSONUtil.getAttrFromJArray(array, i, "repay_type"));
									map.put("bor_status", JSONUtil.getAttrFromJArray(array, i, "bor_status"));
									map.put("borrow_inittime", JSONUtil.getAttrFromJArray(array, i, "borrow_inittime"));
									map.put("stat", JSONUtil.getAttrFromJArray(array, i, "stat"));
									map.put("borrow_rate", JSONUtil.getAttrFromJArray(array, i, "borrow_rate"));
									map.put("investAmount", JSONUtil.getAttrFromJArray(array, i, "investAmount"));
									map.put("investNum", JSONUtil.getAttrFromJArray(array, i, "investNum"));
									
									// The server keys "nums" and "borrow_struts" are stored under
									// "num" and "borrow_status", the keys addOrderItem reads.
									map.put("num", JSONUtil.getAttrFromJArray(array, i, "nums"));
									map.put("borrow_status", JSONUtil.getAttrFromJArray(array, i, "borrow_struts"));
									map.put("start_time", JSONUtil.getAttrFromJArray(array, i, "start_time"));
									map.put("end_time", JSONUtil.getAttrFromJArray(array, i, "end_time"));
									String already_money = JSONUtil.getAttrFromJArray(array, i, "already_money");
									if (already_money.equals("null") || already_money==null) {
										already_money = "0";
									}

									map.put("already_money", already_money);
									
									
									String already_money_ = JSONUtil.getAttrFromJArray(array, i, "already_money_");
									if (already_money_.equals("null") || already_money_==null ) {
										already_money_ = "0";
									}
									
									map.put("already_money_", already_money_);
									
 
									orderdata.add(map);
									
 
								}

							}
							catch (Exception e) {
							}
							try {
								JSONArray array = json.getJSONArray("listTBorrow");
								
								for (int i = 0; i < array.length(); i++) {

									Map<String, Object> map = new HashMap<>();
									map.put("id", JSONUtil.getAttrFromJArray(array, i, "id"));
									map.put("borrow_name", Util.decodeUnicode(JSONUtil.getAttrFromJArray(array, i, "borrow_name")));
									map.put("borrow_duration", JSONUtil.getAttrFromJArray(array, i, "borrow_duration"));
									map.put("borrow_type", JSONUtil.getAttrFromJArray(array, i, "borrow_type"));
									map.put("borrow_money", JSONUtil.getAttrFromJArray(array, i, "borrow_money"));
									map.put("borrow_status", JSONUtil.getAttrFromJArray(array, i, "borrow_status"));
									String already_money = JSONUtil.getAttrFromJArray(array, i, "already_money");
									// The literal text "null" becomes "0" so the later parseDouble
									// of already_money succeeds.
									if (already_money.equals("null")) {
										already_money = "0";
									}

									map.put("already_money", already_money);
									map.put("borrow_inittime", JSONUtil.getAttrFromJArray(array, i, "borrow_inittime"));
									map.put("borrow_rate", JSONUtil.getAttrFromJArray(array, i, "borrow_rate"));

									map.put("repay_type", JSONUtil.getAttrFromJArray(array, i, "repay_type"));
									map.put("is_bespoke", JSONUtil.getAttrFromJArray(array, i, "is_bespoke"));
									map.put("is_recommend", JSONUtil.getAttrFromJArray(array, i, "is_recommend"));

									prodata.add(map);

								}
							}
							catch (Exception e) {
							}
							 

							// Both builders run only after both lists are filled, and the outer
							// content is shown after them.
							addOrderItem();
							addProItem();

							aq.id(R.id.llcont).visible();
						}
					}
					catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}

			}

		});

	}

	/**
	 * 功能：不足两位时前面补0
	 */
	public String getMathLenthTwo(String math) {
		// Pads to two characters: "7" gives "07", "12" stays "12", and a longer value is returned
		// unchanged.
		String nMath = "";
		if (math.length() < 2) {
			nMath = "0" + math;
		}
		else {
			nMath = math;
		}
		return nMath;
	}
	
	/**
	 * Messages with what 1 carry a progress bar in obj and the value to show in arg1.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 1:
					CustRoundProgressBar round = (CustRoundProgressBar) msg.obj;
					round.setProgress(msg.arg1);
				break;

			}
			super.handleMessage(msg);
		}
	};
	
	

	
		/**
		 * Mode 0 with a maximum of 100, so press is a whole percent. The task is not kept in list.
		 */
		@SuppressLint("NewApi") public void pressThread(CustRoundProgressBar round,int press,int max){
			Log.d("data", press+" xxx "+max);
			AsyTaskItem asyitem=new AsyTaskItem();
			asyitem.setChoose(0);
			asyitem.setprogress(round, press,max);  
			asyitem.executeOnExecutor(allTaskService);
		}
		
		
		
		public void DateThread(AQuery laq, String starttime, String endtime,String inittime, String borrowstatus){
			AsyTaskItem asyitem=new AsyTaskItem();
			asyitem.setChoose(1);
			asyitem.time(starttime, endtime,laq,inittime,borrowstatus);
			// Each countdown holds a pool thread until its loop ends or the task is cancelled, and
			// the cached pool grows one thread per card for as long as that takes.
			asyitem.executeOnExecutor(allTaskService);
			list.add(asyitem);
		}
  	 
  
		
		/**
		 * Checked, together with isCancelled(), at the start of doInBackground for both modes; it
		 * is an outer field, so it applies to every task of this fragment.
		 */
		boolean isCancle=false;
		
		/**
		 * doInBackground loops on a pool thread and calls publishProgress, and onProgressUpdate
		 * applies each value to the card's views on the main thread.
		 */
		class AsyTaskItem extends AsyncTask<Void, Integer, Void>{
			
			int max;
 			
			int press;
 			
			CustRoundProgressBar round;

			int choose=0;
			
			public  int isStart=0;
			
			public AQuery laq;
			
			public String starttime;
			
			public String endtime;
			
			public String inittime;
			
			public String borrowstatus;
			
			boolean isDateRun=true;
			
			String id;
			
 			public AsyTaskItem(){
 				// The condition holds only when order is above count, so labels run from 1 to
 				// count + 1. With count 14, order goes 13 to 14, then 14 to 15, then resets to 1.
 				if(order>=count&&order!=count){
 					order=0;
 					order++;
 	 				id="执行:"+String.valueOf(order) ;
 				}
 				else{
 					order++;
 	 				id="执行:"+String.valueOf(order) ;
 				}
 					
			}
			
			public void setChoose(int choose){
				this.choose=choose;
			}
			
			public void setprogress(CustRoundProgressBar round,int press,int max){
	 			this.max=max;
	 			this.press=press;
	 			this.round=round;
	 		}
			
			
			public void time(String starttime,String endtime,AQuery laq,String inittime,String borrowstatus){
	 			this.laq=laq;
	 			this.starttime=starttime;
	 			this.endtime=endtime;
	 			this.inittime=inittime;
	 			this.borrowstatus=borrowstatus;
	 		}
			
		    //执行之前.
		    @Override  
		    protected void onPreExecute(){   
		    }
		  
		    @Override  
		    protected Void doInBackground(Void... params){   
		       
		       if(!isCancelled()&&!isCancle &&choose==0){
		    	   // The ring rises by max/100 every 15 ms. With max 100 and press 37 it publishes
		    	   // 0, 1, up to 37, which takes about 555 ms; with press 0 only 0 is published.
		    	   int num=max/100;
		    	   publishProgress(0);
		    	   while(num<=press){
		        		
		        		SystemClock.sleep(15);
		        		
		        	    publishProgress(num);
		        	    
		        	    if(num==press)
		        	    break;
		        	    
		        	    num+=(max/100);
		        	    
		    	    	// If a step overshoots, the value is clamped so the last value shown is
		    	    	// exactly press.
		    	    	if(num>press){
		    	    		num=press;
		    	    		publishProgress(num);
		    	    	}
		        		
		        	}
		        	
		    	}
		       
 
		       // Countdown mode: ticks once a second until onProgressUpdate clears isDateRun or the
		       // task is cancelled (a reload or destroy), so a countdown task keeps a pool thread
		       // until its card's dates have all passed or its card is gone.
		       if(!isCancelled()&&!isCancle &&choose==1){
		    	   while(isDateRun&&!isCancelled()){
		    		   
		    		   publishProgress(0);
		        		 
		        	    SystemClock.sleep(1000);
		        	 
		    		}
		    	   
		    	}
		       return null;
		        
		    }  
		  
		    @Override  
		    protected void onProgressUpdate(Integer... values){   
		    	
		    	// Mode 0 only moves the ring; the countdown logic below runs only in mode 1.
		    	if(choose==0)
		        round.setProgress(values[0]);   
		        
		        // Any exception during a tick is caught and dropped, and the background loop keeps
		        // ticking.
		        try {
					
		        	if(choose==1){
			        	String nowtime="";
			        	
			        	// Each tick starts again from the start time. A result containing "-"
			        	// falls through to the end time (with 距预约结束), then to the init time (with
			        	// a label that depends on whether the status is "2"), and a negative
			        	// result at that stage ends the loop.
			        	nowtime=DateUtil.getCountdown(starttime,((ActHome) getActivity()).app.getMember().getSac());
			        	if(nowtime.indexOf("-")>-1){
			        		nowtime=DateUtil.getCountdown(endtime,((ActHome) getActivity()).app.getMember().getSac());
			        		
			        		laq.id(R.id.time).text("距预约结束：") ;
			        	}
			        	
			        	if(nowtime.indexOf("-")>-1){
			        		nowtime=DateUtil.getCountdown(inittime,((ActHome) getActivity()).app.getMember().getSac());
			        		
			        		if(borrowstatus.equals("2")){
			        			laq.id(R.id.time).text("距正式发售：");
			        			 
  			        			laq.id(R.id.llover).gone() ;
			        		}
			        		else{
			        			laq.id(R.id.time).text("");
			        			laq.id(R.id.lltime).gone();
			        			laq.id(R.id.llover).visible() ;
			        		}
			        	}
			        	
			        	
			        	if(nowtime.indexOf("-")>-1){
			        		
			        		isDateRun=false;
			        		
			        		// Marks the card as ended and greys it, unless the badge text contains
			        		// 投标.
			        		laq.id(R.id.round).text("预约\n结束");
			        		if(
			        				laq.id(R.id.tvround).getText().toString().indexOf("投标")==-1){
			        			laq.id(R.id.tround).background(R.drawable.order_bg2);
			        			laq.id(R.id.infotime).gone();
  			        			laq.id(R.id.tvround).textColor(Color.parseColor("#d4d4d4"));
			        		}
 			        		
			        	}
			        	
 			        	
			        	if(nowtime.indexOf("-")==-1){
			        		// A non-negative countdown is expected as four colon-separated fields,
			        		// each padded to two digits; for example, "1:5:30:9" shows as 01, 05,
			        		// 30, 09. Any other field count leaves the digits unchanged.
			        		String[] times=nowtime.split(":");
			        		if(times.length==4&&laq!=null){
			        			laq.id(R.id.time1).text(getMathLenthTwo(times[0]));
			        			laq.id(R.id.time2).text(getMathLenthTwo(times[1]));
			        			laq.id(R.id.time3).text(getMathLenthTwo(times[2]));
			        			laq.id(R.id.time4).text(getMathLenthTwo(times[3]));
			        		}
			        		
			        	}
			        }
				} catch (Exception e) {
					 
				}
		          
		    }  
 
		}
 
 
 
}
