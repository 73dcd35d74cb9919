/*
 * Confirms an investment or a reservation for one borrow item. It reads the item's details from
 * the launching intent, shows them, and lets the user set an amount, either typed into the amount
 * field or stepped with the plus and reduce buttons. The "type" extra selects reservation mode,
 * which submits through order(), and any other value submits through pay(). One shared click
 * listener serves every button, and the amount travels between the field, its text watcher and the
 * listener as text in the view. Both requests send the user id, borrow id and amount, then react
 * to the server's JSON reply with a toast or a dialog.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActProPay extends BaseHatActivity {

	/**
	 * Read once in dosth and reused by both requests and by the web fallback URL built in pay().
	 */
	String borrow_id;
	/**
	 * Last amount parsed by the click listener or pay(), starting at 100; the web fallback URL in
	 * pay() reads it. The text watcher parses into its own local of the same name, so it never
	 * changes this field.
	 */
	private double amount=100;
	/**
	 * Compared with the "type" extra at setup and again on each submit; any other value, including
	 * a missing one, takes the pay path.
	 */
	private static final String TYPE_ORDER = "0";
	private static final String TYPE_PAY= "1";
	private static final String TYPE_OVER= "2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadMainUI must run before dosth, because dosth looks up views in that layout.
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_pro_pay);
		setTitleText("投标确认");
		dosth();
	}

	/**
	 * Requires the intent to carry extras, since getExtras() returns null otherwise and every line
	 * here dereferences it.
	 */
	public void dosth() {

		borrow_id = getIntent().getExtras().getString("borrow_id");
		String borrow_name = getIntent().getExtras().getString("borrow_name");
		String borrow_rate = getIntent().getExtras().getString("borrow_rate");
		String borrow_duration = getIntent().getExtras().getString(
				"borrow_duration");
		String borrow_money = getIntent().getExtras().getString("borrow_money");
		String assure_type = getIntent().getExtras().getString("assure_type");
		String repay_type = getIntent().getExtras().getString("repay_type");
		String borrow_fulltime = getIntent().getExtras().getString("borrow_fulltime");
		String interest_ = getIntent().getExtras().getString("interest_");

		aq.id(R.id.title).text(borrow_name);
		aq.id(R.id.tv2).text(borrow_rate + "%");
		aq.id(R.id.tv1).text(borrow_duration);
		String borrowtype = getIntent().getExtras().getString("borrow_type");

		// Only borrow_type values "1" to "4" swap the icon; any other value leaves the layout's
		// own image.
		if ("1".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
		} else if ("2".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
		} else if ("3".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon3);
		} else if ("4".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
		}
		// Reservation mode shows the order section and relabels submit; pay mode shows the
		// full-time and interest values instead.
		if(TYPE_ORDER.equals(getIntent().getExtras().getString("type"))){
			//预约
			setTitleText("预约确认");
			aq.id(R.id.llorder).visible();
			aq.id(R.id.sumbit).text("确认预约");
		}else{
			aq.id(R.id.llpay).visible();
			aq.id(R.id.tv9).text(borrow_fulltime);
			aq.id(R.id.tv10).text(interest_);
		}
		// Submit is clickable from the start; the check case in the listener later removes or
		// restores this handler.
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.explain).clicked(listener);
		aq.id(R.id.plus).clicked(listener);
		aq.id(R.id.check).clicked(listener);
		final EditText ed=(EditText) findViewById(R.id.amount);
		
		ed.addTextChangedListener(new TextWatcher() {  
			  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            	
            }  
  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                  
            }  
  
            @Override  
            public void afterTextChanged(Editable s) {  
            	// Blanking the field writes "0" back, so the parse on the next pass sees a number.
            	// Text that is not yet a number, such as "." or "-", leaves the buttons as they are.
            	if(aq.id(R.id.amount).getText().toString().equals("")){
            		aq.id(R.id.amount).text("0");
                }
            	// Local variable that shadows the field, so typing alone never updates the field.
            	double amount;
            	try {
            		amount=Double.parseDouble(aq.id(R.id.amount).getText().toString());
            	} catch (NumberFormatException e) {
            		return;
            	}
            	// Writing "0" from inside afterTextChanged runs this watcher again with "0", which
            	// parses and then disables reduce.
            	if(amount<0){
            		aq.id(R.id.amount).text("0");
                }
            	// Reduce is enabled only above 200. For example, 250 enables it and one press
            	// gives 150, while at 200 or below it is disabled.
            	if(amount>200){
            		aq.id(R.id.reduce).image(R.drawable.btn_pro_reduce);
                    aq.id(R.id.reduce).clicked(listener);
            	}else{
            		 aq.id(R.id.reduce).clicked(null);
                     aq.id(R.id.reduce).image(R.drawable.grt_pro_reduce_un);
            	}
            }  
        });  
		
		
	}

	/**
	 * Sends the field's raw text as bespokeMoney. If the request fails and object is null, nothing
	 * is shown. A "response" value of "0" means success.
	 */
	public void order() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("borrowId", borrow_id);
		map.put("bespokeMoney", aq.id(R.id.amount).getText().toString());
		String url = HttpUtils.getUrl(map, Const.PRO_ORDER_SUMBIT);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {
						if (object != null) {
							Log.d("data", "object:" + object);
							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,
										"response");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);
								if (!code.equals("0")) {
									showToast(desc);
								} else {
									// Both dialog buttons close this screen; only the second also
									// resets Const.pageProInfo to 0.
									final InfoDialog info=new InfoDialog(getAct(), "请在 账户中心-预约进度 时刻关心预约进度哦!", false);
									info.setText2("确认");
									info.setOnlistener1(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											info.dismiss();
											ActProPay.this.finish();
										}
									});
									info.setOnlistener2(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Const.pageProInfo=0;
											info.dismiss();
											ActProPay.this.finish();
										}
									});
									info.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	public void pay() {
		// Parsed without a guard, which holds only because submit calls pay() after the listener
		// has parsed at least 100.
		amount=Double.parseDouble(aq.id(R.id.amount).getText().toString());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("borrowId", borrow_id);
		map.put("borrowMoney", amount);
		
		String url = HttpUtils.getUrl(map, Const.PRO_PAY_SUMBIT);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {
						if (object != null) {
							try {
								JSONObject json = new JSONObject(object);
								// A code of "0" produces no UI here. "2" offers recharging, "9"
								// offers opening the payment account, and any other code shows the
								// server's description.
								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,"response_desc");
								desc = Util.decodeUnicode(desc);
								if (!code.equals("0")) {
									if(code.equals("2")){
										final InfoDialog info=new InfoDialog(getAct(),"余额不足请先充值" ,true);
										info.setText2("去充值");
										info.setOnlistener1(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												info.dismiss();
											}
										});
										info.setOnlistener2(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												//跳到充值
												skipPage(ActUserRecharge.class);
												info.dismiss();
											}
										});
										info.show();
									}else if(code.equals("9")){
										final InfoDialog info=new InfoDialog(getAct(),
												"尚未开通汇付天下账号" ,true);
										info.setText2("去开通");
										info.setOnlistener1(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												info.dismiss();
											}
										});
										info.setOnlistener2(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												//打开汇付开通页面
												Bundle bundle = new Bundle();
												bundle.putString("title","开通汇付天下");
												bundle.putString("url",Const.USER_OPEN + "?ucode="+app.getMember().getUserid());
												skipPage(ActHFWeb.class, bundle);
												info.dismiss();
											}
										});
										info.show();
									}else{
										showToast(desc);
									}
								} 
							} catch (JSONException e) {
								// When the reply can't be read as JSON, the same endpoint is
								// opened in ActHFWeb with its parameters as a query string and
								// this screen closes. String concatenation renders an amount of
								// 150 as "150.0".
								Bundle bundle = new Bundle();
								bundle.putString("title", "立即投标");
								bundle.putString("url", Const.PRO_PAY_SUMBIT
										+ "?ucode=" + app.getMember().getUserid() + "&borrowId=" + borrow_id + "&borrowMoney=" + amount);
								skipPage(ActHFWeb.class, bundle);
								ActProPay.this.finish();
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Shared by submit, explain, plus, reduce and check, and re-attached to reduce and submit when
	 * they are enabled.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click parses the field first; text that is not a number, such as "." or "-",
			// counts as 0.
			try {
				amount=Double.parseDouble(aq.id(R.id.amount).getText().toString());
			} catch (NumberFormatException e) {
				amount=0;
			}
			switch (v.getId()) {
			case R.id.sumbit:
				// Text that failed to parse counts as 0 here, so it is refused with the same
				// message as an amount below 100.
				if(amount<100){
					showToast("请填写金额至少100元");
				}else{
					// The mode is read from the intent again at click time instead of being
					// stored.
					if(TYPE_ORDER.equals(getIntent().getExtras().getString("type"))){
						//预约
						order();
					}else{
						pay();	
					}	
				}
				break;
			case R.id.plus:
				// Setting the text fires the watcher, which may disable reduce; the two lines
				// after it then enable reduce again. Starting at 100, one press gives "200.00"
				// with reduce enabled.
				amount+=100;
				DecimalFormat myformat = new DecimalFormat("#.00");
				String amounts = myformat.format(amount);
				aq.id(R.id.amount).text(amounts);	
				aq.id(R.id.reduce).image(R.drawable.btn_pro_reduce);
				aq.id(R.id.reduce).clicked(listener);
				break;
			case R.id.reduce:
				// Continuing from "200.00" reached by plus, one press gives 100, and the equality
				// check disables reduce. From 300 it gives 200, and the watcher has already
				// disabled reduce.
				amount-=100;
				DecimalFormat myformats = new DecimalFormat("#.00");
				String amounts2= myformats.format(amount);
				aq.id(R.id.amount).text(amounts2);
				if(amount==100){
					aq.id(R.id.reduce).clicked(null);
					aq.id(R.id.reduce).image(R.drawable.grt_pro_reduce_un);
				}
				break;
			case R.id.check:
				// Passing this re-attaches the shared listener to submit; unticking removes it, so
				// submit does nothing.
				if(aq.id(R.id.check).isChecked()){
					aq.id(R.id.sumbit).background(R.drawable.btn_click_sumbit);
					aq.id(R.id.sumbit).clicked(this);
				}else{
					aq.id(R.id.sumbit).background(R.drawable.btn_un);
					aq.id(R.id.sumbit).clicked(null);
				}
				break;
			case R.id.explain:
				// Opens a rules page bundled in the app's assets, which needs no network.
				Bundle bundle = new Bundle();
				bundle.putString("title", "恒星贷预约规则");
				bundle.putString("url", "file:///android_asset/yuyue_rule.html");
				skipPage(ActWeb.class, bundle);
			}
		}
	};
}
