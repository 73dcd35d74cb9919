/*
 * Hosts four tab fragments under one header and calls showFm(1) at start. On a fresh start it also
 * launches the welcome screen, naming its logo and background. Each resume switches to any tab
 * another screen left in Const.page, then clears it. Three network calls share the device and
 * member parameters: loadDataInfo fills the banner text views held in Const, loadSendData stores
 * the unread flags in Const and refreshes the visible fragments, and uploadSendData reports a kind
 * of message as read. Each callback only prints its failures.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.provider.Settings;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.dc.grt.R;
import com.dc.grt.fragment.FmHome;
import com.dc.grt.fragment.FmMore;
import com.dc.grt.fragment.FmPro;
import com.dc.grt.fragment.FmUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher: the four tabs under one header. Its first creation opens the welcome splash, whose
 * end brings this same activity back (launchMode singleTask).
 */
public class ActHome extends BaseHatActivity {

	/**
	 * These two tabs are kept in fields because loadSendData refreshes them when its reply
	 * arrives.
	 */
	private FmMore fmMore = new FmMore();
	private FmUser fmUser = new FmUser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.ivBack).gone();
		init(new FmHome(), new FmPro(), fmMore, fmUser);
		showFm(1);
		// Runs only on a fresh creation; a recreate with saved state does not show the splash
		// again.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("logoname", "grt_logo");
			bundle.putString("bgname", "grt_welcome_bg");
			skipPage(ActWelcome.class, bundle);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// -1 means no tab is pending, and clearing it after use stops later resumes from switching
		// again. For example, the prompt screen sets 4, so the next resume shows tab 4.
		if (Const.page != -1) {
			showFm(Const.page);
			Const.page = -1;
		}
	}

	/**
	 * Fetches the platform figures into the text views the home banner keeps in Const.tv1..tv3.
	 */
	public void loadDataInfo() {
		aq.ajax(HttpUtils.getUrl(new HashMap<String, Object>(), Const.HOME_DATA), String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						try {
							// A failed request gives a null body, so this constructor throws and
							// the catch below only prints it.
							JSONObject json = new JSONObject(object);
							// Only tv1 is null-checked, so the banner must have set all three
							// views before this reply arrives.
							if (Const.tv1 != null && JSONUtil.getAttrFromJson(json, "response_code").equals("0")) {
								JSONObject result = json.getJSONObject("info");
								Const.tv1.setText(result.getString("number"));
								Const.tv2.setText(result.getString("invest"));
								Const.tv3.setText(result.getString("income"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Fetches the unread counts and refreshes the dots of the tab that is shown.
	 */
	public void loadSendData() {
		aq.ajax(HttpUtils.getUrl(sendParams(), Const.SEND_UNREAD), String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						try {
							JSONObject json = new JSONObject(object);
							if (JSONUtil.getAttrFromJson(json, "response_code").equals("0")) {
								JSONObject result = json.getJSONObject("info");
								Const.isorder = result.getInt("isorder");
								Const.ismsg = result.getInt("ismsg");
								Const.isinfor = result.getInt("isinfor");
								Const.isact = result.getInt("isact");
								Const.borrow = result.getInt("borrow");
								// Fragments that are hidden are skipped; only a visible one
								// redraws its dots.
								if (!fmMore.isHidden())
									fmMore.initsendread();
								if (!fmUser.isHidden())
									fmUser.initsendread();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Marks one kind of message ("infor", "act", "msg") read for this device and member.
	 */
	public void uploadSendData(String type) {
		Map<String, Object> map = sendParams();
		map.put("type", type);
		// The bare AjaxCallback ignores the reply.
		aq.ajax(HttpUtils.getUrl(map, Const.SEND_READ), String.class, new AjaxCallback<String>());
	}

	private Map<String, Object> sendParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The device is identified by the secure ANDROID_ID, and the member by userid.
		map.put("mid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		map.put("ucode", app.getMember().getUserid());
		return map;
	}
}
