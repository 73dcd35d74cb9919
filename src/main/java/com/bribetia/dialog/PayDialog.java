/*
 * Shows a bottom-anchored dialog for investing in, or reserving, a loan item; its fields are
 * filled from a Bundle of strings and it sends the chosen amount to the server. The constructor
 * inflates the layout and calls init. Init reads the bundle into fields (borrow_id, usr_cust_id,
 * the minimum and maximum amounts) and wires every button to one shared listener. onCreate then
 * puts the inflated view into the window. The listener reads the amount field into `amount` before
 * each action, so plus, reduce, submit and the server calls all work from the text on screen. The
 * server replies with JSON in which code "0" means success; other codes show their description in
 * the info row.
 */
package com.bribetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActUserRecharge;
import com.dc.grt.act.ActWeb;
import com.dc.grt.entity.Member;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Each value is compared with the bundle's "type" string. TYPE_ORDER selects the reservation
	 * layout and makes submit call order() instead of pay().
	 */
	private static final String TYPE_ORDER = "0";
	private static final String TYPE_PAY = "1";
	private static final String TYPE_OVER = "2";

	/**
	 * Default lower bound, used when the bundle's min_money is an empty string. Submit and reduce
	 * both refuse amounts below it.
	 */
	private double min_money = 100;
	/**
	 * Upper bound taken from the bundle. It stays 0 when max_money is empty, and the plus branch
	 * treats 0 as "no limit".
	 */
	private double max_money;
	private Bundle bundle;

	private LinearLayout dlg;
	private LinearLayout layout;
	private AQuery aq;
	private Activity act;

	private Member member;

	/**
	 * Working amount. It is refreshed from the amount field at the start of every click, and again
	 * inside pay and allin.
	 */
	private double amount = 100;

	String url;

	String borrow_id;

	String usr_cust_id;

	/**
	 * The context must be an Activity, since it is cast here. The layout is inflated in the
	 * constructor so that init can fill it before onCreate places it in the window.
	 */
	public PayDialog(Context context, Bundle bundle, Member member) {
		super(context, R.style.loading_dialog);
		act = (Activity) context;
		this.bundle = bundle;
		this.member = member;
		dlg = (LinearLayout) act.getLayoutInflater().inflate(
				R.layout.dlg_pay, null);

		layout = (LinearLayout) dlg.findViewById(R.id.cont);
		aq = new AQuery(layout);
		// Stretches the content row to the full width of the default display.
		layout.getLayoutParams().width = act.getWindowManager().getDefaultDisplay().getWidth();
		// requestWindowFeature has to be called before any content is set, and here the content is
		// only set later, in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();

	}

	public void init() {
		dosth();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		Window w = getWindow();
		w.setContentView(dlg);
		w.setGravity(Gravity.BOTTOM);
		w.setWindowAnimations(R.style.mystyle);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View arg0) {
		dismiss();
	}

	public void setText(String str) {
		aq.id(R.id.info).text(str);
	}

	/**
	 * The bundle must carry max_money and min_money as strings; an empty string keeps the field's
	 * current value. For example, a min_money of "500" makes 500 the floor for submit and reduce.
	 */
	public void dosth() {

		borrow_id = bundle.getString("borrow_id");
		String borrow_name = bundle.getString("borrow_name");
		String borrow_rate = bundle.getString("borrow_rate");
		String borrow_duration = bundle.getString("borrow_duration");

		String need = bundle.getString("need");
		String usable_money = bundle.getString("usable_money");
		if (!bundle.getString("max_money").equals("")) {
			max_money = Double.parseDouble(bundle.getString("max_money"));
		}
		if (!bundle.getString("min_money").equals("")) {
			min_money = Double.parseDouble(bundle.getString("min_money"));
		}
		// Shows the minimum as the starting amount. A double concatenated with "" keeps one
		// decimal, so 100 appears as "100.0".
		aq.id(R.id.amount).text(min_money + "");

		// A missing usable_money is shown as "0.00".
		if (usable_money == null) {
			usable_money = "0.00";
		}

		usr_cust_id = bundle.getString("usr_cust_id");
		aq.id(R.id.title).text(borrow_name);
		aq.id(R.id.tv2).text(borrow_rate + "%");
		aq.id(R.id.tv1).text(borrow_duration);
		aq.id(R.id.tv3).text(usable_money + "元");

		String borrowtype = bundle.getString("borrow_type");
		// Picks an icon for borrow types "1" to "4". Any other value leaves the layout's own image
		// in place.
		if ("1".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon1);
		} else if ("2".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon2);
		} else if ("3".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon3);
		} else if ("4".equals(borrowtype)) {
			aq.id(R.id.icon).image(R.drawable.grt_pro_icon4);
		}

		// Reservation mode hides the price row and the all-in button and relabels submit. Any
		// other type shows the pay row together with the needed amount.
		if (TYPE_ORDER.equals(bundle.getString("type"))) {
			aq.id(R.id.llprice).gone();
			aq.id(R.id.llorder).visible();
			aq.id(R.id.allin).gone();
			aq.id(R.id.sumbit).text("立即预约");
		} else {
			aq.id(R.id.llpay).visible();
			aq.id(R.id.need).text(need + "元");
		}

		// All of these views share one listener, which branches on the clicked view's id.
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.allin).clicked(listener);
		aq.id(R.id.recharge).clicked(listener);
		aq.id(R.id.close).clicked(listener);
		aq.id(R.id.explain).clicked(listener);
		aq.id(R.id.plus).clicked(listener);
		aq.id(R.id.reduce).clicked(listener);
		aq.id(R.id.check).clicked(listener);

		EditText ed = (EditText) dlg.findViewById(R.id.amount);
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
				// Empty, "." and "-" cannot be parsed as a double, so they are replaced with "0"
				// before the parse below. Setting the text here fires this watcher again, which
				// then sees "0" and leaves it unchanged.
				String typed = aq.id(R.id.amount).getText().toString();
				if (typed.equals("") || typed.equals(".") || typed.equals("-")) {
					aq.id(R.id.amount).text("0");
				}

				// Negative amounts are reset to 0.
				if (Double.parseDouble(aq.id(R.id.amount).getText().toString()) < 0) {
					aq.id(R.id.amount).text("0");
				}
				aq.id(R.id.reduce).clicked(listener);
			}
		});
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Every branch works from the field's current text, so this parse runs first on each
			// click.
			amount = Double.parseDouble(aq.id(R.id.amount).getText().toString());
			switch (arg0.getId()) {
			case R.id.allin:
				allin();
				break;

			case R.id.recharge:
				Const.isshow = true;
				dismiss();
				// If the account id is anything other than the text "null", the recharge screen
				// opens. A null id instead shows a prompt whose second button opens the
				// account-opening page for this member's user id.
				if (usr_cust_id != null) {
					if (!usr_cust_id.equals("null")) {
						skipPage(ActUserRecharge.class);
					}
				} else {
					final InfoDialog info = new InfoDialog(act, "尚未开通汇付天下账号",
							true);
					info.setText2("去开通");
					info.setOnlistener1(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							info.dismiss();
						}
					});
					info.setOnlistener2(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Bundle bundle = new Bundle();
							bundle.putString("title", "开通汇付天下");
							bundle.putString("url",
									Const.USER_OPEN + "?ucode="
											+ member.getUserid());
							skipPage(ActHFWeb.class, bundle);
							info.dismiss();
						}
					});

					info.show();
				}

				break;
			case R.id.sumbit:
				// Amounts below min_money are rejected with a message. Otherwise a type of "0"
				// makes a reservation, and any other type pays.
				if (amount < min_money) {
					aq.id(R.id.info).text("最小投资金额为" + min_money + "元");
					aq.id(R.id.llinfo).visible();
				} else {
					if (TYPE_ORDER.equals(bundle.getString("type"))) {
						order();
					} else {
						pay();
					}

				}
				break;
			case R.id.close:
				dismiss();
				break;
			case R.id.explain:
				// Opens the reservation rules, a bundled HTML asset, in the web screen.
				Bundle bundle = new Bundle();
				bundle.putString("title", "国融通预约规则");
				bundle.putString("url", "file:///android_asset/yuyue_rule.html");
				skipPage(ActWeb.class, bundle);
				break;
			case R.id.plus:
				// Steps up by 100, unless that passes a non-zero maximum. "#.00" always gives two
				// decimals, so 250 becomes "350.00".
				if (amount + 100 > max_money && max_money != 0) {
					aq.id(R.id.info).text("最大投资金额为" + max_money + "元");
					aq.id(R.id.llinfo).visible();
				} else {
					amount = amount + 100;
					java.text.DecimalFormat df = new java.text.DecimalFormat(
							"#.00");
					String amounts = df.format(amount);
					aq.id(R.id.amount).text(amounts);
					aq.id(R.id.reduce).clicked(listener);
				}
				break;

			case R.id.reduce:
				// An amount at or below the minimum is refused. With a minimum of 100, an amount
				// of 300 becomes "200.00", while 100 shows the minimum message instead.
				if (amount <= min_money) {
					aq.id(R.id.info).text("最小投资金额为" + min_money + "元");
					aq.id(R.id.llinfo).visible();
				} else {
					amount = amount - 100;
					java.text.DecimalFormat df = new java.text.DecimalFormat(
							"#.00");
					String amounts = df.format(amount);

					aq.id(R.id.amount).text(amounts);
				}
				break;	

			// The checkbox decides whether submit is active. Checked gives submit the active
			// background and the shared listener; unchecked gives it the inactive background and
			// clears its click handler.
			case R.id.check:
				if (aq.id(R.id.check).isChecked()) {
					aq.id(R.id.sumbit).background(R.drawable.btn_click_sumbit);
					// Here `this` is the anonymous listener, not the dialog.
					aq.id(R.id.sumbit).clicked(this);
				} else {
					aq.id(R.id.sumbit).background(R.drawable.btn_un);
					aq.id(R.id.sumbit).clicked(null);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the user id, the loan id and the field's raw text as the reservation amount, showing a
	 * loading dialog meanwhile. The result code is read from the "response" key, whereas pay and
	 * allin read "response_code". On "0" it closes this dialog and shows a success dialog. A null
	 * reply does nothing.
	 */
	public void order() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", member.getUserid());
		map.put("borrowId", borrow_id);
		map.put("bespokeMoney", aq.id(R.id.amount).getText().toString());

		String url = HttpUtils.getUrl(map, Const.PRO_ORDER_SUMBIT);

		aq.progress(new LoadingDialog(act)).ajax(
				url,
				String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {

						if (object != null) {
							try {
								JSONObject json = new JSONObject(object);

								String code = JSONUtil.getAttrFromJson(json,
										"response");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								// The description arrives with unicode escapes, which are decoded
								// before it is shown.
								desc = Util.decodeUnicode(desc);
								if (!code.equals("0")) {
									aq.id(R.id.info).text(desc);
									aq.id(R.id.llinfo).visible();
								} else {
									aq.id(R.id.llinfo).invisible();
									dismiss();
									SuccessDialog info = new SuccessDialog(act,
											"预约成功", "(可以在我的-我的预约中查看进度)", false);
									info.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Code "2" offers a recharge, code "9" offers to open a payment account, any other non-zero
	 * code shows its description, and "0" only hides the info row.
	 */
	public void pay() {

		Const.isSend = true;

		amount = Double.parseDouble(aq.id(R.id.amount).getText().toString());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", member.getUserid());
		map.put("borrowId", borrow_id);
		// The amount is sent as a double, so 300 becomes 300.0 in the query.
		map.put("borrowMoney", amount);

		String url = HttpUtils.getUrl(map, Const.PRO_PAY_SUMBIT);
		Log.d("data", url);
		aq.progress(new LoadingDialog(act)).ajax(url, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {

						if (object != null) {
							try {
								JSONObject json = new JSONObject(object);

								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);
								if (!code.equals("0")) {
									if (code.equals("2")) {
										final InfoDialog info = new InfoDialog(
												act, "余额不足请先充值", true);
										info.setText2("去充值");
										info.setOnlistener1(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												info.dismiss();
											}
										});
										info.setOnlistener2(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												skipPage(ActUserRecharge.class);
												info.dismiss();
											}
										});
										info.show();
									} else if (code.equals("9")) {
										final InfoDialog info = new InfoDialog(
												act, "尚未开通汇付天下账号", true);
										info.setText2("去开通");
										info.setOnlistener1(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												info.dismiss();
											}
										});
										info.setOnlistener2(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Bundle bundle = new Bundle();
												bundle.putString("title",
														"开通汇付天下");
												bundle.putString(
														"url",
														Const.USER_OPEN
																+ "?ucode="
																+ member.getUserid());
												skipPage(ActHFWeb.class, bundle);
												info.dismiss();
											}
										});

										info.show();
									} else {
										aq.id(R.id.info).text(desc);
										aq.id(R.id.llinfo).visible();
									}
								} else {

									aq.id(R.id.llinfo).invisible();
								}
							} catch (JSONException e) {
								// a non-JSON reply means the payment continues on the web page
								Bundle bundle = new Bundle();
								bundle.putString("title", "立即投标");
								bundle.putString("amount", amount + "");
								// The web screen gets the same endpoint and the same three
								// parameters that pay sent, rebuilt here by string concatenation.
								bundle.putString(
										"url",
										Const.PRO_PAY_SUMBIT
												+ "?ucode="
												+ member.getUserid()
												+ "&borrowId="
												+ borrow_id
												+ "&borrowMoney="
												+ amount);
								Log.d("data",
										Const.PRO_PAY_SUMBIT
												+ "?ucode="
												+ member.getUserid()
												+ "&borrowId="
												+ borrow_id
												+ "&borrowMoney="
												+ amount);
								skipPage(ActHFWeb.class, bundle);
								dismiss();
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Sends the loan id under "id" rather than "borrowId". On "0", the "content" value becomes the
	 * new amount and is written into the field, which runs the text watcher.
	 */
	public void allin() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", member.getUserid());
		map.put("id", borrow_id);

		String url = HttpUtils.getUrl(map, Const.PRO_PAY_ALLIN);

		aq.progress(new LoadingDialog(act)).ajax(url, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {
						if (object != null) {

							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);
								if (!code.equals("0")) {
									aq.id(R.id.info).text(desc);
									aq.id(R.id.llinfo).visible();
								} else {
									aq.id(R.id.llinfo).invisible();
									String price = JSONUtil.getAttrFromJson(
											json, "content");
									amount = Double.parseDouble(price);
									aq.id(R.id.amount).text(price);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	protected void showToast(String msg) {
		Toast.makeText(aq.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both overloads build the Intent on the application context and start it from the hosting
	 * Activity. The second one copies the extras only when they are non-null.
	 */
	protected void skipPage(Class<? extends Activity> cls) {
		Intent intent = new Intent(act.getApplicationContext(), cls);
		act.startActivity(intent);
	}

	protected void skipPage(Class<? extends Activity> cls, Bundle extras) {
		Intent intent = new Intent(act.getApplicationContext(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		act.startActivity(intent);
	}

}
