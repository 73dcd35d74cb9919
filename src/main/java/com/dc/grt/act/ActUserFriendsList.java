/*
 * Shows the signed-in user's invitation summary and invited-friends list, and routes the
 * withdrawal button. onCreate sets up the layout and calls dosth, which wires the button and
 * starts loadData. The asynchronous callback fills the summary views and the shared data list,
 * then addItem turns each map into an inflated row. The response's type value, kept in a field,
 * chooses between money and coin labels, and usable_money captured there is what the withdrawal
 * screen receives.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的好友列表
public class ActUserFriendsList extends BaseHatActivity {
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	String usable_money="";
	String urld;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.act_user_friend_list);
		setTitleText("已邀请好友");
		dosth();
	}

	public void dosth() {
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle =new Bundle();
				// Two Const flags are checked in order: with no custody account open it opens the
				// account page, with no bound card ("0") it opens card binding, otherwise it opens
				// the withdrawal screen with usable_money, which is still "" if tapped before
				// loadData succeeds.
				if (Const.isopen.equals("1")) {
					if(Const.isbingbank.equals("0")){
						Toast.makeText(getAct(), "请您先绑定银行卡", Toast.LENGTH_SHORT).show();
						bundle.putString("title", "绑定银行卡");
						bundle.putString("url", Const.USER_BIND_CARD+"?ucode="+app.getMember().getUserid());
						skipPage(ActHFWeb.class,bundle);
					}else{
						bundle.putString("money", usable_money);
						skipPage(ActUserTake.class,bundle);
					}
				} else {
					Toast.makeText(getAct(), "请先开通汇付资金托管账户", Toast.LENGTH_SHORT).show();
					bundle.putString("title", "开通汇付天下");
					bundle.putString("url", Const.USER_OPEN+"?ucode="+app.getMember().getUserid());
					skipPage(ActHFWeb.class,bundle);
				}
			}
		});
		// data must exist before loadData runs, because the callback appends to it.
		data = new ArrayList<Map<String, Object>>();
		loadData();
	}

	private void addItem() {
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		// An empty list shows the placeholder from nothing(), and the loop below then adds no
		// rows.
		if(data.size()==0){
			nothing(layout, 70, 100);
		}
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.act_user_friends_item,
					null);
			AQuery laq = new AQuery(v);
			laq.id(R.id.tv1).text(data.get(i).get("user_name").toString());
			laq.id(R.id.tv2).text(data.get(i).get("reg_time").toString().replace("-", "."));
			// An amount that is empty or the text "null" leaves tv3 with the item layout's default
			// text.
			if(!data.get(i).get("tender_money").toString().equals("null")&&!data.get(i).get("tender_money").toString().equals("")){
				laq.id(R.id.tv3).text("总投资："+data.get(i).get("tender_money").toString()+"元");
			}
			if(!data.get(i).get("fmoney").toString().equals("null")&&!data.get(i).get("fmoney").toString().equals("")){
				laq.id(R.id.tv4).text(data.get(i).get("fmoney").toString()+"元");
			}
			// When type is "0" the coin amount overwrites tv4, replacing any money text set just
			// above.
			if(type.equals("0")){
				laq.id(R.id.tv4).text(data.get(i).get("fcoin").toString()+"国融币");
			}
			layout.addView(v);
		}
	}
	/**
	 * type starts as "0", so coin labels are used until a response supplies another value.
	 */
	private String type="0";
	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_FRIENDS);
		Log.d("data", url);
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
			public void callback(String url, String object, AjaxStatus statuss) {
				// A null body means the request failed: unload shows the failure state and its
				// listener repeats this same request.
				if (object == null) {
					unload();
					setUnloadListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(android.view.View v) {
							loadData();
						}
					});
				} else {
					initload();
					try {
						JSONObject json = new JSONObject(object);
						final String code = JSONUtil.getAttrFromJson(json, "response_code");
						String desc = JSONUtil.getAttrFromJson(json,"response_desc");
						// type is read before the code check, so an error response also updates
						// it.
						type=JSONUtil.getAttrFromJson(json, "type");
						desc = Util.decodeUnicode(desc);
						if (code.equals("0")) {
							JSONObject result = json.getJSONObject("info");
							String inviteCode=JSONUtil.getAttrFromJson(result, "inviteCode");
							String myaward=JSONUtil.getAttrFromJson(result, "myaward");
							String count=JSONUtil.getAttrFromJson(result, "count");
							String investNum=JSONUtil.getAttrFromJson(result, "investNum");
							// Normalized by getTotal, so "0" or "null" from the server is shown as
							// "0.00".
							usable_money=getTotal(JSONUtil.getAttrFromJson(result, "usable_money"));
							urld=JSONUtil.getAttrFromJson(result, "url");
							if (!inviteCode.equals("")) {
								aq.id(R.id.mycode).text("我的邀请码：" +inviteCode);
							}
							if (!myaward.equals("null")) {
								aq.id(R.id.tv1).text("累计赚取："+myaward+"元");
								if(type.equals("0")){
									aq.id(R.id.tv1).text("累计赚取："+myaward+"国融币");
								}
							} else {
								aq.id(R.id.tv1).text("累计赚取：0.0元");
								if(type.equals("0")){
									aq.id(R.id.tv1).text("累计赚取：0.0国融币");
								}
							}
							// The balance line depends on count not being "null", but it displays
							// usable_money.
							if (!count.equals("null")) {
								aq.id(R.id.tv2).text("可用余额："+usable_money+"元");
							}
							if (!investNum.equals("null")) {
								aq.id(R.id.text4).text(investNum);
							}
							JSONArray array = result.getJSONArray("result");
							// The invited total shown is the array length, not the count field.
							aq.id(R.id.info).text("成功邀请："+array.length()+"人");
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								String name=JSONUtil.getAttrFromJArray(array, i, "user_name");
								map.put("user_name", name);
								// Each friend becomes a map with the fixed keys addItem reads; the
								// server's "money" is stored under "fmoney".
								map.put("reg_time", DateUtil.getDatesfm(JSONUtil.getAttrFromJArray(array, i, "reg_time")));
								map.put("tender_money", getTotal(JSONUtil.getAttrFromJArray(array, i, "tender_money")));
								map.put("fmoney", getTotal(JSONUtil.getAttrFromJArray(array, i, "money")));
								map.put("fcoin", getTotal(JSONUtil.getAttrFromJArray(array, i, "fcoin")));
								data.add(map);
							}
							addItem();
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

	/**
	 * Maps null, the text "null" and exactly "0" to "0.00"; any other string, including "" and
	 * "0.0", is returned unchanged.
	 */
	public String getTotal(String number) {
		if (number == null || number.equals("null") || number.equals("0")) {
			return "0.00";
		}
		return number;
	}
}
