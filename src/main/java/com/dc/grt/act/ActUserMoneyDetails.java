/*
 * Shows a signed-in user's assets as a pie chart with a list of amounts by category, fetched from
 * the server with AQuery. onCreate calls dosth, which binds the chart and the pull-to-refresh
 * view, resumes any refresh cooldown and then runs loadDataForServ. That request's callback fills
 * money1 to money5 and totel, rebuilds the shared values list and calls generateData, which wraps
 * the list and the display flags into new chart data. Five buttons hide or show slices by editing
 * values and totel in place. A pull-down refresh is allowed once per 60 seconds: reSend's thread
 * posts ticks to the handler, which counts secand down on the UI thread and flips ischeck.
 */
package com.dc.grt.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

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
import com.umeng.socialize.utils.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.model.ArcValue;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.util.Utils;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserMoneyDetails extends BaseHatActivity{

	private PieChartView chart;
	private PieChartData data;

	/**
	 * Display flags set by the menu handlers; most of them are read by generateData on each
	 * rebuild.
	 */
	private boolean hasLabels = false;
	private boolean hasLabelsOutside = false;
	private boolean hasCenterCircle = true;
	private boolean hasCenterText1 = true;
	private boolean hasCenterText2 = true;
	private boolean isExploaded = false;
	private boolean hasArcSeparated = false;
	private boolean hasLabelForSelected = false;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Arcs handed to the chart, in button order: indices 0 to 4 hold the five category slices, and
	 * index 5 holds the placeholder arc only while the shown total is zero. The click handlers and
	 * remove(5) rely on this layout.
	 */
	List<ArcValue> values = new ArrayList<ArcValue>();
	/**
	 * Net total of the visible categories: money1 - money2 + money3 + money4 + money5, so
	 * borrowing counts against the user; the slice buttons subtract or add amounts as slices are
	 * hidden or shown.
	 */
	private double totel = 0;
	/**
	 * Category amounts, each rounded to two decimals: due-in capital plus due-in income,
	 * borrowing, usable money, frozen money, and slb_money.
	 */
	private double money1 = 0;
	private double money2 = 0;
	private double money3 = 0;
	private double money4 = 0;
	private double money5 = 0;
	private int pageNum = 1;
	/**
	 * Arcs from the last load, kept so a slice button can put the same arc back after hiding it;
	 * arcValue6 is the zero-total placeholder.
	 */
	ArcValue arcValue1;
	ArcValue arcValue2;
	ArcValue arcValue3;
	ArcValue arcValue4;
	ArcValue arcValue5;
	ArcValue arcValue6;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.activity_pie_chart);
		super.setTitleText("资产详细");
		dosth();
	}


	
	/**
	 * Each menu action flips one or more flags and rebuilds the chart. The center flags depend on
	 * each other: turning the circle off clears both texts, turning either text on forces the
	 * circle, and text2 also forces text1. Unhandled items animate the chart and go to the base
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean change = true;
		int id = item.getItemId();

		if (id == R.id.action_reset) {
			reset();
			generateData();
		} else if (id == R.id.action_explode) {
			explodeChart();
		} else if (id == R.id.action_single_arc_separation) {
			separateSingleArc();
		} else if (id == R.id.action_center_circle) {
			hasCenterCircle = !hasCenterCircle;
			if (!hasCenterCircle) {
				hasCenterText1 = false;
				hasCenterText2 = false;
			}
			generateData();
		} else if (id == R.id.action_center_text1) {
			hasCenterText1 = !hasCenterText1;
			if (hasCenterText1) {
				hasCenterCircle = true;
			}
			// text2 is cleared whichever way text1 is toggled, so it must be turned on again
			// afterwards.
			hasCenterText2 = false;
			generateData();
		} else if (id == R.id.action_center_text2) {
			hasCenterText2 = !hasCenterText2;
			if (hasCenterText2) {
				hasCenterText1 = true;
				hasCenterCircle = true;
			}
			generateData();
		} else if (id == R.id.action_toggle_labels) {
			toggleLabels();
		} else if (id == R.id.action_toggle_labels_outside) {
			toggleLabelsOutside();
		} else if (id == R.id.action_animate) {
			// prepareDataAnimation reads data, which only generateData sets, so this needs a
			// completed load first.
			prepareDataAnimation();
			chart.startDataAnimation();
		} else if (id == R.id.action_toggle_selection_mode) {
			toggleLabelForSelected();
		} else {
			chart.startDataAnimation();
			change = super.onOptionsItemSelected(item);
		}
		return change;
	}

	/**
	 * Clears every flag, including the center circle and both texts, and restores the full fill
	 * ratio; the caller rebuilds with generateData afterwards.
	 */
	private void reset() {
		chart.setCircleFillRatio(1.0f);
		hasLabels = false;
		hasLabelsOutside = false;
		hasCenterCircle = false;
		hasCenterText1 = false;
		hasCenterText2 = false;
		isExploaded = false;
		hasArcSeparated = false;
		hasLabelForSelected = false;
	}

	/**
	 * Builds new chart data from the shared values list on each call, so a change to values or to
	 * the flags shows only after this runs.
	 */
	private void generateData() {
		data = new PieChartData(values);
		data.setHasLabels(hasLabels);
		data.setHasLabelsOnlyForSelected(hasLabelForSelected);
		data.setHasLabelsOutside(hasLabelsOutside);
		data.setHasCenterCircle(hasCenterCircle);

		if (hasCenterText1) {
			data.setCenterText1("总资产(元)");

			// Get font size from dimens.xml and convert it to sp(library uses sp values).
			data.setCenterText1FontSize(Utils.px2sp(getResources().getDisplayMetrics().scaledDensity,
					(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
		}

		if (hasCenterText2) {
			// Locale.US fixes '.' as the separator. A tiny negative total such as -0.001 formats
			// as "-0.00", which is shown as 0.00.
			DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
			String endtotel = decimalFormat.format(totel);
			if(endtotel.equals("-0.00")){
				endtotel = "0.00";
			}
			data.setCenterText2(endtotel);

			// Get font size from dimens.xml and convert it to sp(library uses sp values).
			data.setCenterText2FontSize(Utils.px2sp(getResources().getDisplayMetrics().scaledDensity,
					(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
		}
		chart.setPieChartData(data);
		
		chart.setVisibility(1);
	}

	private void explodeChart() {
		isExploaded = !isExploaded;
		generateData();
	}

	private void separateSingleArc() {
		hasArcSeparated = !hasArcSeparated;
		if (hasArcSeparated) {
			isExploaded = false;
		}
		generateData();
	}

	/**
	 * Outside labels need labels on and selection-only labels off. The 0.7 ratio draws the pie
	 * smaller while they are shown, and 1.0 restores it. Turning outside labels off leaves
	 * hasLabels as it was.
	 */
	private void toggleLabelsOutside() {
		// has labels have to be true:P
		hasLabelsOutside = !hasLabelsOutside;
		if (hasLabelsOutside) {
			hasLabels = true;
			hasLabelForSelected = false;
			chart.setValueSelectionEnabled(hasLabelForSelected);
		}

		if (hasLabelsOutside) {
			chart.setCircleFillRatio(0.7f);
		} else {
			chart.setCircleFillRatio(1.0f);
		}

		generateData();
	}

	/**
	 * Turning labels on switches off selection-only labels and sets the fill ratio to match the
	 * outside setting; turning them off leaves the ratio untouched.
	 */
	private void toggleLabels() {
		hasLabels = !hasLabels;

		if (hasLabels) {
			hasLabelForSelected = false;
			chart.setValueSelectionEnabled(hasLabelForSelected);

			if (hasLabelsOutside) {
				chart.setCircleFillRatio(0.7f);
			} else {
				chart.setCircleFillRatio(1.0f);
			}
		}
		generateData();
	}

	/**
	 * Selection-only labels exclude the other label modes, so enabling them clears both;
	 * hasLabelsOutside is then false, so the check below always picks 1.0.
	 */
	private void toggleLabelForSelected() {
		hasLabelForSelected = !hasLabelForSelected;
		chart.setValueSelectionEnabled(hasLabelForSelected);
		if (hasLabelForSelected) {
			hasLabels = false;
			hasLabelsOutside = false;

			if (hasLabelsOutside) {
				chart.setCircleFillRatio(0.7f);
			} else {
				chart.setCircleFillRatio(1.0f);
			}
		}
		generateData();
	}

	/**
	 * Gives each arc a random target between 15 and 45 for chart.startDataAnimation to move
	 * towards.
	 */
	private void prepareDataAnimation() {
		for (ArcValue value : data.getValues()) {
			value.setTarget((float) Math.random() * 30 + 15);
		}
	}
	

	private class ValueTouchListener implements PieChartView.PieChartOnValueTouchListener {

		@Override
		public void onValueTouched(int selectedArc, ArcValue value) {
		}

		@Override
		public void onNothingTouched() {
		}

	}

	/**
	 * Order matters: the chart and the pull-to-refresh view must be bound before loadDataForServ's
	 * callback uses them, and checkTime runs first so a cooldown from an earlier refresh still
	 * applies.
	 */
	public void dosth() {
		chart = (PieChartView) findViewById(R.id.chart);
		chart.setOnValueTouchListener(new ValueTouchListener());
        Util.changeViewWithWindowHeight(getAct(), 2.5, new int[]{R.id.chart});
		loadHeadFooterListener();
		checkTime();
		loadDataForServ();
	}
	
	
	/**
	 * Fetches the user's account figures behind a loading dialog. The callback derives the five
	 * amounts, fills the list texts and percentages, rebuilds values and the chart, and rebinds
	 * the five slice buttons. A null body shows a network-failure toast; a non-zero response_code
	 * shows the decoded response_desc.
	 */
	public void loadDataForServ() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_INFO);
		aq.progress(new LoadingDialog(this)).ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object == null) {
					Toast.makeText(getAct(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					JSONObject json = new JSONObject(object);
					String code = JSONUtil.getAttrFromJson(json, "response_code");
					String desc = JSONUtil.getAttrFromJson(json, "response_desc");
					desc = Util.decodeUnicode(desc);
					if (!code.equals("0")) {
						Toast.makeText(getAct(), desc, Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject result = json.getJSONObject("info");
					@SuppressWarnings("unused")
					String total_money_interest = JSONUtil.getAttrFromJson(result, "moneyinterest");
					@SuppressWarnings("unused")
					String total_money_ti = JSONUtil.getAttrFromJson(result, "total_invested");
					String total_money_billb = JSONUtil.getAttrFromJson(result, "duein_income");
					String total_money_billa = JSONUtil.getAttrFromJson(result, "duein_capital");
					String total_money_usable = JSONUtil.getAttrFromJson(result, "usable_money");
					String total_money_freeze = JSONUtil.getAttrFromJson(result, "freeze_money");
					@SuppressWarnings("unused")
					String total_money_flush = JSONUtil.getAttrFromJson(result, "flushMoneyTime");
					@SuppressWarnings("unused")
					String total_money_cash = JSONUtil.getAttrFromJson(result, "cash");
					String total_money_regular = JSONUtil.getAttrFromJson(result, "slb_money");
					String total_money_fee = JSONUtil.getAttrFromJson(result, "money");
					@SuppressWarnings("unused")
					String total_money_total = JSONUtil.getAttrFromJson(result, "total_money");
					@SuppressWarnings("unused")
					String total_money_loucoin = JSONUtil.getAttrFromJson(result, "coin");
					String total_money_borrowing = JSONUtil.getAttrFromJson(result, "borrowing");
					String total_money_rewards = JSONUtil.getAttrFromJson(result, "money_award");	
					
					// Each amount goes through getTotal, then is formatted to two decimals and
					// parsed back, which rounds it: "123.456" becomes 123.46. Locale.US keeps the
					// '.' that parseDouble expects.
					DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
					money1 = Double.parseDouble(decimalFormat.format(Double.parseDouble(getTotal(total_money_billa)))) + 
							Double.parseDouble(decimalFormat.format(Double.parseDouble(getTotal(total_money_billb))));
					money2 = Double.parseDouble(decimalFormat.format(Double.parseDouble(getTotal(total_money_borrowing))));
					money3 = Double.parseDouble(decimalFormat.format(Double.parseDouble(getTotal(total_money_usable))));
					money4 = Double.parseDouble(decimalFormat.format(Double.parseDouble(getTotal(total_money_freeze))));
					money5 = Double.parseDouble(decimalFormat.format(Double.parseDouble(getTotal(total_money_regular))));
					totel = money1 - money2 + money3 +money4 +money5;
					aq.id(R.id.money1).text(decimalFormat.format(money1) + "元");
					// Only positive amounts are recoloured; zero keeps whatever colour the view
					// already had.
					if(money1 > 0){
						aq.id(R.id.money1).textColor(Color.parseColor("#EF5E34"));
					}
					aq.id(R.id.money2).text(decimalFormat.format(money2) + "元");
					// Positive borrowing is shown with a minus sign in its own colour, e.g. 20
					// shows as -20.00元; the click handler reads that sign back later.
					if(money2 > 0){
						aq.id(R.id.money2).text("-" + decimalFormat.format(money2) + "元");
						aq.id(R.id.money2).textColor(Color.parseColor("#54D1F6"));
					}
					
					aq.id(R.id.money3).text(decimalFormat.format(money3) + "元");
					if(money3 > 0){
						aq.id(R.id.money3).textColor(Color.parseColor("#EF5E34"));
					}
					aq.id(R.id.money4).text(decimalFormat.format(money4) + "元");
					if(money4 > 0){
						aq.id(R.id.money4).textColor(Color.parseColor("#EF5E34"));
					}
					aq.id(R.id.money5).text(decimalFormat.format(money5) + "元");
					if(money5 > 0){
						aq.id(R.id.money5).textColor(Color.parseColor("#EF5E34"));
					}
					
					// Adding 2*money2 cancels the subtraction and gives the sum of all five
					// amounts, so the list percentages add up to about 100. With money1=100,
					// money2=20, money3=50, money4=0 and money5=30, totel is 160 and totelbf is
					// 200, so tv1 shows 50.00% and tv2 shows 10.00%.
					double totelbf = totel + 2*money2;
					// A zero sum would divide by zero, so the divisor falls back to 1. Each
					// label then shows its raw amount times 100.
					if(totelbf == 0){
						totelbf = 1;
					}
					aq.id(R.id.tv1).text(decimalFormat.format(((money1/totelbf)*100)) + "%");
					aq.id(R.id.tv2).text(decimalFormat.format(((money2/totelbf)*100)) + "%");
					aq.id(R.id.tv3).text(decimalFormat.format((money3/totelbf)*100) + "%");
					aq.id(R.id.tv4).text(decimalFormat.format((money4/totelbf)*100) + "%");
					aq.id(R.id.tv5).text(decimalFormat.format((money5/totelbf)*100) + "%");
					
					
					// Fees and rewards are shown as received, without rounding; only null or zero
					// values become 0.00.
					aq.id(R.id.tv6).text("累计费用：" + getTotal(total_money_fee)+"元");
					aq.id(R.id.tv7).text("奖励金额：" + getTotal(total_money_rewards)+"元");
					
					values.clear();
					
					// With a zero total the division is skipped and all five arcs get weight 0,
					// which leaves the placeholder below as the only arc with weight.
					if(totel != 0){
						 arcValue1 = new ArcValue((float) ((money1 / totel) * 100), Color.parseColor("#FFA71C"));
						 arcValue2 = new ArcValue((float) ((money2 / totel) * 100), Color.parseColor("#71DDFD"));
						 arcValue3 = new ArcValue((float) ((money3 / totel) * 100), Color.parseColor("#EC6138"));
						 arcValue4 = new ArcValue((float) ((money4 / totel) * 100), Color.parseColor("#D78CE6"));
						 arcValue5 = new ArcValue((float) ((money5 / totel) * 100), Color.parseColor("#E5E269"));
					}else{
						 arcValue1 = new ArcValue(0, Color.parseColor("#FFA71C"));
						 arcValue2 = new ArcValue(0, Color.parseColor("#71DDFD"));
						 arcValue3 = new ArcValue(0, Color.parseColor("#EC6138"));
						 arcValue4 = new ArcValue(0, Color.parseColor("#D78CE6"));
						 arcValue5 = new ArcValue(0, Color.parseColor("#E5E269"));
					}
					// Placeholder arc shown when the total is zero
					arcValue6 = new ArcValue(1, Color.parseColor("#21212f"));
					

					values.add(arcValue1);
					values.add(arcValue2);
					values.add(arcValue3);
					values.add(arcValue4);
					values.add(arcValue5);
					if(totel == 0){
						values.add(arcValue6);
					}
					
					generateData();
					
					
					// Binds btn1 to btn5 by resource name. Each listener captures its index num,
					// and the view tag "true" or "false" records whether that slice is shown.
					// Binding again on a later load replaces the earlier listener.
					for (int i = 1;i <= 5;i++) {
						@SuppressWarnings("deprecation")
						int btnid = getResources().getIdentifier("btn"+ i, "id", getPackageName());
						final int num = i;
						aq.id(btnid).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								@SuppressWarnings("deprecation")
								int iconid = getResources().getIdentifier("icon"+ num, "id", getPackageName());
								@SuppressWarnings("deprecation")
								int infoid = getResources().getIdentifier("info"+ num, "id", getPackageName());
								@SuppressWarnings("deprecation")
								int tvid = getResources().getIdentifier("tv"+ num, "id", getPackageName());
								@SuppressWarnings("deprecation")
								int moneyid = getResources().getIdentifier("money"+ num, "id", getPackageName());
								@SuppressWarnings("deprecation")
								int roundid = getResources().getIdentifier("grt_round_icon"+ num, "drawable", getPackageName());
								// The total before this click, rounded like the label, used to
								// detect when the total crosses to or from zero.
								double oldtotel;
								DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
								String etotel = decimalFormat.format(totel);
								if(etotel.equals("-0.00")){
									etotel = "0.00";
								}
								oldtotel = Double.parseDouble(etotel);
								Log.d("data", String.valueOf(oldtotel));
								
								// Hiding: the slice is swapped for a zero-weight arc at the same
								// index so that indices 0 to 4 keep their order, and its amount is
								// taken out of totel. Borrowing is added back because it was
								// subtracted.
								if(v.getTag().equals("true")){
									
									v.setTag("false");
									aq.id(iconid).image(R.drawable.grt_round_icon6);
									aq.id(infoid).textColor(Color.parseColor("#5B5B6A"));
									aq.id(moneyid).textColor(Color.parseColor("#5B5B6A"));
									aq.id(tvid).textColor(Color.parseColor("#5B5B6A"));
									values.remove(num-1);
									values.add(num-1, new ArcValue(0, Color.parseColor("#FFA71C")));
								
									if(num == 1){
										totel = totel - money1;
									}
									if(num == 2){
										totel = totel + money2;
									}
									if(num == 3){
										totel = totel - money3;
									}
									if(num == 4){
										totel = totel - money4;
									}
									if(num == 5){
										totel = totel - money5;
									}
									
									String endtotel = decimalFormat.format(totel);
									if(endtotel.equals("-0.00")){
										endtotel = "0.00";
									}
									// When hiding brings a non-zero total to zero, the placeholder
									// is appended at index 5. Example: if only money3=50 is still
									// shown, hiding btn3 takes totel from 50 to 0.
									if(endtotel.equals("0.00") && oldtotel != 0){
										values.add(arcValue6);
									}
									
								}else{
									
									// Showing: the arc saved at the last load goes back to its
									// index, and its amount returns to totel.
									values.remove(num-1);
									
									if(num == 1){
										values.add(num-1, arcValue1);
										totel = totel + money1;
									}
									if(num == 2){
										values.add(num-1, arcValue2);
										totel = totel - money2;
									}
									if(num == 3){
										values.add(num-1, arcValue3);
										totel = totel + money3;
									}
									if(num == 4){
										values.add(num-1, arcValue4);
										totel = totel + money4;
									}
									if(num == 5){
										values.add(num-1, arcValue5);
										totel = totel + money5;
									}
									
									
									String endtotel = decimalFormat.format(totel);
									if(endtotel.equals("-0.00")){
										endtotel = "0.00";
									}
									// Leaving zero drops the placeholder, which sits at index 5
									// whenever the old total was zero.
									if(!endtotel.equals("0.00") && oldtotel == 0){
										values.remove(5);
									}
								
									v.setTag("true");
									aq.id(iconid).image(roundid);
									aq.id(infoid).textColor(Color.parseColor("#B1B1C5"));
									aq.id(tvid).textColor(Color.parseColor("#6F6F81"));
									// The amount colour is worked out from the label text.
									// "-20.00元" splits to -20.00, which is not positive, so it
									// turns grey; its minus sign then turns it blue, as at load
									// time.
									if(Double.parseDouble(aq.id(moneyid).getText().toString().split("元")[0])> 0){
										aq.id(moneyid).textColor(Color.parseColor("#EF5E34"));
									}else{
										aq.id(moneyid).textColor(Color.parseColor("#6F6F81"));
									}
									if(aq.id(moneyid).getText().toString().indexOf("-") >-1){
										aq.id(moneyid).textColor(Color.parseColor("#54D1F6"));
									}
								}
								generateData();
							}
						});
						// A slice hidden before this reload is hidden again, so its tag, the total
						// and the arcs agree.
						if (aq.id(btnid).getTag().equals("false")) {
							aq.id(btnid).tag("true").getView().performClick();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Pulling down refreshes only while ischeck is true, that is, while no countdown runs.
	 * onRefreshComplete is called either way so that the pull indicator is released. Pulling up
	 * does nothing.
	 */
	public void loadHeadFooterListener() {
		mPullRefreshScrollView = (PullToRefreshScrollView) aq.id(R.id.pull_refresh_scrollview).getView();
		mPullRefreshScrollView.isbottom = false;
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(ischeck == true){
					loadDataForHF();
				}
				mPullRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

		});
	}
	
	
	
	/**
	 * Starts the 60-second cooldown and stores the current time on the member before the request,
	 * so checkTime can resume the countdown when the screen is opened again. The USER_INFO_RE
	 * reply is checked only for response_code; on success the screen reloads through
	 * loadDataForServ. The success toast appears before that check.
	 */
	public void loadDataForHF() {
		// Each refresh starts a full countdown; the last one left secand at 0.
		secand = 60;
		reSend();
        app.getMember().setLastretime(new Date().getTime());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_INFO_RE);
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object == null) {
					Toast.makeText(getAct(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					Toast.makeText(getAct(), "刷新成功", Toast.LENGTH_SHORT).show();
					JSONObject json = new JSONObject(object);
					String code = JSONUtil.getAttrFromJson(json, "response_code");
					String desc = JSONUtil.getAttrFromJson(json, "response_desc");
					desc = Util.decodeUnicode(desc);
					if (!code.equals("0")) {
						Toast.makeText(getAct(), desc, Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject result = json.getJSONObject("info");
					String total_money_interest = JSONUtil.getAttrFromJson(result, "moneyinterest");
					String total_money_ti = JSONUtil.getAttrFromJson(result, "total_invested");
					String total_money_billb = JSONUtil.getAttrFromJson(result, "duein_income");
					String total_money_billa = JSONUtil.getAttrFromJson(result, "duein_capital");
					String total_money_usable = JSONUtil.getAttrFromJson(result, "usable_money");
					String total_money_freeze = JSONUtil.getAttrFromJson(result, "freeze_money");
					String total_money_flush = JSONUtil.getAttrFromJson(result, "flushMoneyTime");
					String total_money_cash = JSONUtil.getAttrFromJson(result, "cash");
					String total_money_regular = JSONUtil.getAttrFromJson(result, "slb_money");
					String total_money_fee = JSONUtil.getAttrFromJson(result, "money");
					String total_money_total = JSONUtil.getAttrFromJson(result, "total_money");
					String total_money_loucoin = JSONUtil.getAttrFromJson(result, "coin");
					loadDataForServ();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Seconds left in the cooldown. loadDataForHF and checkTime set it, only the handler
	 * decrements it on the UI thread, and reSend's background loop reads it.
	 */
	int secand = 60;
	// Ticks the refresh countdown once per second
	public void reSend() {
		// The loop only posts ticks and leaves the decrement to the handler, so views change only
		// on the UI thread. It ends once the handler has counted secand down to zero.
		new Thread(new Runnable() {
			public void run() {
				while (secand > 0) {
					try {
						hl.sendEmptyMessage(1);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}
		}).start();
	}
	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to the
	 * main looper and handleMessage may touch views.
	 */
	handler hl = new handler();
	
	class handler extends Handler {

		public handler(Looper L) {
			super(L);
		}

		public handler() {
			super();

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is a tick. At zero the countdown text is hidden, the pull hint is shown
			// and refresh is allowed again; otherwise refresh stays blocked and the text shows the
			// seconds left.
			switch (msg.what) {
			case 1:
				aq.id(R.id.sumbit).getTextView();
				secand--;
				if(secand == 0){
					aq.id(R.id.sumbit).gone();
					ischeck = true;
					aq.id(R.id.pull).visible();
				}
				else{
					ischeck = false;
					aq.id(R.id.sumbit).visible();
					aq.id(R.id.sumbit).text(secand + "秒后可重新刷新");
					aq.id(R.id.pull).gone();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Normalises an amount string: null, the text "null" or "0" become "0.00", and anything else
	 * is returned unchanged. A non-numeric value therefore reaches Double.parseDouble and throws
	 * NumberFormatException, which the JSONException handler does not catch.
	 */
	public String getTotal(String num){
		if(num == null || num.equals("null") || num.equals("0")){
			return "0.00";
		}else{
			return num;
		}
	}
	
	private boolean ischeck = true;
	/**
	 * Resumes a cooldown left by an earlier refresh: if at most 60000 ms have passed, refresh is
	 * blocked for the remaining seconds. The cast applies before the division, so 25400 ms elapsed
	 * gives 25400/1000 = 25 and secand becomes 35.
	 */
	public void checkTime(){
		long sactime = new Date().getTime() - app.getMember().getLastretime();
		if(sactime <= 60000){
			ischeck = false;
			secand = 60 - (int)sactime/1000;
			reSend();
		}
	}
}
