package com.dc.grt.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActMoreSend;
import com.dc.grt.act.ActSet;
import com.dc.grt.act.ActUserMoneyDetails;
import com.dc.grt.act.ActUserAssetsFund;
import com.dc.grt.act.ActUserBusiness;
import com.dc.grt.act.ActUserForget;
import com.dc.grt.act.ActUserFriends;
import com.dc.grt.act.ActUserFund;
import com.dc.grt.act.ActUserIntegral;
import com.dc.grt.act.ActUserLogin;
import com.dc.grt.act.ActUserOrder;
import com.dc.grt.act.ActUserRecharge;
import com.dc.grt.act.ActUserReg;
import com.dc.grt.act.ActUserTake;
import com.dc.grt.entity.Member;
import com.bribetia.base.BaseFragment;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.push.ExampleUtil;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.Util;
import com.bribetia.util.photo.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FmUser extends BaseFragment {
	private LinearLayout layout;
	private AQuery aq;
	private AQuery aqf;
	private ImageLoader mImageLoader;
	private View view;
	private String order_num ="0";
	private String bank_num ="";
	private List<Map<String, Object>> data;
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.sumbit:
				login();
				break;
			case R.id.btn1:
				if(Const.isopen.equals("1")){
					skipPage(ActUserRecharge.class);
				}else{
					Toast.makeText(getActivity(), "请先开通汇付资金托管账户", Toast.LENGTH_SHORT).show();
					bundle.putString("title","开通汇付天下");
					bundle.putString("url", Const.USER_OPEN+"?ucode="+((ActHome)getActivity()).app.getMember().getUserid());
					skipPage(ActHFWeb.class,bundle);
				}

				break;
			case R.id.btn2:
				if(Const.isopen.equals("1")){
					if(Const.isbingbank.equals("0")){
						Toast.makeText(getActivity(), "请您先绑定银行卡", Toast.LENGTH_SHORT).show();
						bundle.putString("title","绑定银行卡");
						bundle.putString("url", Const.USER_BIND_CARD+"?ucode="+((ActHome)getActivity()).app.getMember().getUserid());
						skipPage(ActHFWeb.class,bundle);
					}else{
						bundle.putString("money", Const.usable_money);
						skipPage(ActUserTake.class,bundle);
					}
				}else{
					Toast.makeText(getActivity(), "请先开通汇付资金托管账户", Toast.LENGTH_SHORT).show();
					bundle.putString("title","开通汇付天下");
					bundle.putString("url", Const.USER_OPEN+"?ucode="+((ActHome)getActivity()).app.getMember().getUserid());
					skipPage(ActHFWeb.class,bundle);
				}
				
				break;
			case R.id.btn3:
				skipPage(ActUserBusiness.class);
				break;
			case R.id.btn6:
				bundle.putString("title","借款管理");
				skipPage(ActUserFund.class,bundle);
				break;
			case R.id.btn4:
				if(Const.isopen.equals("1")){
					skipPage(ActUserAssetsFund.class);
				}else{
					Toast.makeText(getActivity(), "请先开通汇付资金托管账户", Toast.LENGTH_SHORT).show();
					bundle.putString("title","开通汇付天下");
					bundle.putString("url", Const.USER_OPEN+"?ucode="+((ActHome)getActivity()).app.getMember().getUserid());
					skipPage(ActHFWeb.class,bundle);
				}
				
				break;
			case R.id.lluserinfo:
				skipPage(ActUserIntegral.class);
				break;
			case R.id.get:
				if(aq.id(R.id.get).getText().toString().equals("已签到")){
					skipPage(ActUserIntegral.class);
				}else{
					Sign();
				}
				break;
			case R.id.userinfo:
				if(Const.isopen.equals("1")){
					bundle.putString("isopen", Const.isopen);
					bundle.putString("isbingbank", Const.isbingbank);
					bundle.putString("bank_num", bank_num);
					skipPage(ActUserMoneyDetails.class,bundle);
				}else{
					Toast.makeText(getActivity(), "请先开通汇付资金托管账户", Toast.LENGTH_SHORT).show();
					bundle.putString("title","开通汇付天下");
					bundle.putString("url", Const.USER_OPEN+"?ucode="+((ActHome)getActivity()).app.getMember().getUserid());
					skipPage(ActHFWeb.class,bundle);
				}
				break;
			case R.id.btn5:
				bundle.putString("title","投资管理");
				skipPage(ActUserFund.class,bundle);
				break;
			case R.id.btn7:
				skipPage(ActUserOrder.class);
				break;
			case R.id.btn8:
				skipPage(ActUserFriends.class);
				break;
			case R.id.btn9:
				if(((ActHome)getActivity()).app.getMember().getUserid().equals("")){
					Toast.makeText(getActivity(), "请您先登录", Toast.LENGTH_SHORT).show();
					skipPage(ActUserLogin.class);
				}else{
					Const.ismsg=0;
					((ActHome)getActivity()).uploadSendData("msg");
					skipPage(ActMoreSend.class);
				}
				break;
				
			case R.id.forget:
				skipPage(ActUserForget.class);
				break;
				
			case R.id.reg:
				skipPage(ActUserReg.class);
				break;
			case R.id.topRightll:
				skipPage(ActSet.class);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.act_user, container, false);
		aq = new AQuery(view);
		aqf =new AQuery(getActivity());
		dosth();
		return view;
	}
	@SuppressLint("NewApi")
	@Override
	public void onHiddenChanged(boolean hidden) {
		aqf =new AQuery(getActivity());
		if(!hidden){
			((ActHome)getActivity()).loadSendData();
			ScrollView sview = (ScrollView) aq.id(R.id.lluser).getView();
	    	sview.setScrollY(0);
	    	 if(!((ActHome)getActivity()).app.getMember().getUserid().equals("")){
	    		aq.id(R.id.lllogin).gone();
				aq.id(R.id.lluser).visible();
				loadUserHome();
				aqf.id(R.id.topRightIcon2).image(R.drawable.grt_set);
				aqf.id(R.id.topRightIcon2).visible();
				aqf.id(R.id.topRightll).visible();
				aqf.id(R.id.topRightll).clicked(listener);
				initsendread();
			}else{
				AQuery aqf =new AQuery(getActivity());
				aqf.id(R.id.topcenterTv).text("登录");
				aqf.id(R.id.topRightIcon2).gone();
				aqf.id(R.id.topRightll).clicked(null);
			}
			 nowopen=1;
		}else{
			
			aqf.id(R.id.topRightIcon2).gone();
			aqf.id(R.id.topRightll).clicked(null);
			nowopen=0;

		}
		
		super.onHiddenChanged(hidden);
	}
	
	public void dosth() {
		int iconId;
		for (int i = 1; i <= 9; i++) {
			iconId = getResources().getIdentifier("icon" + i, "id",
					getActivity().getPackageName());
			Util.changeViewWithWindowWidth(getActivity(), view, 8.0,
					new int[] { iconId });
		}
		initUserLogin();
	}

	public void initUserHome() {
		aq.id(R.id.get).clicked(listener);
		aq.id(R.id.userinfo).clicked(listener);
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.btn5).clicked(listener);
		aq.id(R.id.btn6).clicked(listener);
		aq.id(R.id.btn7).clicked(listener);
		aq.id(R.id.btn8).clicked(listener);
		aq.id(R.id.btn9).clicked(listener);
		aq.id(R.id.lluserinfo).clicked(listener);
	}

	public void initUserLogin() {
		aq.id(R.id.sumbit).clicked(listener);
		aq.id(R.id.reg).clicked(listener);
		aq.id(R.id.forget).clicked(listener);
	}

	public void login() {
		String regex="[^a-zA-Z0-9@._-]"; 
		String userpassword =aq.id(R.id.psw).getText().toString();
		String username =aq.id(R.id.user).getText().toString();
		Pattern p = Pattern.compile(regex); 
		Matcher m = p.matcher(username); 
		if(aq.id(R.id.user).getText().toString().equals("")){  
        	Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT).show();
        	return ;
        }else if(username.length()<6||username.length()>25 || m.find()){
			Toast.makeText(getActivity(), "用户名—必须是6-25位的英文、数字、特殊字符@._-组合！", Toast.LENGTH_SHORT).show();
			return ;
		}else{
			if(userpassword.length()>=6&&userpassword.length()<=16){
			}else{
				Toast.makeText(getActivity(), "密码—长度为6~16个字符，建议使用字母数字和符号的组合！", Toast.LENGTH_SHORT).show();
				return ;
			}
        }
		aq.id(R.id.lltext).invisible();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", aq.id(R.id.user).getText().toString());
		map.put("user_pass", aq.id(R.id.psw).getText().toString());
		aq.progress(new LoadingDialog(getActivity(), "正在登录")).ajax(Const.USER_LOGIN,
				map, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {
						if (object != null) {
							JSONObject json;
							try {
								json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);
								Toast.makeText(getActivity(), desc,
										Toast.LENGTH_SHORT).show();
								if (code.equals("0")) {
									Member member = ((ActHome) getActivity()).app
											.getMember();
									member.setUid(JSONUtil.getAttrFromJson(
											json, "uid"));
									member.setUserid(JSONUtil.getAttrFromJson(
											json, "ucode"));
									member.setU_is_test(JSONUtil
											.getAttrFromJson(json, "u_is_test"));
									member.setUsername(aq.id(R.id.user)
											.getText().toString());
									member.setPsw(aq.id(R.id.psw).getText()
											.toString());
									((ActHome) getActivity()).app
											.setMember(member);
									mHandler.sendMessage(mHandler.obtainMessage(
											MSG_SET_ALIAS, member.getUid()));
									showView(aq.id(R.id.lluser)
											.getView());
									hiddenBgView(aq.id(R.id.lllogin)
											.getView());
									aqf.id(R.id.topRightIcon2).image(R.drawable.grt_set);
									aqf.id(R.id.topRightIcon2).visible();
									aqf.id(R.id.topRightll).visible();
									aqf.id(R.id.topRightll).clicked(listener);
									loadUserHome();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(getActivity(), "网络链接失败，请重新尝试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void loadUserHome() {
		((ActHome)getActivity()).setTitleText("我的");
		aq.id(R.id.lltext).invisible();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", ((ActHome) getActivity()).app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_HOME);
		Log.d("data", url);
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object == null) {
					((ActHome)getActivity()).unload();
					((ActHome)getActivity()).setUnloadListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadUserHome();

						}
					});
				}else {
					((ActHome)getActivity()).initload();
					JSONObject json;
					try {
						json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json,"response_code");
						String desc = JSONUtil.getAttrFromJson(json,"response_desc");
						order_num = json.getJSONArray("money_order").getJSONObject(0).getString("ecount");
						desc = Util.decodeUnicode(desc);
						if (code.equals("0")) {
							JSONObject cont = json.getJSONObject("content");
							Const.usable_money=getTotal(JSONUtil.getAttrFromJson(cont, "usable_money"));
							if(isFirst){
								setAnmation(Double.parseDouble(getTotal(JSONUtil
										.getAttrFromJson(cont, "usable_money"))));
								showView(aq.id(R.id.llusern)
										.getView());
							}else{
								aq.id(R.id.tv1).text(getTotal(JSONUtil
										.getAttrFromJson(cont, "usable_money")));
							}
							
							aq.id(R.id.usern).text(JSONUtil
									.getAttrFromJson(cont, "user_name"));
							String userleavel = JSONUtil
									.getAttrFromJson(cont, "vip_level");
							if (userleavel.equals("")) {
								userleavel = "1";
							}
							int imgid = getResources().getIdentifier(
									"grt_leavl_icon" + userleavel, "drawable",
									getActivity().getPackageName());

							aq.id(R.id.userimg).image(imgid);
							aq.id(R.id.tv2).text(Const.usable_money);
							aq.id(R.id.tv3).text(new DecimalFormat(
									"#0.00").format(Double
									.parseDouble(getTotal(JSONUtil
											.getAttrFromJson(cont,
													"duein_income")))
									+ Double.parseDouble(getTotal(JSONUtil
											.getAttrFromJson(cont,
													"duein_capital")))));
							aq.id(R.id.tv4).text(getTotal(JSONUtil
									.getAttrFromJson(cont, "total_money")));
							aq.id(R.id.tv5).text(getTotal(JSONUtil
									.getAttrFromJson(cont, "Borrowing")));
							if (cont.getBoolean("sign")) {
								isSign();
							}
							Const.isbingbank=JSONUtil.getAttrFromJson(cont, "exist_card");
							Const.isopen=JSONUtil.getAttrFromJson(cont, "exist_huifu");
							if(Const.isbingbank.equals("1")){
								bank_num=JSONUtil.getAttrFromJson(cont, "bank_num");
								aq.id(R.id.info2).text(bank_num.substring(0, 4)+"******"+bank_num.substring(bank_num.length()-4,bank_num.length()));
								aq.id(R.id.info2).textColor(Color.parseColor("#bababa"));
							}else{
								aq.id(R.id.info2).text("未绑定");
								aq.id(R.id.info2).textColor(getResources().getColor(R.color.style));
							}
							loadSendData();
							initUserHome();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public String getTotal(String t) {
		if (t == null || t.equals("null") || t.equals("0") || t.equals("")) {
			return "0.00";
		}
		return t;
	}

	private void showView(View v) {
		Animation mShowAction = new AlphaAnimation(0f, 1f);
		mShowAction.setDuration(500);
		v.setAnimation(mShowAction);
		v.setVisibility(View.VISIBLE);
	}

	private void hiddenBgView(View v) {
		Animation mHiddenAction = new AlphaAnimation(1f, 0f);
		mHiddenAction.setDuration(500);
		v.setAnimation(mHiddenAction);
		v.setVisibility(View.GONE);
	}
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		if(!((ActHome)getActivity()).app.getMember().getUserid().equals("")&&nowopen==1){
			aq.id(R.id.lllogin).gone();
			aq.id(R.id.lluser).visible();
		 	loadUserHome();
		}else{
			aqf.id(R.id.topRightIcon2).gone();
			aqf.id(R.id.topRightll).clicked(null);
			isFirst=true;
			aq.id(R.id.get).text("签到");
			aq.id(R.id.get).clicked(listener);
			aq.id(R.id.usern).text("");
		 	aq.id(R.id.tv1).text("0.00");
		 	aq.id(R.id.lllogin).visible();
		 	aq.id(R.id.topcenterTv).text("登录");
		 	aq.id(R.id.lluser).gone();
		 	ScrollView sview = (ScrollView) aq.id(R.id.lluser).getView();
	    	sview.setScrollY(0);
		}
	}
	public void isSign(){
		aq.id(R.id.get).text("已签到");
	}
	public void Sign(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ucode", ((ActHome) getActivity()).app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.USER_SIGN);
		aq.progress(new LoadingDialog(getActivity())).ajax(url,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus statuss) {
						if (object != null) {
							JSONObject json;
							try {
								json = new JSONObject(object);
								String code = JSONUtil.getAttrFromJson(json,
										"response_code");
								String desc = JSONUtil.getAttrFromJson(json,
										"response_desc");
								desc = Util.decodeUnicode(desc);
								Toast.makeText(getActivity(), desc,
										Toast.LENGTH_SHORT).show();
								if (code.equals("1")) {
									isSign();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	private static final int MSG_SET_ALIAS = 1001;

	private final Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(
						getActivity().getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;
			case 6002:
				// alias setting timed out: retry after 60s when online
				if (ExampleUtil.isConnected(getActivity()
						.getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}
		}

	};
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			aq.id(R.id.tv1).text(format.format(count));
		}
	};
	boolean isFirst = true;

	int add;

	double num, count;
	DecimalFormat format;
	public void setAnmation(final double a) {
		add = 0;
		num = a / 100;
		count = 0;
		format = new DecimalFormat("#0.00");
		new Thread(new Runnable() {

			@Override
			public void run() {
				isFirst = false;
				try {
					do {
						if (add < 70) {
							Thread.sleep(10);
						} else if (add < 90) {
							Thread.sleep(25);
						} else {
							Thread.sleep(40);
						}
						add++;
						count += num;
						Message msg = new Message();
						if (count >= a) {
							count = a;
						}
						handler.sendMessage(msg);
						if (count >= a) {
							break;
						}
					} while (true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void initsendread(){
			if(Const.isorder>0){
				aq.id(R.id.round7).text(Const.isorder+"");
				aq.id(R.id.round7).visible();
			}else{
				aq.id(R.id.round7).gone();
			}
			if(Const.borrow>0){
				aq.id(R.id.round6).text(Const.borrow+"");
				aq.id(R.id.round6).visible();
			}else{
				aq.id(R.id.round6).gone();
			}
			if(Const.ismsg>0){
				aq.id(R.id.round9).text(Const.ismsg+"");
				aq.id(R.id.round9).visible();
			}else{
				aq.id(R.id.round9).gone();
			}
	}
	public void loadSendData(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID));
		map.put("ucode", ((ActHome) getActivity()).app.getMember().getUserid());
		String url = HttpUtils.getUrl(map, Const.SEND_UNREAD);
		Log.d("data",url);
		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object != null) {
					Log.d("data","object:"+object);
					JSONObject json;
					try {
						json = new JSONObject(object);
						String code = JSONUtil.getAttrFromJson(json,"response_code");
						String desc = JSONUtil.getAttrFromJson(json,"response_desc");
						desc = Util.decodeUnicode(desc);
						if (code.equals("0")) {
							JSONObject result = json.getJSONObject("info");
							Const.isorder=result.getInt("isorder");
							Const.ismsg=result.getInt("ismsg");
							Const.isinfor=result.getInt("isinfor");
							Const.isact=result.getInt("isact");
							Const.borrow=result.getInt("borrow");
							initsendread();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
