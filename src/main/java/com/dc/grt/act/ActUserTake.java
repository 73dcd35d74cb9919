/*
 * Withdrawal screen. It shows the bound bank card loaded from the server and takes an amount
 * capped by the balance passed in the money extra. A valid amount is handed to the web activity at
 * the withdraw endpoint, and this screen then closes. The title-bar text and the lltext row both
 * open the fee page from a local asset. Tapping the bank info asks for confirmation before opening
 * the card-binding web page for this user.
 */
package com.dc.grt.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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

public class ActUserTake extends BaseHatActivity {
	/**
	 * Available balance parsed from the money extra in dosth; every amount check compares against
	 * it.
	 */
	private double moneymax;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_take);
		setTitleText("提现");
		aq.id(R.id.topRightTv).text("提现费用");
		aq.id(R.id.topRightTv).visible();
		aq.id(R.id.lltext).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bu = new Bundle();
				bu.putString("title", "提现费用");
				bu.putString("url", "file:///android_asset/grt_take.html");
				skipPage(ActUserTakeCont.class, bu);
			}
		});
		aq.id(R.id.topRightll).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bu = new Bundle();
				bu.putString("title", "提现费用");
				bu.putString("url", "file:///android_asset/grt_take.html");
				skipPage(ActUserTakeCont.class, bu);
			}
		});
		aq.id(R.id.bankinfo).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bundle bu = new Bundle();
				// Declared final so both button handlers below can dismiss the dialog they belong
				// to.
				final InfoDialog infob = new InfoDialog(getAct(), "是需要重新绑定银行卡吗？", true);
				infob.setText1("确定");
				infob.setText2("取消");
				infob.setColor1(R.color.text6);
				infob.setColor2(R.color.text6);
				infob.setOnlistener1(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						infob.dismiss();
						bu.putString("title", "绑定银行卡");
						bu.putString("url", Const.USER_BIND_CARD + "?ucode="
								+ app.getMember().getUserid());
						skipPage(ActHFWeb.class, bu);
					}
				});
				infob.setOnlistener2(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						infob.dismiss();
					}
				});
				infob.show();
			}
		});
		dosth();
	}

	public void dosth() {
		loadData();
		// Parsed before any click can be handled. For example, an extra of "1234.5" puts 1234.50
		// in the hint.
		moneymax = Double
				.parseDouble(getIntent().getExtras().getString("money"));
		aq.id(R.id.money)
				.getEditText()
				.setHint(
						"最高提现金额"
								+ new DecimalFormat("#0.00").format(moneymax)
								+ "元");
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.info2).text("提示：\n        银行账户需与实名认证身份一致，新增提现银行账户需通过短信验证后才能用于提现。");
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				String money = aq.id(R.id.money).getText().toString();
				// A lone dot and an empty field are rejected first because Double.parseDouble
				// would throw on either. Amounts below 1 or above moneymax are refused next.
				if (money.equals(".")) {
					showToast("金额格式有误");
				}else if (money.length() == 0) {
					showToast("请填写您要提现的金额");
				} else if (Double.parseDouble(money) < 1) {
					showToast("请填写金额至少1元");
				} else if (Double.parseDouble(money) > moneymax) {
					showToast("对不起！输入的金额大于您的可用的余额！");
				} else {
					// The URL gets the amount fixed to two decimals, so "5" becomes 5.00, while
					// the bundle keeps the text as typed. finish() follows so that pressing back
					// does not return to this form.
					String twoDecimals = new DecimalFormat("#0.00").format(Double.parseDouble(money));
					Bundle bu = new Bundle();
					bu.putString("title", "提现");
					bu.putString("money", money);
					bu.putString("url", Const.USER_TAKE+"?ucode="+ app.getMember().getUserid()+"&money="+twoDecimals);
					skipPage(ActHFWeb.class, bu);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	public void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(params, Const.BANK_INFO);
		Log.d("data", url);
		// A null response is ignored silently here. On response_code 0, the info object fills the
		// bank name, card number and card image; AQuery caches the image on file but not in
		// memory.
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object != null) {
							Log.d("data", "object:" + object);
							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);
								if (!code.equals("0")) {
									showToast(desc);
								} else {
									JSONObject result = json
											.getJSONObject("info");
									aq.id(R.id.name).text(
											JSONUtil.getAttrFromJson(result,
													"bankname"));
									aq.id(R.id.number).text(
											JSONUtil.getAttrFromJson(result,
													"cardnumber"));
									aq.id(R.id.img).image(
											JSONUtil.getAttrFromJson(result,
													"imgurl"), false, true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
