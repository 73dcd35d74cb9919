/*
 * Shows a filterable, paged list of loan projects fetched from a server, splitting each page into
 * reservation rows and regular rows. Three drop-down filter dialogs store a code in proState,
 * proDuetime or proIncome and call init, which stops the running countdowns, empties both row
 * containers, resets to page 1 and calls loadData. loadData sends the filters and page as query
 * parameters, parses the JSON result into maps in data, and hands them to addItem, which inflates
 * one row per map. Regular rows animate a round progress bar and reservation rows run a per-second
 * countdown, each through its own AsyTaskItem on the shared cached thread pool. Pulling down
 * restarts from page 1, while pulling up appends the next page below the rows already shown.
 */
package com.dc.grt.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActProDetails;
import com.bribetia.base.BaseFragment;
import com.bribetia.comp.CustRoundProgressBar;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.dialog.ProDialog;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;
import com.bribetia.util.photo.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.miloisbadboy.view.PullToRefreshView;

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

@SuppressLint("ValidFragment")
public class FmPro extends BaseFragment {
	private View view;
	private AQuery aq;
	Button button;
	/**
	 * Static counter shared by every instance of this fragment, used only to build each task's id
	 * label; the constructor wraps it back to 1.
	 */
	private static int order = 0;
	/**
	 * Worker count derived from the CPU count, for example 4 cores give 4 * 3 + 2 = 14; it sizes
	 * the scheduled pool and is the wrap point for order.
	 */
	private static final int count = Runtime.getRuntime().availableProcessors()
			* 3 + 2;
	private static ExecutorService singleTaskService = null;
	private static ExecutorService limitedTaskService = null;
	private static ExecutorService allTaskService = null;
	private static ExecutorService scheduledTaskService = null;
	private static ExecutorService scheduledTaskFactoryExecutor = null;

	static {
		singleTaskService = Executors.newSingleThreadExecutor();
		limitedTaskService = Executors.newFixedThreadPool(3);
		// Every AsyTaskItem runs on this cached pool, which adds threads as needed, so a countdown
		// task that loops for as long as its row is shown does not hold up the other rows' tasks.
		allTaskService = Executors.newCachedThreadPool();
		scheduledTaskService = Executors.newScheduledThreadPool(count);
	}

	/**
	 * Maps parsed from the latest page response only; it is cleared before each request so addItem
	 * draws just the newly fetched rows.
	 */
	private List<Map<String, Object>> data;
	private List<Map<String, Object>> prodata;
	private List<Map<String, Object>> overdata;
	private int state;// 下拉刷新，上拉加载的状态标志，1开始下拉刷新，2开始上拉加载
	private LoadingDialog loading;
	/**
	 * prolayout receives regular project rows and orderlayout receives reservation rows;
	 * layoutlayout refers to the same view as orderlayout.
	 */
	private LinearLayout prolayout, layoutlayout, overlayout, orderlayout;
	private ProDialog dialog1;
	private ProDialog dialog2;
	private ProDialog dialog3;
	private PullToRefreshView ptrvGv;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Countdown tasks of the reservation rows currently shown; init and onDestroy cancel
	 * everything in it.
	 */
	ArrayList<AsyTaskItem> list;
	private ImageLoader mImageLoader;

	/**
	 * pressThread records each progress-bar task here with the value false.
	 */
	Map<AsyTaskItem, Boolean> mapIsOver;
	/**
	 * Shared by the three filter buttons: it highlights the tapped button with a text colour and
	 * an up arrow, opens the matching dialog below R.id.line, then binds that dialog's item views.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Safe cast because initDialog attaches this listener only to btn1, btn2 and btn3.
			final TextView tv = (TextView) v;
			Drawable drawable = getResources().getDrawable(R.drawable.arrws_up_s);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv.setTextColor(Color.parseColor(getString(R.color.text5)));
			// 设置下拉列表显示的箭头
			tv.setCompoundDrawables(null, null, drawable, null);
			switch (v.getId()) {
			case R.id.btn1:
				dialog1.setTvView(v);
				dialog1.showAsDropDown(aq.id(R.id.line).getView());
				AQuery aq1 = new AQuery(dialog1.getView());
				// 下拉条目点击事件

				for (int i = 0; i < dialog1.itemList.size(); i++) {
					// Item views are found by name, so item i fills the view with id "text" + (i +
					// 1); for example, item 0 "不限" goes into text1. The dialog layout needs one
					// such id per item.
					int rid = dialog1.getView().getResources()
							.getIdentifier("text" + (i + 1), "id", getActivity().getPackageName());
					aq1.id(rid).text(dialog1.itemList.get(i));
					// The item's index becomes the filter code; for example, choosing "还款中" (index
					// 3) sets proState to "3".
					final int num = i;
					aq1.id(rid).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loading = new LoadingDialog(getActivity());
							loading.show();
							tv.setText(dialog1.itemList.get(num));
							proState = String.valueOf(num);
							dialog1.dismiss();
							// init shows the loading dialog again, removes every row and requests
							// page 1 with the new filter.
							init();
						}
					});
				}

				break;
			case R.id.btn2:
				dialog2.setTvView(v);
				dialog2.showAsDropDown(aq.id(R.id.line).getView());
				AQuery aq2 = new AQuery(dialog2.getView());
				// 下拉条目点击事件
				for (int i = 0; i < dialog2.itemList.size(); i++) {
					int rid = dialog2.getView().getResources()
							.getIdentifier("text" + (i + 1), "id", getActivity().getPackageName());
					aq2.id(rid).text(dialog2.itemList.get(i));
					final int num = i;
					aq2.id(rid).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loading = new LoadingDialog(getActivity());
							loading.show();
							tv.setText(dialog2.itemList.get(num));
							// Becomes the "duetime" parameter; for example, "3-6个月" at index 2
							// sends "2".
							proDuetime = String.valueOf(num);
							dialog2.dismiss();
							init();
						}
					});
				}
				break;
			case R.id.btn3:
				dialog3.setTvView(v);
				dialog3.showAsDropDown(aq.id(R.id.line).getView());
				AQuery aq3 = new AQuery(dialog3.getView());
				// 下拉条目点击事件
				for (int i = 0; i < dialog3.itemList.size(); i++) {
					int rid = dialog3.getView().getResources()
							.getIdentifier("text" + (i + 1), "id", getActivity().getPackageName());
					aq3.id(rid).text(dialog3.itemList.get(i));
					final int num = i;
					aq3.id(rid).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loading = new LoadingDialog(getActivity());
							loading.show();
							tv.setText(dialog3.itemList.get(num));
							// Becomes the "income" parameter, using the index of the chosen rate
							// range.
							proIncome = String.valueOf(num);
							dialog3.dismiss();
							init();
						}
					});
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Each filter starts at "0", the index of "不限" in its dialog, so the first request is
	 * unfiltered.
	 */
	private String proState = "0";
	private String proDuetime = "0";
	private String proIncome = "0";

	/**
	 * On message 1, formats the countdown to the "time" string in the message data into the four
	 * time fields of the AQuery passed as msg.obj. A result containing "-" is shown as all zeros.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AQuery aq = (AQuery) msg.obj;
				String time = DateUtil.getCountdown(msg.getData().getString("time"),((ActHome)getActivity()).app.getMember().getSac());
				if(time.indexOf("-")>-1){
					time="00:00:00:00";
				}
				// Only a result with exactly four fields updates the views; any other shape leaves
				// the old text in place.
				String[] times = time
						.split(":");
				if (times.length == 4) {
					aq.id(R.id.time1).text(getMathLenthTwo(times[0]));
					aq.id(R.id.time2).text(getMathLenthTwo(times[1]));
					aq.id(R.id.time3).text(getMathLenthTwo(times[2]));
					aq.id(R.id.time4).text(getMathLenthTwo(times[3]));
				}
				break;

			}
		}
	};
	/**
	 * One-based page number sent as "p": init resets it to 1 and a pull-up increments it.
	 */
	private int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.act_pro_list, container, false);

		aq = new AQuery(view);
		// dosth looks up every view through aq, so it must run after aq wraps the inflated layout.
		dosth();

		return view;
	}

	@Override
	public void onDestroy() {
		// cancel(false) does not interrupt the thread, but the countdown loop checks isCancelled()
		// once per second, so each task ends within about a second.
		for (AsyTaskItem t : list)
			t.cancel(false);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment becomes visible again it reloads page 1 and refreshes the host's data,
		// clears nowopen, hides the second top-right icon and removes the top-right click handler.
		// While hidden, nowopen stays 1.
		if (!hidden) {
			init();
			((ActHome) getActivity()).loadSendData();

			if (nowopen == 1) {
				nowopen = 0;
			}
			
			AQuery aqf = new AQuery(getActivity());
			
			aqf.id(R.id.topRightIcon2).gone();
			
			aqf.id(R.id.topRightll).clicked(null);
		} else {
			// 记录当前打开页面
			nowopen = 1;
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * When true, doInBackground skips both kinds of work for every task of this fragment.
	 */
	boolean isCancle = false;

	/**
	 * Background ticker for one row. With choose 0 it steps a round progress bar up to press; with
	 * choose 1 it republishes once per second so onProgressUpdate can redraw a countdown. Callers
	 * set choose and its data (setprogress or time) before executeOnExecutor.
	 */
	class AsyTaskItem extends AsyncTask<Void, Integer, Void> {
		int choose;
		CustRoundProgressBar round;
		int press;
		int max;
		public String starttime;
		public String endtime;
		public AQuery laq;
		public String inittime;
		public String borrowstatus;

		public int isStart = 0;
		boolean isDateRun = true;

		String id;

		/**
		 * Labels run from 1 to count + 1 and then restart at 1. With count 14, order 14 passes the
		 * else branch and becomes 15, and the next task resets it to 0 and then 1.
		 */
		public AsyTaskItem() {
			choose = 0;
			if (order >= count && order != count) {
				order = 0;
				order++;
				id = "执行:" + String.valueOf(order);
			} else {
				order++;
				id = "执行:" + String.valueOf(order);
			}

		}

		public void setChoose(int choose) {
			this.choose = choose;
		}

		public void setprogress(CustRoundProgressBar round, int press, int max) {
			this.max = max;
			this.press = press;
			this.round = round;
		}

		public void time(String starttime, String endtime, AQuery laq,
				String inittime, String borrowstatus) {
			this.laq = laq;
			this.starttime = starttime;
			this.endtime = endtime;
			this.inittime = inittime;
			this.borrowstatus = borrowstatus;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The animation steps by max / 100 every 15 ms; with max 100 and press 37 it publishes
			// 0, 1, … 37 over about half a second, then stops.
			if (!isCancelled() && !isCancle) {
				if (choose == 0) {
					int num = max / 100;
					publishProgress(0);
					while (num <= press) {
						SystemClock.sleep(15);
						publishProgress(num);
						if (num == press) {
							break;
						}
						num += max / 100;
						// If the step overshoots the target, for example a step of 3 going from 36
						// to 39 with press 37, num is clamped so the bar always ends exactly on
						// press.
						if (num > press) {
							num = press;
							publishProgress(num);
						}

					}

				}
			}

			if (!isCancelled() && !isCancle) {
				if (choose == 1) {

					// Ticks until onProgressUpdate sets isDateRun to false, which happens once all
					// three countdowns have run out, or until the task is cancelled.
					while (isDateRun && !isCancelled()) {
						publishProgress(0);
						// Each tick only triggers a redraw; onProgressUpdate recomputes the text
						// from the stored time strings rather than counting down a number, so
						// sleep drift does not add up.
						SystemClock.sleep(1000);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (choose == 0) {
				round.setProgress(values[0]);
			}
			// Any exception during a redraw is dropped, for example a ClassCastException or
			// NullPointerException once the fragment is no longer attached to ActHome. isDateRun
			// stays true, so the next tick tries again.
			try {
				if (choose == 1) {
					// A "-" in a countdown result marks a time that has already passed. The code
					// falls from reservation start to reservation end to the sale time, and each
					// later stage runs only if the previous result is negative.
					String nowtime = DateUtil.getCountdown(starttime,((ActHome)getActivity()).app.getMember().getSac());

					// 预约开始时间已过，则显示距预约结束
					if (nowtime.indexOf("-") > -1) {
						nowtime = DateUtil.getCountdown(endtime,((ActHome)getActivity()).app.getMember().getSac());
						laq.id(R.id.time).text("距预约结束：");
					}
					// 判断借款发售时间
					if (nowtime.indexOf("-") > -1) {
						nowtime = DateUtil.getCountdown(inittime,((ActHome)getActivity()).app.getMember().getSac());
						// borrowstatus is the row's "stat" value. "2" keeps the timer and hides
						// llover, while any other value hides the timer block and shows llover
						// instead. These branches run again on every tick.
						if (borrowstatus.equals("2")) {
							laq.id(R.id.time).text("距正式发售：");
							laq.id(R.id.llover).gone();
						} else {
							laq.id(R.id.time).text("");
							laq.id(R.id.lltime).gone();
							laq.id(R.id.llover).visible();
						}
					}

					// All three times have passed: the loop ends after this tick, and the row is
					// greyed out unless its status text contains "投标".
					if (nowtime.indexOf("-") > -1) {
						isDateRun = false;
						laq.id(R.id.round).text("预约\n结束");
						if (laq.id(R.id.tvround).getText().toString()
								.indexOf("投标") == -1) {
							laq.id(R.id.tround).background(
									R.drawable.order_bg2);
							laq.id(R.id.infotime).gone();
							laq.id(R.id.tvround).textColor(
									Color.parseColor("#d4d4d4"));
						}

					}

					// Only a non-negative countdown is split and written, each of its four fields
					// padded to two digits.
					if (nowtime.indexOf("-") == -1) {
						String[] times = nowtime.split(":");
						if (times.length == 4 && laq != null) {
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

	/**
	 * Builds the filter dialogs, fresh collections, the loading dialog and the pull-to-refresh
	 * listener, and looks up the row containers. It sends no request, so rows appear only after
	 * init or loadData runs.
	 */
	public void dosth() {
		initDialog();

		list = new ArrayList<AsyTaskItem>();
		mapIsOver = new HashMap<AsyTaskItem, Boolean>();

		loading = new LoadingDialog(getActivity());
		data = new ArrayList<Map<String, Object>>();
		prodata = new ArrayList<Map<String, Object>>();
		overdata = new ArrayList<Map<String, Object>>();

		prolayout = (LinearLayout) aq.id(R.id.procont).getView();
		orderlayout = (LinearLayout) aq.id(R.id.ordercont).getView();

		layoutlayout = (LinearLayout) aq.id(R.id.ordercont).getView();

		loadHeadFooterListener();
	}

	/**
	 * Each dialog's item order defines the codes the server receives, so reordering an array
	 * changes what every index means. All three dialogs use the context of R.id.rl and share the
	 * dimming view R.id.bg.
	 */
	public void initDialog() {
		// 获取dialog 要放入的容器，就是一个最顶层的容器
		dialog1 = new ProDialog(aq.id(R.id.rl).getView()
				.getContext());
		String[] item1 = new String[] { "不限", "投标中", "投标完成", "还款中",
				"还款完成", "预约中" };
	
		dialog1.setBg(aq.id(R.id.bg).getView());
		dialog1.addItems(item1);

		dialog2 = new ProDialog(aq.id(R.id.rl).getView()
				.getContext());
		String[] item2 = new String[] { "不限", "0-3个月", "3-6个月", "6-9个月",
				"9-12个月", "12个月以上" };
	
		dialog2.setBg(aq.id(R.id.bg).getView());
		dialog2.addItems(item2);

		dialog3 = new ProDialog(aq.id(R.id.rl).getView()
				.getContext());
		String[] item3 = new String[] { "不限", "9%以下", "9%-10%", "10%-11%",
				"11%-12%", "12%以上" };
	
		dialog3.setBg(aq.id(R.id.bg).getView());
		dialog3.addItems(item3);

		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
	}

	/**
	 * Rows whose is_bes is "1" go to the reservation section and all others to the regular
	 * section, and each section header is shown once it has a row. This runs inside loadData's try
	 * block, so a missing field ends up in its catch.
	 */
	private void addItem() {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).get("is_bes").equals("1")) { // 预约项目
				addOrderItem(data.get(i));
				aq.id(R.id.yy).visible();
				aq.id(R.id.yy).text("预约项目");
			} else { // 正常项目
				addProItem(data.get(i));
				aq.id(R.id.tj).visible();
				aq.id(R.id.tj).text("正在投标");
			}
		}

		loading.dismiss();
	}

	/**
	 * 预约布局添加
	 * 
	 * @param map
	 */
	private void addOrderItem(Map<String, Object> map) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.act_pro_order_item, null);
		final AQuery laq = new AQuery(v);

		// The size returned by the width adjustment is passed as tround's height.
		double height = Util.changeViewWithWindowWidth(getActivity(), v, 6.5, new int[] { R.id.tround });
		Util.changeViewWithWindowHeight(v, height, R.id.tround);
		laq.id(R.id.title).text(map.get("borrow_name").toString());
		laq.id(R.id.tv1).text(map.get("borrow_rate").toString() + "%");
		// Formats the amount with two decimals, for example "1234.5" becomes "1234.50"; note that
		// it reads already_money_, not already_money.
		DecimalFormat df = new DecimalFormat("#0.00");
		String borrow_money = df
				.format(Double.parseDouble(map.get("already_money_").toString()));
		laq.id(R.id.tv3).text(borrow_money);
		laq.id(R.id.wan).text("元");

		// Repay type "2" shows equal installments and "3" shows monthly interest with principal at
		// maturity; "1" and any other value keep the one-time repayment text.
		String repaytype = map.get("repay_type").toString();
		String info = "一次还本付息";
		laq.id(R.id.tv2).text(map.get("num").toString());
		if (!"1".equals(repaytype)) {
			if ("2".equals(repaytype)) {
				info = "等额本息";
			} else if ("3".equals(repaytype)) {
				info = "按月付息，到期还本";
			}
		}
		laq.id(R.id.tv4).text(info);

		String borrowtype = map.get("borrow_type").toString();
		if ("1".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
		} else if ("2".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
		} else if ("3".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon3);
		} else if ("4".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
		}

		map.get("is_order").toString();

		// Inserts a line break after the first two characters, for example "预约结束" becomes
		// "预约\n结束"; an empty status is left as it is.
		String borrow_status = map.get("borrow_status").toString();
		if (!borrow_status.equals("")) {
			borrow_status = borrow_status.substring(0, 2) + "\n"
					+ borrow_status.substring(2, borrow_status.length());
		}

		// A status containing "结束" gets grey text and order_bg2, and one containing "投标" gets
		// order_bg3; any other status keeps the layout's default background.
		if (borrow_status.indexOf("结束") > -1) {
			laq.id(R.id.tvround).textColor(Color.parseColor("#d4d4d4"));
			laq.id(R.id.tround).background(R.drawable.order_bg2);
		} else if (borrow_status.indexOf("投标") > -1) {
			laq.id(R.id.tround).background(R.drawable.order_bg3);
		}
		laq.id(R.id.tvround).text(borrow_status);

		String end_time = map.get("end_time").toString();
		String start_time = map.get("start_time").toString();
		String init_time = map.get("borrow_inittime").toString();
		String stat = map.get("stat").toString();

		// Starts this row's countdown task, which is added to list so init can stop it.
		DateThread(laq, DateUtil.getDatesfm(start_time),
				DateUtil.getDatesfm(end_time), DateUtil.getDatesfm(init_time),
				stat);

		final String types = "0";

		laq.id(v).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", types);

				// The reservation extras are added only when is_order is non-empty.
				if (!map.get("is_order").toString().equals("")) {
					bundle.putString("is_order", map.get("is_order").toString());
					bundle.putString("num", map.get("num").toString());
					bundle.putString("already", map.get("already_money").toString());
					bundle.putString("borrow_inittime", map.get("borrow_inittime").toString());
					bundle.putString("bespoke_startime", map.get("bespoke_startime").toString());
					bundle.putString("borrow_status", map.get("borrow_status").toString());
				}

				// struts "1" opens the reservation details (type "0") and "0" opens the formal
				// details (type "1"); any other value keeps the default "0".
				if (map.get("struts").toString().equals("1")) {// 进入预约详情页面,预约项目
					bundle.putString("type", "0");
				} else if (map.get("struts").toString().equals("0")) {// 进入正式详情页面
					bundle.putString("type", "1");
				}

				bundle.putString("id", map.get("id").toString());
				skipPage(ActProDetails.class, bundle);
			}
		});

		orderlayout.addView(v);

	}

	/**
	 * 正式项目布局添加
	 * 
	 * @param map
	 */
	private void addProItem(Map<String, Object> map) {
		// prodata is not filled in this code, so this branch hides tj; addItem makes tj visible
		// again right after this method returns.
		aq.id(R.id.procont).visible();
		if (prodata.size() == 0) {
			aq.id(R.id.tj).gone();
		} else {
			aq.id(R.id.tj).visible();
			aq.id(R.id.tj).text("正在投标");
		}

		View v = getActivity().getLayoutInflater().inflate(R.layout.act_pro_item, null);
		final AQuery laq = new AQuery(v);

		laq.id(R.id.title).text(map.get("borrow_name").toString());
		laq.id(R.id.tv1).text(map.get("borrow_rate").toString() + "%");
		laq.id(R.id.tv2).text(map.get("borrow_duration").toString() + "个月");
		// Amounts of 1,000,000 or more are shown in units of 10,000 using integer division, for
		// example 2,500,000 becomes "250" with the layout's own unit label. Smaller amounts show
		// whole yuan, for example "850000.75" becomes "850000" with the label "元".
		if (Double.parseDouble(map.get("borrow_money").toString()) >= 1000000) {
			int moneySup = (int) Double.parseDouble(map.get("borrow_money").toString());
			laq.id(R.id.tv3).text(moneySup / 10000 + "");
		} else {
			laq.id(R.id.tv3).text((int) Double.parseDouble(map.get("borrow_money").toString()) + "");
			laq.id(R.id.wan).text("元");
		}

		Integer.parseInt(map.get("borrow_duration").toString());
		String repaytype = map.get("repay_type").toString();
		int durationint = Integer.parseInt(map.get("borrow_duration").toString());
		String duration2 = "";
		// Repay type "1" gives the duration in days, using 30-day months. 75 days shows as
		// "2个月15天" and 61 days as "2个月1天". 30 days or fewer show as days. Other types are
		// already in months.
		if ("1".equals(repaytype) && durationint > 30) {
			duration2 = (durationint / 30) + "个月";
			if (durationint % 30 != 0) {
				duration2 += (durationint % 30) + "天";
			}
		} else if ("1".equals(repaytype) && durationint <= 30) {
			duration2 = durationint + "天";
		} else {
			duration2 = durationint + "个月";
		}
		laq.id(R.id.tv2).text(duration2);

		String borrowtype = map.get("borrow_type").toString();
		if ("1".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
		} else if ("2".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
		} else if ("3".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon3);
		} else if ("4".equals(borrowtype)) {
			laq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
		}

		// The progress ring is sized at factor 6.5 and its background at 7.2 of the window width.
		Util.changeViewWithWindowWidth(getActivity(), v, 6.5, new int[] { R.id.round });
		Util.changeViewWithWindowWidth(getActivity(), v, 7.2, new int[] { R.id.roundbg });

		// When nothing has been raised, the zero marker is shown and no animation starts.
		if (Double.parseDouble(map.get("already_money").toString()) == 0) {
			Util.changeViewWithWindowWidth(getActivity(), v, 6.5, new int[] { R.id.zero });
		} else {
			laq.id(R.id.zero).gone();
			CustRoundProgressBar round = (CustRoundProgressBar) v
					.findViewById(R.id.round);
			double max = Double.parseDouble(map.get("borrow_money").toString());
			double already = Double.parseDouble(map.get("already_money")
					.toString());

			// Percent raised, for example 3000 of 20000 gives 15. A value between 0 and 1, such as
			// 50 of 20000 giving 0.25, is forced to 0 and shows the zero marker.
			double press = (already / max) * 100;
			if (press < 1 && press > 0) {
				press = 0;
				laq.id(R.id.zero).visible();
			}

			// The scale is 100 so that pressThread's step of max / 100 advances one percent per 15
			// ms tick.
			round.setMax(100);
			pressThread(round, (int) press, 100);
		}

		laq.id(v).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				bundle.putString("id", map.get("id").toString());
				skipPage(ActProDetails.class, bundle);
			}
		});

		prolayout.addView(v);
	}

	/**
	 * Requests one page with the current filters, page number and the member's test flag and user
	 * code. The callback appends the results to data and draws them.
	 */
	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("state", proState);
		map.put("duetime", proDuetime);
		map.put("income", proIncome);
		map.put("p", pageNum);
		map.put("u_is_test", ((ActHome)getActivity()).app.getMember().getU_is_test());
		map.put("ucode", ((ActHome)getActivity()).app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.PRO_LIST);
		Log.d("data", url);

		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				// AQuery passes a null body when the request fails; the host then shows its
				// unloaded state, and its retry reloads the same page with the same filters.
				if (object == null) {
					loading.dismiss();

					((ActHome) getActivity()).unload();
					((ActHome) getActivity()).setUnloadListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loading.show();
							loadData();
						}
					});
				} else{
					((ActHome) getActivity()).initload();
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						// A non-zero response_code shows the decoded response_desc as a toast and
						// adds no rows.
						if (!code.equals("0")) {
							Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
							loading.dismiss();
							mPullRefreshScrollView.onRefreshComplete();
						} else {
							// A result of "null" means no projects. The empty placeholder appears
							// only if both containers are empty, so pulling past the last page
							// keeps the rows already shown.
							if (!json.getString("result").equals("null")) {
								JSONArray bespoke = json.getJSONArray("result");
								for (int i = 0; i < bespoke.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", JSONUtil.getAttrFromJArray(bespoke, i, "id"));
									map.put("borrow_name", Util.decodeUnicode(JSONUtil.getAttrFromJArray(bespoke, i, "borrow_name")));
									map.put("borrow_duration", JSONUtil.getAttrFromJArray(bespoke, i, "borrow_duration"));
									map.put("borrow_type", JSONUtil.getAttrFromJArray(bespoke, i, "borrow_type"));
									map.put("borrow_money", JSONUtil.getAttrFromJArray(bespoke, i, "borrow_money"));
									map.put("already_money", JSONUtil.getAttrFromJArray(bespoke, i, "already_money"));
									map.put("already_money_", JSONUtil.getAttrFromJArray(bespoke, i, "already_money_"));
									map.put("struts", JSONUtil.getAttrFromJArray(bespoke, i, "struts"));
									map.put("investNum", JSONUtil.getAttrFromJArray(bespoke, i, "investNum"));
									map.put("borrow_rate", JSONUtil.getAttrFromJArray(bespoke, i, "borrow_rate"));
									map.put("repay_type", JSONUtil.getAttrFromJArray(bespoke, i, "repay_type"));
									map.put("is_bespoke", JSONUtil.getAttrFromJArray(bespoke, i, "is_bespoke"));
									map.put("is_recommend", JSONUtil.getAttrFromJArray(bespoke, i, "is_recommend"));
									// Some keys are renamed here: "num" is read from "nums" and
									// "borrow_status" from "borrow_struts".
									map.put("num", JSONUtil.getAttrFromJArray(bespoke, i, "nums"));
									map.put("is_order", JSONUtil.getAttrFromJArray(bespoke, i, "is_order"));
									map.put("is_bes", JSONUtil.getAttrFromJArray(bespoke, i, "is_bes"));
									map.put("borrow_status", JSONUtil.getAttrFromJArray(bespoke, i, "borrow_struts"));
									map.put("start_time", JSONUtil.getAttrFromJArray(bespoke, i, "start_time"));
									map.put("end_time", JSONUtil.getAttrFromJArray(bespoke, i, "end_time"));
									map.put("borrow_inittime", JSONUtil.getAttrFromJArray(bespoke, i, "borrow_inittime"));
									map.put("bespoke_startime", JSONUtil.getAttrFromJArray(bespoke, i, "bespoke_startime"));
									map.put("stat", JSONUtil.getAttrFromJArray(bespoke, i, "stat"));

									data.add(map);
								}

							} else{
								// 无项目提示
								if (orderlayout.getChildCount() == 0 && prolayout.getChildCount() == 0) {
									((ActHome) getActivity()).nothing(orderlayout, 70, 100);
								}
							}
							// The refresh indicator stops here, and rows are added, on a
							// successful response code.
							mPullRefreshScrollView.onRefreshComplete();
							// addItem also dismisses the loading dialog once the rows are added.
							addItem();
						}
					} catch (JSONException e) {
						// Both catch blocks stop the spinner and the refresh indicator so the
						// screen is not left waiting.
						e.printStackTrace();
						loading.dismiss();
						mPullRefreshScrollView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
						loading.dismiss();
						mPullRefreshScrollView.onRefreshComplete();
					}
				}

			}
		});
	}

	/**
	 * Pull-down restarts from page 1 through init. Pull-up asks for the next page and clears only
	 * data, so the rows on screen stay and the new ones are appended below.
	 */
	public void loadHeadFooterListener() {
		mPullRefreshScrollView = (PullToRefreshScrollView) aq.id(
				R.id.pull_refresh_scrollview).getView();
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						state = 1;
						init();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pageNum++;
						state = 2;
						data.clear();
						loadData();
					}
				});

		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}

	/**
	 * Tasks must be cancelled before list.clear(), because list is what is used to stop them;
	 * otherwise their countdowns would keep ticking. Progress tasks are not in list and finish on
	 * their own after at most about 100 steps.
	 */
	public void init() {
		loading.show();
		// The countdowns of the rows removed here stop.
		for (AsyTaskItem t : list)
			t.cancel(false);
		list.clear();
		orderlayout.removeAllViews();
		prolayout.removeAllViews();
		pageNum = 1;
		data.clear();
		loadData();

		// The request is asynchronous, so the headers are hidden now and addItem shows them again
		// when rows of each kind arrive.
		aq.id(R.id.yy).gone();
		aq.id(R.id.tj).gone();
	}

	@SuppressLint("NewApi")
	public void pressThread(CustRoundProgressBar round, int press, int max) {
		AsyTaskItem asyitem = new AsyTaskItem();
		asyitem.setChoose(0);
		asyitem.setprogress(round, press, max);
		asyitem.executeOnExecutor(allTaskService);

		// Progress tasks go here rather than into list, so init and onDestroy do not cancel them.
		mapIsOver.put(asyitem, false);
	}

	/**
	 * Runs a reservation row's countdown and keeps the task in list so it can be cancelled later.
	 */
	public void DateThread(AQuery laq, String starttime, String endtime,
			String inittime, String borrowstatus) {
		AsyTaskItem asyitem = new AsyTaskItem();
		asyitem.setChoose(1);
		asyitem.time(starttime, endtime, laq, inittime, borrowstatus);
		asyitem.executeOnExecutor(allTaskService);
		list.add(asyitem);
	}

	/**
	 * Left-pads a single character to two, for example "7" becomes "07"; longer strings are
	 * returned unchanged and an empty string becomes "0".
	 */
	public String getMathLenthTwo(String math) {
		if (math.length() < 2) {
			math = "0" + math;
		}
		return math;
	}
}
