/*
 * Collects feedback text and sends it with the member's ucode. The server's message is shown as a
 * toast, and the screen closes only when the response code is "0". Empty text is refused before
 * any request is made.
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
 * @description 意见反馈
 */
public class ActMoreFeedback extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_more_feedback);
		setTitleText("意见反馈");
		dosth();
	}

	public void dosth() {
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumbit();
			}
		});
	}

	public void sumbit() {
		String content = aq.id(R.id.cont).getText().toString();
		// Only an empty field is refused; text made only of spaces is still sent.
		if (content.length() == 0) {
			showToast("请填写反馈内容");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		map.put("content", content);
		String url = HttpUtils.getUrl(map, Const.MORE_FEEDBACK);
		// Passing the map makes this a POST with the parameters in the body, and since url was
		// built from the same map, content and ucode also appear in the query.
		aq.progress(new LoadingDialog(getAct(), "数据提交中")).ajax(url, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A null body means the request failed; the screen stays open so the text can be
				// sent again.
				if (object == null) {
					showToast(Const.unnetwork);
				} else {
					try {
						JSONObject json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json, "response_desc");
						desc = Util.decodeUnicode(desc);
						showToast(desc);
						if (code.equals("0")) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
