/*
 * Lets the user enter an invitee's phone number, has the server check it, and then shows a QR
 * image and share buttons tied to that number. After a successful check, checkPhone builds urlimg
 * and starts two threads. waitCode posts message 0 every 150 ms to cycle three waiting images
 * until isshow becomes true. showCode posts message 1 after 500 ms, which ends the cycle, loads
 * the QR image and sets iscode. Editing the phone clears the QR image and iscode, so the WeChat
 * and QQ buttons refuse to share until a new check completes.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.ShareUtil;
import com.bribetia.util.Util;
import com.bribetia.util.photo.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUserFriendsDetails extends BaseHatActivity {

	private ImageLoader mImageLoader;

	String url;

	String urlimg = "http://203.0.113.2/M/home/qrcode?str=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_friends_details);
		setTitleText("专属邀请");

		dosth();
	}

	public void dosth() {

		// The urlz extra from the invite screen becomes the link that both share buttons send,
		// exactly as passed in.
		url = getIntent().getExtras().getString("urlz");

		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		/** 调整比例 **/
		Util.changeViewWithWindowHeight(getAct(), 3, R.id.llcode);
		Util.changeViewWithWindowWidth(getAct(), 1.7, R.id.llcode);

		aq.id(R.id.sumbit).clicked(listener);
		// The phone field is registered too, but its id falls to the default branch, which does
		// nothing.
		aq.id(R.id.phone).clicked(listener);
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);

		EditText m_phone = aq.id(R.id.phone).getEditText();
		m_phone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable ed) {
				// Any edit invalidates the last check: sharing is blocked, the QR image is
				// cleared, and isshow is set to true, which stops a running waitCode loop and
				// makes a pending message 1 do nothing.
				iscode = false;
				aq.id(R.id.code).image("");
								isshow = true;
				if (ed.length() == 0) {
					aq.id(R.id.wait).image(R.drawable.grt_wait_icon);
				} else
					aq.id(R.id.wait).image(R.drawable.grt_wait_icon1);
			}
		});

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.sumbit:

				// The number must pass Util.isMobile, be exactly 11 characters, and differ from
				// the user's own number in the phone extra before the server is asked.
				if (Util.isMobile(aq.id(R.id.phone).getText()
						.toString())
						&& aq.id(R.id.phone).getText().toString()
								.length() == 11) {

					if (aq.id(R.id.phone).getText().toString()
							.equals(getIntent().getExtras().getString("phone"))) {
						showToast("不要填写自己的手机号码");
					} else
						checkPhone(aq.id(R.id.phone).getText()
								.toString());
				} else
					showToast("请正确输入被邀请人手机号码");

				break;

			case R.id.btn1:

				// iscode is set only by message 1 and cleared on every edit, so sharing waits for
				// a QR image that matches the current number.
				if (!iscode) {
					showToast("尚未生成二维码");
				} else {
					ShareUtil util = new ShareUtil(getAct(), url);
					util.shareWX();
				}
				break;
			case R.id.btn3:
				if (!iscode) {
					showToast("尚未生成二维码");
				} else {
					ShareUtil util = new ShareUtil(getAct(), url);
					util.shareQQ();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * volatile because the waitCode thread reads this flag in its loop while the main thread
	 * writes it.
	 */
	volatile boolean isshow = false;
	/**
	 * The current waiting frame cycles 1→2→3→1; when num is 3, frame 3 is shown, num becomes 4 and
	 * is then reset to 1.
	 */
	int num = 1;

	public void waitCode() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The flag is checked only after the sleep and the post, so one more frame
					// message can arrive after isshow turns true.
					while (!isshow) {
						Thread.sleep(150);
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created during activity construction, so the no-argument Handler binds to the main looper
	 * and both messages touch the views on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (num == 1) {
					aq.id(R.id.wait).image(R.drawable.grt_wait_1);
				}

				if (num == 2) {
					aq.id(R.id.wait).image(R.drawable.grt_wait_2);
				}
				if (num == 3) {
					aq.id(R.id.wait).image(R.drawable.grt_wait_3);
				}
				num++;

				if (num > 3) {
					num = 1;
				}

				break;
			// Message 1 ends the animation, loads the QR from urlimg, and only then enables
			// sharing. An edit of the phone since the check has ended the animation already and
			// keeps the QR cleared.
			case 1:
				if (isshow)
					break;
				isshow = true;
			
			 aq.id(R.id.code).image(urlimg);
			 iscode = true;

				break;
			default:
				break;
			}

		}
	};

	private boolean iscode = false;

	public void showCode() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The 500 ms delay lets the 150 ms animation post about three frames before
					// the QR image appears.
					Thread.sleep(500);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void checkPhone(String str) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", str);
		String url = HttpUtils.getUrl(params, Const.CHECK_PHONE);

		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct(), "数据提交中")).ajax(url,
				String.class, new AjaxCallback<String>() {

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
									showToast(desc);
								} else {

									String shareUrl = getIntent().getExtras()
											.getString("urlz")
											+ "&phone="
											+ aq.id(R.id.phone)
													.getText().toString();

									// The QR address combines the investNum extra (the inviter's
									// code) with "&phone=" and the entered number, using the same
									// "223" host substitution as the invite screen.
									urlimg = Const.DOMAIN + "M/home/qrcode?str=" + getIntent().getExtras().getString("investNum") + "&phone=" + aq.id(R.id.phone)
											.getText().toString();
									if(Const.DOMAIN.indexOf("223")>-1){
										urlimg = "http://203.0.113.2/M/home/qrcode?str="+getIntent().getExtras().getString("investNum")+"&phone="+aq.id(R.id.phone)
												.getText().toString();
									}
									// isshow must be reset before waitCode starts; otherwise its
									// loop would exit at once and no animation would run.
									isshow = false;
									waitCode();
									showCode();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
}
