/*
 * Shows the detail screen for one lending project in either reservation or investment mode, chosen
 * by the "type" intent extra. onCreate sets up the views for that mode and wires three tabs. Each
 * onResume reloads the project JSON through AQuery, stores its fields, fills the header, and
 * rebuilds the repayment-plan and record lists, which the tabs render into one shared container.
 * The submit button opens the login screen, shows a notice, or opens PayDialog with a bundle of
 * the loaded fields. When the status text holds a countdown, a background DateThread posts one
 * message per second to a main-thread Handler that updates the button until the time is reached.
 * Static flags in Const decide whether the screen finishes on resume and whether the pay dialog
 * opens by itself after loading.
 */
package com.dc.grt.act;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.dialog.PayDialog;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.ImagesLookUtil;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActProDetails extends BaseHatActivity {

	/**
	 * These TYPE_ values are compared with the "type" intent extra. TYPE_PAY is the one that
	 * switches the endpoint, the title and the button and countdown rules.
	 */
	private static final String TYPE_OVER = "2";
	private static final String TYPE_PAYING = "3";
	private static final String TYPE_PAY = "1";
	private static final String TYPE_ORDER = "0";
	private static final String TYPE_ORDER_AL = "4";
	/**
	 * Base request URL. dosth replaces it with Const.PRO_DETAILS for TYPE_PAY. The local url in
	 * loadData shadows this field.
	 */
	private String url = Const.PRO_ORDER_DETAILS;
	private int amount = 100;
	private LinearLayout layout;
	/**
	 * dataplan feeds the repayment tab through addItem1, and datatenderinfo feeds the records tab
	 * through addItem2. Both are created in dosth and cleared on every onResume before loadData
	 * refills them.
	 */
	private List<Map<String, Object>> dataplan, datatenderinfo;
	/**
	 * "0" means dataplan rows come from the lump-sum plan object, with repay_type and repay_money.
	 * "1" means they come from the instalment array, with num, principal and interest. addItem1
	 * picks the row layout from this value.
	 */
	private String planstatus = "0";
	/**
	 * Image URLs from the response "list" array, opened by position when the web page navigates to
	 * an "index=" URL. Stays null until a response carries that list.
	 */
	String[] imgs;
	/**
	 * Raw response fields stored by loadData. The submit listener and the automatic pay popup copy
	 * them into the PayDialog bundle, so they are null until the first load succeeds.
	 */
	String borrow_id, borrow_type, borrow_name, borrow_rate, borrow_duration,
			borrow_money, assure_type, repay_type, borrow_fulltime, interest_,
			need, isorder, bespoke_startime, min_money, max_money,
			usable_money, usr_cust_id;
	ImagesLookUtil look;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_pro_details);
		setTitleText("预约详情");
		// Must run here, because onResume, which follows onCreate, clears the lists that dosth
		// creates.
		dosth();
	}

	@Override
	protected void onResume() {

		// Any pageProInfo value other than -1 closes this screen, and the flag is reset
		// afterwards. Const.page above -1 also closes it unless Const.isshow is set. In that case
		// Const.page keeps its value; it is reset to -1 only when the screen stays open.
		if (Const.pageProInfo != -1) {
			this.finish();
			Const.pageProInfo = -1;
		}
		if (Const.page > -1 && !Const.isshow) {
			this.finish();
		} else {
			Const.page = -1;
		}
		// Clearing before the reload keeps rows from an earlier load from being appended twice.
		// loadData still runs even when finish() was just called.
		dataplan.clear();
		datatenderinfo.clear();
		loadData();
		super.onResume();
	}

	public void dosth() {
		// bundle is the intent's own extras object, so the keys later put into it for PayDialog
		// are added onto those extras.
		bundle = getIntent().getExtras();
		look = new ImagesLookUtil(getAct());
		// 底部按钮
		aq.id(R.id.sumbit).clicked(listener);
		// The type selects which header rows show. An unknown or missing type keeps the layout
		// defaults, the reservation URL and the reservation title.
		if (TYPE_ORDER.equals(getIntent().getExtras().getString("type"))) {
			aq.id(R.id.order_icon).visible();
			aq.id(R.id.lltime).gone();
			aq.id(R.id.llpress).gone();
			aq.id(R.id.lldates).gone();
		} else if (TYPE_OVER.equals(getIntent().getExtras().getString("type"))) {
			aq.id(R.id.lltime).visible();
			aq.id(R.id.llpress).gone();
			aq.id(R.id.order_icon).visible();
		} else if (TYPE_PAYING.equals(getIntent().getExtras()
				.getString("type"))) {

			aq.id(R.id.lltime).visible();
			aq.id(R.id.llpress).gone();
			aq.id(R.id.order_icon).visible();
			aq.id(R.id.tvbtn3).text("投资记录");
		} else if (TYPE_PAY.equals(getIntent().getExtras().getString("type"))) {
			aq.id(R.id.sumbit).clicked(listener);
			aq.id(R.id.text7).gone();
			aq.id(R.id.text9).gone();
			aq.id(R.id.text8).text("可投金额：");
			aq.id(R.id.tvbtn3).text("投资记录");
			setTitleText("项目详情");
			// Investment mode reads the project-details endpoint instead of the
			// reservation-details one.
			url = Const.PRO_DETAILS;
		}
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		dataplan = new ArrayList<Map<String, Object>>();
		datatenderinfo = new ArrayList<Map<String, Object>>();
		Util.changeViewWithWindowWidth(getAct(), 4.0, new int[] { R.id.payover });
		// Tabs are wired only after layout and both lists exist, because their handlers call
		// addItem1 and addItem2.
		initBtn();
	}

	/**
	 * Rebuilds the shared container with the repayment plan. With no rows, nothing() adds a
	 * placeholder and cont2 is hidden. With planstatus "1", cont2 is hidden and cont4 shown
	 * instead. In each row, dashes in the date become dots.
	 */
	private void addItem1() {
		layout.removeAllViews();
		if (dataplan.size() == 0) {
			aq.id(R.id.cont2).gone();
			nothing(layout, 32, 100);
		}
		if (planstatus.equals("1")) {
			aq.id(R.id.cont2).gone();
			aq.id(R.id.cont4).visible();
		}
		if (planstatus.equals("0")) {
			for (int i = 0; i < dataplan.size(); i++) {
				View v = getLayoutInflater().inflate(
						R.layout.act_pro_people_item2, null);
				AQuery laq = new AQuery(v);
				laq.id(R.id.tv1).text(
						dataplan.get(i).get("repay_time").toString()
								.replace("-", "."));
				laq.id(R.id.tv3).text(
						dataplan.get(i).get("repay_type").toString());
				laq.id(R.id.tv4).text(
						dataplan.get(i).get("repay_money").toString());
				// The last row hides its divider line.
				if (i == dataplan.size() - 1) {
					laq.id(R.id.line).gone();
				}
				layout.addView(v);
			}
		}else{
			for (int i = 0; i < dataplan.size(); i++) {
				View v = getLayoutInflater().inflate(
						R.layout.act_pro_people_item3, null);
				AQuery laq = new AQuery(v);
				laq.id(R.id.tv1).text(
						dataplan.get(i).get("repay_time").toString()
								.replace("-", "."));
				laq.id(R.id.tv2).text(
						dataplan.get(i).get("num").toString());
				laq.id(R.id.tv3).text(
						dataplan.get(i).get("repay_principal").toString());
				laq.id(R.id.tv4).text(
						dataplan.get(i).get("repay_interest").toString());
				if (i == dataplan.size() - 1) {
					laq.id(R.id.line).gone();
				}
				layout.addView(v);
			}
		}
	}

	/**
	 * Rebuilds the same container with the tender or reservation records from datatenderinfo. With
	 * no rows, it shows the placeholder and hides cont3.
	 */
	private void addItem2() {
		layout.removeAllViews();
		if (datatenderinfo.size() == 0) {
			aq.id(R.id.cont3).gone();
			nothing(layout, 32, 100);
		}
		for (int i = 0; i < datatenderinfo.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_pro_people_item1,
					null);
			AQuery laq = new AQuery(v);
			String username = datatenderinfo.get(i).get("user_name").toString();
			// Masks the user name to its first two and last two characters: "abcdefg" is shown as
			// "ab****fg".
			laq.id(R.id.tv1).text(
					username.substring(0, 2)
							+ "****"
							+ username.substring(username.length() - 2,
									username.length()));
			laq.id(R.id.tv2).text(
					datatenderinfo.get(i).get("tender_money").toString());
			laq.id(R.id.tv3).text(
					datatenderinfo.get(i).get("tender_time").toString()
							.replace("-", "."));
			laq.id(v).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			if (i == datatenderinfo.size() - 1) {
				laq.id(R.id.line).gone();
			}
			layout.addView(v);
		}
	}

	/**
	 * Handles the submit button. dosth attaches it, and the countdown handler attaches it again
	 * once the start time passes.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				// An empty user id means no member is logged in.
				if (app.getMember().getUserid().equals("")) {
					showToast("请您先登录");
					skipPage(ActUserLogin.class);
				} else {

					Log.d("data",
							isorder
									+ " "
									+ DateUtil
											.getCountdown(
													DateUtil.getDatesfm(bespoke_startime),
													app.getMember().getSac())
											.indexOf("-"));
					// isorder "0" means no reservation. A countdown to bespoke_startime with no
					// "-" means the start time has not been reached, since the handler treats "-"
					// as reached. In that case a notice with the sale start time is shown instead
					// of the payment dialog.
					if (isorder.equals("0")
							&& DateUtil
									.getCountdown(
											DateUtil.getDatesfm(bespoke_startime),
											app.getMember().getSac()).indexOf(
											"-") == -1) {
						InfoDialog dia = new InfoDialog(
								getAct(),
								"        对不起，您的预约金额为 0 元，请在正式发售时间"
										+ DateUtil.getDatesfm(bespoke_startime)
										+ "进行投标",
								true);
						dia.setText1("返回");
						dia.setText2("关注其它项目");
						dia.setOnlistener2(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Const.page is left at 2 after this screen finishes; this class's
								// own onResume finishes whenever that flag is above -1 and isshow
								// is false.
								Const.page = 2;
								ActProDetails.this.finish();
							}
						});
						dia.show();
					} else {
						bundle.putString("borrow_id", borrow_id);
						bundle.putString("borrow_type", borrow_type);
						bundle.putString("borrow_name", borrow_name);
						bundle.putString("borrow_rate", borrow_rate);
						// The duration is taken from the tv2 text, the formatted form such as
						// "2个月15天", not the raw number.
						bundle.putString("borrow_duration",
								aq.id(R.id.tv2).getText().toString());
						bundle.putString("borrow_money", borrow_money);
						bundle.putString("assure_type", assure_type);
						bundle.putString("repay_type", repay_type);
						bundle.putString("borrow_fulltime", borrow_fulltime);
						bundle.putString("interest_", interest_);

						bundle.putString("need", need);
						bundle.putString("min_money", min_money);
						bundle.putString("max_money", max_money);
						bundle.putString("usable_money", usable_money);
						bundle.putString("usr_cust_id", usr_cust_id);

						PayDialog dia = new PayDialog(getAct(), bundle, app
								.getMember());
						dia.show();
					}
				}
				break;
			}
		}
	};

	/**
	 * Wires tabs btn1 to btn3 by resource name. A click resets all three tabs: label colour text3,
	 * underline hidden, panel cont1 to cont3 gone, and cont4 hidden. It then highlights the chosen
	 * tab. Tab 1 shows cont1, the WebView, and hides the shared list container cont. Tabs 2 and 3
	 * refill cont through addItem1 or addItem2 and show it.
	 */
	public void initBtn() {
		for (int i = 1; i <= 3; i++) {
			final int btnid = getResources().getIdentifier("btn" + i, "id",
					getPackageName());
			// Copies i so each listener keeps its own tab number.
			final int num = i;
			aq.id(btnid).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.id(R.id.cont4).gone();
					for (int j = 1; j <= 3; j++) {
						int tvid = getResources().getIdentifier("tvbtn" + j,
								"id", getPackageName());
						int lineid = getResources().getIdentifier("line" + j,
								"id", getPackageName());
						int contid = getResources().getIdentifier("cont" + j,
								"id", getPackageName());
						aq.id(tvid).textColor(
								Color.parseColor(getString(R.color.text3)));
						aq.id(lineid).invisible();
						aq.id(contid).gone();
						if (num == j) {
							aq.id(tvid).textColor(
									Color.parseColor(getString(R.color.text5)));
							aq.id(lineid).visible();
							aq.id(contid).visible();
							if (num == 1) {
								aq.id(R.id.cont).gone();
							}
							if (num == 2) {
								addItem1();
								aq.id(R.id.cont).visible();
							} else if (num == 3) {
								addItem2();
								aq.id(R.id.cont).visible();
							}
						}

					}
				}
			});
		}
	}

	/**
	 * Called from onResume and from the retry listener. It reloads the WebView, then requests the
	 * project JSON behind a LoadingDialog. ucode is the member's user id, which is empty when no
	 * one is logged in.
	 */
	public void loadData() {
		initweb();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", getIntent().getExtras().getString("id"));
		map.put("ucode", app.getMember().getUserid());

		// The query string is appended to the base url, so every reload (each onResume, each
		// retry) sends it once.
		String url = HttpUtils.getUrl(map, this.url);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {
						// A null body means the request failed. unload() and the retry listener
						// let the user run loadData again.
						if (object == null) {
							unload();
							setUnloadListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData();
								}
							});
						} else {
							aq.id(R.id.ll).visible();
							Log.d("data", object.toString());
							initload();

							try {
								// If this constructor throws JSONException, the whole fill is
								// skipped. Single fields are read through
								// JSONUtil.getAttrFromJson.
								JSONObject json = new JSONObject(object);

								borrow_id = JSONUtil.getAttrFromJson(json,
										"borrwoId");
								borrow_type = JSONUtil.getAttrFromJson(json,
										"borrow_type");
								borrow_name = JSONUtil.getAttrFromJson(json,
										"borrow_name");
								borrow_name = Util.decodeUnicode(borrow_name);
								borrow_rate = JSONUtil.getAttrFromJson(json,
										"borrow_rate");
								String borrow_status = JSONUtil
										.getAttrFromJson(json, "borrow_status");
								borrow_duration = JSONUtil.getAttrFromJson(
										json, "borrow_duration");
								borrow_money = JSONUtil.getAttrFromJson(json,
										"borrow_money");
								String progress = JSONUtil.getAttrFromJson(
										json, "progress");
								assure_type = JSONUtil.getAttrFromJson(json,
										"assure_type");
								repay_type = JSONUtil.getAttrFromJson(json,
										"repay_type");
								need = JSONUtil.getAttrFromJson(json, "need");
								String nums = JSONUtil.getAttrFromJson(json,
										"nums");
								String already_money = JSONUtil
										.getAttrFromJson(json, "already_money");
								String bespoke_money = JSONUtil
										.getAttrFromJson(json, "bespoke_money");
								isorder = JSONUtil.getAttrFromJson(json,
										"isOrder");
								bespoke_startime = JSONUtil.getAttrFromJson(
										json, "bespoke_startime");
								min_money = JSONUtil.getAttrFromJson(json,
										"min_money");
								max_money = JSONUtil.getAttrFromJson(json,
										"max_money");
								String status = JSONUtil.getAttrFromJson(json,
										"status");
								String borrow_inittime = JSONUtil
										.getAttrFromJson(json,
												"borrow_inittime");
								String borrow_expiry = JSONUtil
										.getAttrFromJson(json, "borrow_expiry");
								// The pay dialog's borrow_fulltime is derived from
								// borrow_inittime, not read from a field of its own.
								borrow_fulltime = DateUtil.getDate(JSONUtil
										.getAttrFromJson(json,
												"borrow_inittime"));
								interest_ = JSONUtil.getAttrFromJson(json,
										"interest_");
								String descript = JSONUtil.getAttrFromJson(
										json, "describe");
								descript = Util.decodeUnicode(descript);
								String riskText = JSONUtil.getAttrFromJson(
										json, "xmfxbzfa");
								riskText = Util.decodeUnicode(riskText);
								String filepath = JSONUtil.getAttrFromJson(json,
										"filepath");
								filepath = Util.decodeUnicode(filepath);
								// If accountInfo is missing, the empty catch leaves usable_money
								// and usr_cust_id at their earlier values, which are null on the
								// first load.
								try {
									JSONObject user = json
											.getJSONObject("accountInfo");
									usable_money = JSONUtil.getAttrFromJson(
											user, "usable_money");
									usr_cust_id = JSONUtil.getAttrFromJson(user,
											"usr_cust_id");
								} catch (Exception e) {
								}
								// tv8 shows already_money here. In investment mode, need
								// overwrites it further down.
								aq.id(R.id.tv8).text(already_money + "元");
								String start_time = JSONUtil.getAttrFromJson(
										json, "start_time");
								String end_time = JSONUtil.getAttrFromJson(
										json, "end_time");
								// 项目详情倒计时
								if (TYPE_PAY.equals(getIntent().getExtras()
										.getString("type"))) {
									// Investment mode shows the server status on the button and
									// picks the button state by substrings. 结束, 已 or 流 disable it
									// and show payover. 距 starts a countdown to borrow_inittime.
									// 关注 turns the button into a way back. Any other text keeps
									// the listener set in dosth.
									aq.id(R.id.sumbit).text(status);
									if (status.indexOf("结束") > -1
											|| status.indexOf("已") > -1
											|| status.indexOf("流") > -1) {
										aq.id(R.id.sumbit).background(
												R.drawable.btn_click_sumbit3);
										aq.id(R.id.payover).visible();
										aq.id(R.id.sumbit).clicked(null);
									} else if (status.indexOf("距") > -1) {
										aq.id(R.id.sumbit).background(
												R.drawable.btn_click_sumbit3);
										aq.id(R.id.sumbit).clicked(null);
										// Storing the new thread in dateThread ends any earlier
										// DateThread, whose loop check dateThread == this now
										// fails.
										enddate = borrow_inittime;
										(dateThread = new DateThread()).start();
									} else if (status.indexOf("关注") > -1) {
										aq.id(R.id.payover).visible();
										aq.id(R.id.sumbit).background(
												R.drawable.btn_click_sumbit3);
										aq.id(R.id.sumbit).clicked(
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														Const.page = 2;
														getAct().finish();
													}
												});
									} else if (status.indexOf("请登录") > -1) {
									} else if (status.indexOf("开通") > -1) {
									}
								} else {
									// Reservation mode: 结束 and 已 disable the button, and 距 counts
									// down to start_time instead of borrow_inittime.
									aq.id(R.id.sumbit).text(status);
									if (status.indexOf("结束") > -1) {
										aq.id(R.id.sumbit).background(
												R.drawable.btn_click_sumbit3);
										aq.id(R.id.sumbit).clicked(null);
									} else if (status.indexOf("距") > -1) {
										enddate = start_time;
										(dateThread = new DateThread()).start();
										aq.id(R.id.sumbit).background(
												R.drawable.btn_click_sumbit3);
										aq.id(R.id.sumbit).clicked(null);
									} else if (status.indexOf("已") > -1) {
										aq.id(R.id.sumbit).background(
												R.drawable.btn_click_sumbit3);
										aq.id(R.id.sumbit).clicked(null);
									}
								}
								aq.id(R.id.peoplecount).text(nums + "人");
								Log.d("data", bespoke_money + "  x");
								// An empty or "null" reservation amount displays as 0.00.
								if (bespoke_money.equals("")
										|| bespoke_money.equals("null")) {
									bespoke_money = "0.00";
								}
								aq.id(R.id.mineprice).text(bespoke_money + "元");
								aq.id(R.id.title).text(borrow_name);
								aq.id(R.id.tv1).text(borrow_rate + "%");
								aq.id(R.id.tv2).text(borrow_duration + "个月");
								if (!borrow_money.equals("")) {
									// The fraction is dropped, so "123456.78" becomes "123456".
									// From 100000 up, integer division by 10000 shows the amount
									// in units of 万元: 250000 shows 25 and 125000 shows 12.
									borrow_money = (int) Double
											.parseDouble(borrow_money) + "";
									if (100000 > (int) Double
											.parseDouble(borrow_money)) {
										aq.id(R.id.tv3).text(borrow_money);
									} else {
										aq.id(R.id.tv3).text(
												(int) Double
														.parseDouble(borrow_money)
														/ 10000 + "");
										aq.id(R.id.danwei).text("万元");
									}
								}
								String info1;
								// Maps assure_type codes 1 to 4 to labels. Any other value,
								// including empty, shows 其他担保.
								if ("1".equals(assure_type)) {
									info1 = "国有担保";
								} else if ("2".equals(assure_type)) {
									info1 = "非国有担保";
								} else if ("3".equals(assure_type)) {
									info1 = "企业担保";
								} else if ("4".equals(assure_type)) {
									info1 = "政府信用";
								} else {
									info1 = "其他担保";
								}
								aq.id(R.id.tv4).text(info1);
								// The lump-sum label is the default, so it also covers any
								// repay_type other than "2" and "3".
								String info2 = "一次还本付息";
								int day = Integer.parseInt(borrow_duration);
								String days;
								// For lump-sum repayment the duration is in days: 75 days gives
								// 2个月 and the 15-day remainder, 2个月15天.
								if ("1".equals(repay_type) && day > 30) {
									days = (day / 30) + "个月";
									if (day % 30 != 0) {
										days = days + (day % 30) + "天";
									}
								} else if ("1".equals(repay_type) && day <= 30) {
									// Lump-sum loans of 30 days or less show days only. Other
									// repay types treat the duration as months.
									days = borrow_duration + "天";
								} else {
									days = borrow_duration + "个月";
								}
								aq.id(R.id.tv2).text(days);
								if ("2".equals(repay_type)) {
									info2 = "等额本息";
								} else if ("3".equals(repay_type)) {
									info2 = "按月付息，到期还本";
								}
								aq.id(R.id.tv5).text(info2);

								// Icons exist only for borrow_type 1 to 4. Other values keep the
								// icon from the layout.
								if ("1".equals(borrow_type)) {
									aq.id(R.id.icon).image(
											R.drawable.grt_pro_icon1);
								} else if ("2".equals(borrow_type)) {
									aq.id(R.id.icon).image(
											R.drawable.grt_pro_icon2);
								} else if ("3".equals(borrow_type)) {
									aq.id(R.id.icon).image(
											R.drawable.grt_pro_icon3);
								} else if ("4".equals(borrow_type)) {
									aq.id(R.id.icon).image(
											R.drawable.grt_pro_icon4);
								}

								// Investment mode shows the loan's creation and expiry dates;
								// reservation mode shows start_time and end_time.
								if (TYPE_PAY.equals(getIntent().getExtras()
										.getString("type"))) {
									aq.id(R.id.tv6).text(
											DateUtil.getDate(borrow_inittime));
									aq.id(R.id.tv7).text(
											DateUtil.getDate(borrow_expiry));
								} else {
									aq.id(R.id.tv6).text(
											DateUtil.getDate(start_time));
									aq.id(R.id.tv7).text(
											DateUtil.getDate(end_time));
								}

								// The percentage is truncated, but any positive value under 1 is
								// raised to 1, so a started project never shows 0%. For example,
								// 0.4 gives 1% and 37.9 gives 37%.
								int pro = (int) Double.parseDouble(JSONUtil
										.getAttrFromJson(json, "progress"));
								if (pro == 0
										&& Double.parseDouble(JSONUtil
												.getAttrFromJson(json,
														"progress")) > 0) {
									pro = 1;
								}
								aq.id(R.id.tvprogress).text(pro + "%");
								ProgressBar prs = (ProgressBar) findViewById(R.id.progress);
								prs.setProgress(pro);
								prs.setMax(100);
								// 添加还款计划
								try {
									// For repay_type "1", repayPlan is an object keyed "1" and
									// "0", and entry "1" is added first. Otherwise it is an array
									// of instalments, each num shown over the response "count",
									// for example "3/12". A parse failure keeps the rows already
									// added and is ignored.
									if (!json.isNull("repayPlan")) {
										if ("1".equals(repay_type)) {
											JSONObject repayPlan = json
													.getJSONObject("repayPlan");
											planstatus = "0";
											JSONObject repayPlan1 = repayPlan
													.getJSONObject("1");
											JSONObject repayPlan0 = repayPlan
													.getJSONObject("0");

											Map<String, Object> m1 = new HashMap<String, Object>();
											m1.put("repay_time",
													JSONUtil.getAttrFromJson(
															repayPlan1,
															"repay_time"));
											m1.put("repay_type",
													JSONUtil.getAttrFromJson(
															repayPlan1,
															"repay_type"));
											m1.put("repay_money",
													JSONUtil.getAttrFromJson(
															repayPlan1,
															"repay_money"));

											Map<String, Object> m2 = new HashMap<String, Object>();
											m2.put("repay_time",
													JSONUtil.getAttrFromJson(
															repayPlan0,
															"repay_time"));
											m2.put("repay_type",
													JSONUtil.getAttrFromJson(
															repayPlan0,
															"repay_type"));
											m2.put("repay_money",
													JSONUtil.getAttrFromJson(
															repayPlan0,
															"repay_money"));
											dataplan.add(m1);
											dataplan.add(m2);
										}else{
											planstatus="1";
											JSONArray repayArray=json.getJSONArray("repayPlan");
											String count=json.getString("count");
											for (int i = 0; i < repayArray.length(); i++) {

												Map<String, Object> m = new HashMap<String, Object>();
												m.put("repay_time",
														JSONUtil.getAttrFromJArray(repayArray, i,
																"repay_time").replace(" ", "\n"));
												m.put("num",
														JSONUtil.getAttrFromJArray(repayArray, i,
																"num")+"/"+count);
												m.put("repay_principal",
														JSONUtil.getAttrFromJArray(repayArray, i,
																"repay_principal"));
												m.put("repay_interest",
														JSONUtil.getAttrFromJArray(repayArray, i,
																"repay_interest"));
												dataplan.add(m);
											}
										}
										
									}
								} catch (Exception e) {
								}

								// 添加投标记录数据
								try {
									// tenderInfo and bespokeInfo rows go into the same
									// datatenderinfo list under the same keys, so the records tab
									// shows whichever the response holds.
									if (!json.isNull("tenderInfo")) {
										JSONArray tenderInfo = json
												.getJSONArray("tenderInfo");
										for (int i = 0; i < tenderInfo.length(); i++) {
											Map<String, Object> m = new HashMap<String, Object>();
											m.put("tender_time",
													DateUtil.getDatesfm(
															JSONUtil.getAttrFromJArray(
																	tenderInfo,
																	i,
																	"tender_time"))
															.replace(" ", "\n"));
											m.put("user_name",
													JSONUtil.getAttrFromJArray(
															tenderInfo, i,
															"user_name"));
											m.put("tender_money",
													JSONUtil.getAttrFromJArray(
															tenderInfo, i,
															"tender_money"));
											datatenderinfo.add(m);
										}

									}
									if (TYPE_PAY.equals(getIntent().getExtras()
											.getString("type"))) {
										aq.id(R.id.tv8).text(need + "元");
									}

									// If "list" is missing, getJSONArray throws and imgs keeps its
									// earlier value.
									JSONArray imgarray = json
											.getJSONArray("list");
									imgs = new String[imgarray.length()];
									for (int i = 0; i < imgarray.length(); i++) {
										imgs[i] = JSONUtil
												.getAttrFromJArray(imgarray, i,
														"url");
									}
								} catch (Exception e) {
								}

								// 预约详情数据
								try {
									// Reservation records map bespoke_time and bespoke_money onto
									// the tender_time and tender_money keys that addItem2 reads.
									if (!json.isNull("bespokeInfo")) {
										JSONArray tenderInfo = json
												.getJSONArray("bespokeInfo");
										for (int i = 0; i < tenderInfo.length(); i++) {
											Map<String, Object> m = new HashMap<String, Object>();
											m.put("tender_time",
													DateUtil.getDatesfm(
															JSONUtil.getAttrFromJArray(
																	tenderInfo,
																	i,
																	"bespoke_time"))
															.replace(" ", "\n"));
											m.put("user_name",
													JSONUtil.getAttrFromJArray(
															tenderInfo, i,
															"user_name"));
											m.put("tender_money",
													JSONUtil.getAttrFromJArray(
															tenderInfo, i,
															"bespoke_money"));
											datatenderinfo.add(m);
										}

									}
									if (TYPE_PAY.equals(getIntent().getExtras()
											.getString("type"))) {
										aq.id(R.id.tv8).text(need + "元");
									}

									JSONArray imgarray = json
											.getJSONArray("list");
									imgs = new String[imgarray.length()];
									for (int i = 0; i < imgarray.length(); i++) {
										imgs[i] = JSONUtil
												.getAttrFromJArray(imgarray, i,
														"url");
									}
								} catch (Exception e) {
								}
								// 需要时直接弹出支付框
								if (Const.isshow) {
									// The flag is cleared before the dialog opens, so a later
									// reload does not show it again. The bundle matches the one
									// the submit button builds.
									Const.isshow = false;

									bundle.putString("borrow_id", borrow_id);
									bundle.putString("borrow_type", borrow_type);
									bundle.putString("borrow_name", borrow_name);
									bundle.putString("borrow_rate", borrow_rate);
									bundle.putString("borrow_duration", aq.id(
											R.id.tv2).getText().toString());
									bundle.putString("borrow_money",
											borrow_money);
									bundle.putString("assure_type", assure_type);
									bundle.putString("repay_type", repay_type);
									bundle.putString("borrow_fulltime",
											borrow_fulltime);
									bundle.putString("interest_", interest_);

									bundle.putString("need", need);
									bundle.putString("min_money", min_money);
									bundle.putString("max_money", max_money);
									bundle.putString("usable_money",
											usable_money);
									bundle.putString("usr_cust_id", usr_cust_id);

									PayDialog dia = new PayDialog(getAct(),
											bundle, app.getMember());
									dia.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Left-pads to two characters: "7" becomes "07", "12" stays "12", and "" becomes "0".
	 */
	public String getMathLenthTwo(String math) {
		if (math.length() < 2) {
			return "0" + math;
		} else {
			return math;
		}
	}

	/* 倒计时 */

	private String enddate;
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may change
	 * views. Message 1 recomputes the countdown to enddate. A "-" in the result means the time is
	 * reached: the button gets its active label, background and listener, and isDateRun is
	 * cleared, which ends DateThread. Otherwise the text is split into four colon-separated parts,
	 * days, hours, minutes and seconds, and shown zero-padded. A result of any other shape leaves
	 * the button text unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String time = DateUtil.getCountdown(enddate, app.getMember()
						.getSac());
				if (time.indexOf("-") > -1) {
					if (TYPE_PAY.equals(getIntent().getExtras().getString("type"))) {
						aq.id(R.id.sumbit).text("我要投标");
						aq.id(R.id.sumbit).clicked(listener);
						aq.id(R.id.sumbit).background(
								R.drawable.btn_click_sumbit);
					} else {
						aq.id(R.id.sumbit).text("我要预约");
						aq.id(R.id.sumbit).background(
								R.drawable.btn_click_sumbit);
						aq.id(R.id.sumbit).clicked(listener);
					}

					// Nothing in this class sets isDateRun back to true, so a DateThread started
					// by a later load exits without posting.
					isDateRun = false;
				} else {
					String[] times = time.split(":");
					if (TYPE_PAY.equals(getIntent().getExtras().getString("type"))) {
						if(times.length==4){
							aq.id(R.id.sumbit).text(
									"距正式发售：" + getMathLenthTwo(times[0]) + "天"
											+ getMathLenthTwo(times[1]) + "时"
											+ getMathLenthTwo(times[2]) + "分"
											+ getMathLenthTwo(times[3]) + "秒");
						}
					} else {
						if(times.length==4){
							aq.id(R.id.sumbit).text(
									"距预约开始：" + getMathLenthTwo(times[0]) + "天"
											+ getMathLenthTwo(times[1]) + "时"
											+ getMathLenthTwo(times[2]) + "分"
											+ getMathLenthTwo(times[3]) + "秒");
						}
					}
				}
				break;
			}

		};
	};
	Bundle bundle;

	/**
	 * Converts the shared enddate in place once through DateUtil.getDatesfm, so the handler reads
	 * the converted form. It then posts message 1 about once a second.
	 */
	private class DateThread extends Thread {
		@Override
		public void run() {
			enddate = DateUtil.getDatesfm(enddate);

			// Runs until the countdown reaches zero, a later load starts a new thread, or the
			// activity is destroyed.
			while (isDateRun && dateThread == this) {

				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Both fields are volatile because the main thread writes them and DateThread reads them.
	 */
	private volatile boolean isDateRun = true;
	private volatile DateThread dateThread;

	@Override
	protected void onDestroy() {
		// Stops the DateThread loop after its current sleep.
		isDateRun = false;
		super.onDestroy();
	}

	WebView web;

	/**
	 * Runs on every loadData, so the page reloads on each resume. JavaScript is enabled, and the
	 * client keeps every link inside the WebView. When a finished page's URL contains "index", the
	 * number after "index=" is a 1-based image position: "...index=3" opens imgs[2] through
	 * look.proWindow.
	 */
	public void initweb() {
		web = (WebView) findViewById(R.id.cont1);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(Const.DOMAIN + "Api/Feedback/projectDetails?id="
				+ getIntent().getExtras().getString("id"));
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (web != null) {
					if (web.getUrl().indexOf("index") > -1) {
						int num = Integer.parseInt(web.getUrl().split(
								"index=")[1]);
						if (imgs != null) {
							look.proWindow(imgs, num - 1);
						}
					}
				}

				super.onPageFinished(view, url);
			}
		});
	}
}
