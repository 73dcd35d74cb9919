/*
 * Recovers a forgotten password either by phone or by email, and the shared `choose` field (1 for
 * phone, 2 for email) decides which path the submit button follows. The phone path asks the server
 * for an SMS code, keeps the returned `user_pass` in `upsw` and starts a 60-second countdown.
 * Submitting then hands `psw`, `code` and `phone` to `ActUserForgetConfirm`. The email path checks
 * the address format and asks the server to mail a recovery link, then shows a dialog for status
 * "2" or "0". The countdown runs on a background thread that posts messages to `hl`, which
 * decrements `secand` on the main thread; the send time stored on the member lets `checkTime`
 * resume the countdown when the screen is opened again.
 */
package com.dc.grt.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.SystemWidgetUtil;
import com.bribetia.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserForget extends BaseHatActivity {
	/**
	 * Set by the tabs in initBtn and by the "手机找回" button of the no-account dialog; any other
	 * value makes submit do nothing.
	 */
	private int choose = 1;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				if (choose == 1) {
					// A length under 11 is reported first, so only input of 11 or more characters
					// reaches Util.isMobile.
					if (aq.id(R.id.phone).getText().toString().length() < 11) {
						showToast("请输入11位的电话号码");
					} else if (!Util.isMobile(aq.id(R.id.phone).getText().toString())) {
						showToast("请输入11位正确手机号码");
					} else if (aq.id(R.id.code).getText().toString().length() == 0) {
						showToast("验证码输入错误");
					} else {
						// The SMS code is not checked here; it travels to the confirm screen,
						// which sends it as vcode. upsw stays empty if no code request succeeded
						// while this screen was open.
						Bundle bundle = new Bundle();
						bundle.putString("psw", upsw);
						bundle.putString("code", aq.id(R.id.code).getText().toString());
						bundle.putString("phone", aq.id(R.id.phone).getText().toString());
						skipPage(ActUserForgetConfirm.class, bundle);
						// Closing this screen means Back from the confirm screen does not return
						// to it.
						finish();
					}
				} else if (choose == 2) {
					if (!checkEmail(aq.id(R.id.email).getText().toString())) {
						showToast("邮箱格式不正确");
					} else {
						uploadEmail();
					}
				}
				break;
			case R.id.send:
				sendCode();
				break;
			case R.id.call:
				call();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_forget);
		this.setTitleText("找回密码");
		dosth();
	}

	public void dosth() {
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.send).clicked(listener);
		aq.id(R.id.call).clicked(listener);
		checkTime();
		initBtn();
	}

	private String upsw = "";
	/**
	 * Seconds left before another code may be requested; only the handler decrements it, and the
	 * countdown thread stops once it reaches 0.
	 */
	int secand = 60;

	public void sendCode() {
		if (aq.id(R.id.phone).getText().toString().length() < 11) {
			showToast("请输入11位的电话号码");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user_phone", aq.id(R.id.phone).getText().toString());
			String url = HttpUtils.getUrl(map, Const.USER_FORGET_GET);
			// The time is recorded before the request, so even a failed request starts the
			// 60-second window that checkTime honours on the next visit.
			app.getMember().setLastsendtime(new Date().getTime());
			aq.progress(new LoadingDialog(getAct(), "正在发送")).ajax(url, map, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					if (object == null) {
						showToast("网络链接失败，请重新尝试");
					} else {
						try {
							JSONObject json = new JSONObject(object);
							String code = JSONUtil.getAttrFromJson(json, "response_code");
							String desc = JSONUtil.getAttrFromJson(json, "response_desc");
							desc = Util.decodeUnicode(desc);
							if (!code.equals("0")) {
								showToast(desc);
							} else {
								showToast("短信已发送");
								// The confirm screen compares the MD5 of the new password against
								// this value to reject reusing the old one.
								upsw = JSONUtil.getAttrFromJson(json, "user_pass");
								reSend();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/***
	 * 发送找回密码邮件
	 */
	public void uploadEmail() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", aq.id(R.id.email).getText().toString());
		String url = HttpUtils.getUrl(map, Const.USER_FORGET_EMAIL);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct(), "数据提交中")).ajax(url, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object == null) {
					showToast("网络链接失败，请重新尝试");
				} else {
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "status");
						String desc = JSONUtil.getAttrFromJson(json, "message");
						desc = Util.decodeUnicode(desc);
						if (code.equals("2")) {
							final InfoDialog info=new InfoDialog(getAct(), "该邮箱没有绑定帐号，您可以通过手机找回或者拨打客服电话。", true);
							info.setText1("手机找回");
							info.setText2("联系客服");
							info.setOnlistener1(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									aq.id(R.id.llemail).gone();
									aq.id(R.id.llphone).visible();
									choose = 1;
									aq.id(R.id.tvbtn1).textColor(Color.parseColor(getString(R.color.style)));
									aq.id(R.id.line1).visible();
									aq.id(R.id.tvbtn2).textColor(Color.parseColor(getString(R.color.text3)));
									aq.id(R.id.line2).gone();
									info.dismiss();
								}
							});
							info.setOnlistener2(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									call();
									info.dismiss();
								}
							});
							info.show();
						} else if (code.equals("0")) {
							String email = aq.id(R.id.email).getText().toString();
							email = email.substring(0, 3) + "****" + email.substring(email.length() - 7, email.length());
							final InfoDialog info = new InfoDialog(getAct(), "邮件已发送至邮箱,请到<font color=\"#DE4C60\">" + email + "</font>验证。", false);
							info.setText2("用户登录");
							info.setOnlistener1(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									info.dismiss();
								}
							});
							info.setOnlistener2(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									info.dismiss();
									finish();
								}
							});
							info.show();
						} else {
							showToast(desc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void reSend() {
		// The thread only reads secand and posts what=1 every second; the decrement happens in
		// handleMessage, so the loop ends after the handler has counted down to 0.
		new Thread(new Runnable() {
			public void run() {
				while (secand > 0) { // 线程标志位
					try {
						Message msg = new Message();
						msg.what = 1;
						hl.sendEmptyMessage(msg.what);
						Thread.sleep(1000); // 线程暂停1秒，单位毫秒
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();// 中断自己
					}
				}
			}
		}).start();// 启动线程
	}

	/**
	 * Created during field initialisation on the main thread, so the no-argument constructor binds
	 * it to the main looper and handleMessage may touch views.
	 */
	handler hl = new handler();

	class handler extends Handler {
		public handler() {
		}

		public handler(Looper L) {
			super(L);
		}

		// 处理倒计时消息，更新发送按钮
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				TextView tv = aq.id(R.id.send).getTextView();
				// Starting from 60, the first message shows "59s" and the sixtieth restores the
				// "发送验证码" button.
				secand--;
				if (secand == 0) {
					tv.setText("发送验证码");
					tv.setBackgroundResource(R.drawable.btn_click_sumbit);
					// Replaces the listener set in dosth. sendCode returns before its response
					// arrives, so secand is back at 60 before the callback's reSend starts the
					// next countdown.
					tv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							sendCode();
							secand = 60;
						}
					});
				} else {
					tv.setText(secand + "s");
					tv.setBackgroundResource(R.drawable.btn_sumbit_un);
					// Removing the listener makes taps do nothing while the countdown runs.
					tv.setOnClickListener(null);
				}
				break;
			default:
				break;
			}
		}
	}

	/***
	 * 初始化按钮
	 */
	public void initBtn() {
		// The tab views are looked up by name (btn1/btn2, tvbtn1/2, line1/2, cont1/2), so the
		// layout must define ids with exactly these names.
		for (int i = 1; i <= 2; i++) {
			int id = getResources().getIdentifier("btn" + i, "id", getPackageName());
			final int num = i;
			aq.id(id).clicked(new View.OnClickListener() {
				public void onClick(View v) {
					// Every tab is first reset to the inactive colour, hidden line and hidden
					// content, then only the tapped one is highlighted and its form shown.
					for (int i = 1; i <= 2; i++) {
						int tvid = getResources().getIdentifier("tvbtn" + i, "id", getPackageName());
						int lineid = getResources().getIdentifier("line" + i, "id", getPackageName());
						int contid = getResources().getIdentifier("cont" + i, "id", getPackageName());
						aq.id(tvid).textColor(Color.parseColor(getString(R.color.text3)));
						aq.id(lineid).invisible();
						aq.id(contid).gone();
						if (num == i) {
							aq.id(tvid).textColor(Color.parseColor(getString(R.color.style)));
							aq.id(lineid).visible();
							aq.id(contid).visible();
							if (num == 1) {
								aq.id(R.id.llemail).gone();
								aq.id(R.id.llphone).visible();
							}
							if (num == 2) {
								aq.id(R.id.llphone).gone();
								aq.id(R.id.llemail).visible();
							}
							choose = num;
						}
					}
				}
			});
		}
	}

	/***
	 * 邮箱地址检查
	 */
	public static boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 拨打客服电话
	 */
	public void call() {
		SystemWidgetUtil.call(getAct(), "4000000000");
	}

	/**
	 * 检测时间是否可以重新发送
	 */
	public void checkTime() {
		// Milliseconds since the last code request; e.g. 15,500 ms gives 60 - 15 = 45 seconds
		// left, as integer division drops the fraction.
		long elapsed = new Date().getTime() - app.getMember().getLastsendtime();
		// After more than 60 seconds no countdown starts, and the send button keeps the listener
		// from dosth.
		if (elapsed <= 60 * 1000) {
			secand = 60 - ((int) elapsed) / 1000;
			reSend();
		}
	}
}
