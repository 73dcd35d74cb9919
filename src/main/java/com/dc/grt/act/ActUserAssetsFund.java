/*
 * Loads the member's holding, yesterday's income and total income by ucode, and shows each with
 * its label. On a network failure it shows the unloaded state and retries when that view is
 * tapped. The button opens the fund transfer page in the payment web screen, with the ucode in the
 * page's query.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我的基金: the member's fund figures; the button opens the fund page of the payment
 * service.
 */
public class ActUserAssetsFund extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_assets_fund);
		setTitleText("我的基金");
		dosth();
	}

	public void dosth() {
		loadData();
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "基金转入转出");
				// Const.SLB must not already carry a query, because "?ucode=" is appended directly
				// and without encoding.
				bundle.putString("url", Const.SLB + "?ucode=" + app.getMember().getUserid());
				skipPage(ActHFWeb.class, bundle);
			}
		});
	}

	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.FUND_READ);
		// A loading dialog is shown while the request runs.
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object == null) {
					// A null body means the request failed. unload shows the failure view, and the
					// listener makes a tap rerun the whole loadData.
					unload();
					setUnloadListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData();
						}
					});
				} else {
					// The normal content is restored before parsing, even when the code turns out
					// to be non-zero.
					initload();
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						// On a non-zero code only the server's message is shown, and the three
						// figures keep their layout text.
						if (code.equals("0")) {
							// The figures are read from the "result" object, whereas the home
							// banner reads "info".
							JSONObject result = json.getJSONObject("result");
							aq.id(R.id.tv1).text("持有金额(元)：" + JSONUtil.getAttrFromJson(result, "money"));
							aq.id(R.id.tv2).text("昨日收益(元)：" + JSONUtil.getAttrFromJson(result, "yesterday"));
							aq.id(R.id.tv3).text("累计收益(元)：" + JSONUtil.getAttrFromJson(result, "total"));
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
}
