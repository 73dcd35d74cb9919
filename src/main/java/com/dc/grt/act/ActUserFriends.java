/*
 * Shows the invite-friends screen. dosth wires the header rules link, the friend-list, share and
 * details buttons, sizes the code panel and calls loadData. loadData asks the server for the
 * user's invitation summary. On a response_code of "0" it fills in the invite code, award, counts
 * and QR image, and stores the share URLs in fields that the click handlers read later. It then
 * turns each entry of info.result into a row map with a masked name, appends it to data, and
 * redraws the list with addItem. The response's type decides whether the details button appears
 * and whether the per-friend money column is hidden.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.dialog.ShareDialog;
import com.bribetia.util.Const;
import com.bribetia.util.DateUtil;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;
import com.bribetia.util.photo.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActUserFriends extends BaseHatActivity {

	/**
	 * Rows built by loadData, each with the keys user_name, reg_time, tender_money and fmoney;
	 * addItem calls toString on every one of these values.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Starts as "0" and is replaced by the server's type on each response; only a value other than
	 * "0" makes sumbit1 visible, and "0" hides the tv4 column of every row.
	 */
	private String type="0";
	private LinearLayout layout;
	/**
	 * inviteCode, urld and urlz stay null until a successful load, so a share or details click
	 * before that hands null on.
	 */
	String inviteCode;
	String investNum;
	String user_phone;
	String urld;
	String urlz;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_friends);
		setTitleText("邀请好友");

		dosth();
	}

	
	public void dosth() {

		// The header's right-hand text opens ActWeb on a bundled asset page, so the rules do not
		// need a network request.
		aq.id(R.id.topRightTv).text("邀请规则");
		aq.id(R.id.topRightTv).visible();

		aq.id(R.id.topRightll).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle bb = new Bundle();
				bb.putString("title", "邀请规则");
				bb.putString("url", "file:///android_asset/friend_info.html");
				skipPage(ActWeb.class, bb);
			}
		});
		

		aq.id(R.id.friendinfo).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				skipPage(ActUserFriendsList.class);
			}
		});
		aq.id(R.id.sumbit).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ShareDialog sd = new ShareDialog(getAct());
				sd.setUrl(urld);
				sd.show();
			}
		});
		aq.id(R.id.sumbit1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Bundle bb = new Bundle();
				bb.putString("phone", user_phone);
				bb.putString("urlz", urlz);
				// The details screen reads this extra as the str value of its QR URL, so it
				// receives the invite code here, not the investNum count.
				bb.putString("investNum", inviteCode);
				skipPage(ActUserFriendsDetails.class, bb);
			}
		});

		
		 
		 /** 调整比例 **/
		 Util.changeViewWithWindowHeight(getAct(), 3, R.id.llcode);
		 Util.changeViewWithWindowWidth(getAct(), 1.7, R.id.llcode);
		data = new ArrayList<Map<String, Object>>();
		loadData();
	}

	private void addItem() {

		// The container is cleared before the loop, so each call redraws every row of data once
		// instead of stacking views.
		layout = (LinearLayout) aq.id(R.id.cont).getView();
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {

			View v = getLayoutInflater().inflate(R.layout.act_user_friends_item,
					null);
			AQuery laq = new AQuery(v);
 
			laq.id(R.id.tv1).text(data.get(i).get("user_name").toString());
			laq.id(R.id.tv2).text(data.get(i).get("reg_time").toString().replace("-", "."));
			// A money column is filled only when its value is neither the string "null" nor empty;
			// otherwise the item layout's own text stays.
			if(!data.get(i).get("tender_money").toString().equals("null") &&
					!data.get(i).get("tender_money").toString().equals(""))
				laq.id(R.id.tv3).text("￥"+data.get(i).get("tender_money").toString());
			 if(!data.get(i).get("fmoney").toString().equals("null") &&
					 !data.get(i).get("fmoney").toString().equals(""))
				 laq.id(R.id.tv4).text("￥"+data.get(i).get("fmoney").toString());
		 // tv4 is hidden whenever type is "0", even when fmoney was just set.
		 if(type.equals("0"))
				 laq.id(R.id.tv4).gone();
		 
			layout.addView(v);
		}
	}

	
	public void loadData() {
		 
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ucode", app.getMember().getUserid());
		String url = HttpUtils.getUrl(params, Const.USER_FRIENDS);
		Log.d("data",url); 
		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object, AjaxStatus statuss) {
						// A null body means the request failed. The page switches to its unloaded
						// state, and the retry listener simply reruns loadData.
						if (object == null) {
							unload();
							setUnloadListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									loadData();
								}
							});
						} else {
							initload();
							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,
										"response_code");

								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								// type is read before response_code is checked, so even an error
								// response updates it.
								type = JSONUtil.getAttrFromJson(json, "type");
								
								desc = Util.decodeUnicode(desc);
								if (!code.equals("0")) {
									showToast(desc);
								} else {
									
									JSONObject result = json.getJSONObject("info");
									inviteCode = JSONUtil.getAttrFromJson(result,"inviteCode");
									String myaward = JSONUtil.getAttrFromJson(result,"myaward");
									String count = JSONUtil.getAttrFromJson(result,"count");
									investNum = JSONUtil.getAttrFromJson(result,"investNum");
									user_phone = JSONUtil.getAttrFromJson(result,"user_phone");
									// Each share link is the server's base URL with the invite
									// code appended; a base ending in "?c=" and the code "AB12"
									// give "?c=AB12".
									urld = JSONUtil.getAttrFromJson(result,"url")+inviteCode;
									urlz = JSONUtil.getAttrFromJson(result,"urlz")+inviteCode;
										if(!type.equals("0")){
										aq.id(R.id.sumbit1).visible();
									}else{
										aq.id(R.id.titleinfo).text("累计赚取(国融币)");


									}


									//我的邀请码
									if(!inviteCode.equals("")){
										aq.id(R.id.mycode).text("我的邀请码："+inviteCode);
									}
									
									//我的奖励
									if (!myaward.equals("null")) {
										aq.id(R.id.text5).text(myaward);
										if(myaward.equals("0")){
											aq.id(R.id.text5).text("0.00");
												
										}
									}
									
									if (!count.equals("null")) {
										aq.id(R.id.text3).text(count);
									}
									
									if (!investNum.equals("null")) {
										aq.id(R.id.text4).text(investNum);
									}
									JSONArray array = result.getJSONArray("result");
									
									// count is placed here even when it is "null", unlike text3
									// above.
									aq.id(R.id.info).text("已成功邀请"+count+"人");
									
									String urlimg = Const.DOMAIN + "M/home/qrcode?str=" + inviteCode;
									// When Const.DOMAIN contains "223", a fixed host replaces the
									// domain in the QR address; otherwise the domain plus the
									// qrcode path and the invite code are used.
									if(Const.DOMAIN.indexOf("223")>-1){
										urlimg = "http://203.0.113.2/M/home/qrcode?str="+inviteCode;
									}
									
									aq.id(R.id.code).image(urlimg);
									
									// The loader instance is requested but its return value is not
									// kept.
									ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
									
									
									
									Log.d("data",urlimg); 
									for (int i = 0; i < array.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										
										String username = JSONUtil.getAttrFromJArray(array, i, "user_name");
										
										// Names longer than two characters keep their first and
										// last two; for example, "13812345678" becomes "13***78"
										// and "abc" becomes "ab***bc". Shorter names get "***"
										// appended, so "Li" becomes "Li***".
										if(username.length()>2){
											map.put("user_name", username.substring(0, 2) + "***" + username.substring(username.length()-2, username.length()));
										}else{
											map.put("user_name", username + "***");
											
										}
										
										
										// reg_time goes through DateUtil.getDate here, and addItem
										// later replaces each "-" with ".".
										map.put("reg_time", DateUtil.getDate(JSONUtil
												.getAttrFromJArray(array, i, "reg_time")));
										map.put("tender_money", JSONUtil.getAttrFromJArray(array, i,
												"tender_money"));
										map.put("fmoney", JSONUtil.getAttrFromJArray(array, i,
												"money"));
										data.add(map);
									}
									// addItem runs once, after all rows are appended.
									addItem();

								}
							} catch (JSONException e) {
								// A malformed body is only logged, so the views keep whatever this
								// callback had already set.
								e.printStackTrace();
							}
						}
					}
				});
	}

}
