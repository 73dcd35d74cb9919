/*
 * Recharge form. Submit checks the amount, formats it to two decimals and opens ActHFWeb on
 * Const.USER_RECHARGE with ucode and money in the query. One link opens a local asset page about
 * withdrawal fees, and the other fetches the help topics and opens the one titled "资金管理". The two
 * link texts are set from HTML markup.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActUserRecharge extends BaseHatActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_recharge);
		setTitleText("充值");
		dosth();	

	}

	public void dosth() {
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn1).text(Html.fromHtml("2.因国融通无法触及用户资金账户，为防止套现，所充资金必须经投标回款后才能提现。若充值未投资取现 <a href=''>详情</a>"));
		aq.id(R.id.btn2).text(Html.fromHtml("3.<a href=''>网银充值操作指南</a>"));
	};
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.sumbit:
				String money = aq.id(R.id.money).getText().toString();
				// These checks must come before parseDouble: a lone "." or an empty field would
				// make it throw.
				if(money.equals(".")){
					showToast("金额格式有误");
					break;
				}
				if(money.length()==0){
					showToast("请填写您要充值的金额");
					break;
				}
				// The minimum is 100, so "99.99" is rejected and "100" passes.
				if(Double.parseDouble(money)<100){
					showToast("最低充值100元");
					break;
				}
				// Pads to two decimals, for example "150" becomes "150.00" and "100.5" becomes
				// "100.50", and that text goes into both the bundle and the URL.
				money = new DecimalFormat("#.00").format(Double.parseDouble(money));
				bundle.putString("title", "充值");
				bundle.putString("money", money);
				bundle.putString("url", Const.USER_RECHARGE+"?ucode="+app.getMember().getUserid()+"&money="+money);
				skipPage(ActHFWeb.class, bundle);
				finish();
				break;
			case R.id.btn1:
				bundle.putString("title", "提现费用");
				bundle.putString("url","file:///android_asset/grt_take.html");
				skipPage(ActUserTakeCont.class, bundle);
				break;
			case R.id.btn2:
				loadData();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches the help topic list with no parameters; a null body is ignored without any message.
	 */
	public void loadData() {

		String url = Const.MORE_HELP;

		aq.progress(new LoadingDialog(getAct())).ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object != null) {
							
							// The help view is shown for any non-null reply, even when the code is
							// not "0".
							aq.id(R.id.help).visible();
							try {
								JSONObject json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,"response_code");
								String desc = JSONUtil.getAttrFromJson(json,"response_desc");
								desc = Util.decodeUnicode(desc);
								if(code.equals("0")){
									JSONArray array = json.getJSONArray("content");
									for (int i = 0; i < array.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										String title = JSONUtil.getAttrFromJArray(array,i,"type_name");
										String id = JSONUtil.getAttrFromJArray(array,i,"id");

										map.put("title", JSONUtil.getAttrFromJArray(array,i,"type_name"));
										map.put("id", JSONUtil.getAttrFromJArray(array,i,"id"));
										// open the help topic about fund management
										if(title.equals("资金管理")){
											Bundle bundle = new Bundle();
											bundle.putString("title", title);
											bundle.putString("id", id);
											skipPage(ActMoreHelpCont.class, bundle);
											return;
										}
									}
								}else {
									showToast(desc);
									return;
								}
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				});
	}
}
