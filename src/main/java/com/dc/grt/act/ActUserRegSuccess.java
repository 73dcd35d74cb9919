/*
 * Post-registration screen whose submit button opens the account-opening web page in ActHFWeb,
 * then closes itself. That page's URL is Const.USER_OPEN plus the ucode that ActUserReg stored on
 * the shared member. The class also holds a reg() request to Const.USER_REG_HF and a WebView setup
 * whose page-finished hook jumps to ActUserPromt; both read the same member user id, and onCreate
 * triggers neither.
 */
package com.dc.grt.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.bribetia.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActUserRegSuccess extends BaseHatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_user_reg_success);
		setTitleText("注册");	
		dosth();
	}
	
	public void dosth(){
		aq.id(R.id.sumbit).clicked(listener);	
	}
	
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sumbit:
				Bundle bundle=new Bundle();
				bundle.putString("title", "开通汇付天下");
				// The id comes from app.getMember(), so it is only filled in after a successful
				// registration has set it.
				bundle.putString("url", Const.USER_OPEN+"?ucode="+app.getMember().getUserid());
				
				skipPage(ActHFWeb.class,bundle);
				// Finishing here means back from the web page skips this screen.
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	public void reg(){
		
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("ucode", app.getMember().getUserid());
		// HttpUtils.getUrl builds the request URL from the map and the base endpoint; only a null
		// body is handled, with a toast, and any reply content is ignored.
		String url=HttpUtils.getUrl(map, Const.USER_REG_HF);
		aq.progress(new LoadingDialog(getAct(),"正在注册")).ajax(url, String.class,new AjaxCallback<String>() {
			
			@Override
			public void callback(String url, String object, AjaxStatus statuss) {
				if (object==null) {
					Toast.makeText(getAct(), "网络链接失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	
		
	}
	
	private String urlhf="";

	

	
	private WebView web;
	/**
	 * web must be assigned before this is called; JavaScript is enabled and zoom turned off before
	 * the page carrying the user's ucode loads.
	 */
	public void intwebview(){
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.getSettings().setJavaScriptEnabled(true);		
		web.getSettings().setSupportZoom(false);
		web.getSettings().setBuiltInZoomControls(false);		
		web.loadUrl(" https://203.0.113.10/api/huifu/t?ucode="+app.getMember().getUserid());			
		web.setWebViewClient(new WebViewClient(){
			@Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each navigated URL in the same view and returning true keeps the flow
				// inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Any finished URL containing "ok" counts as completion: it opens ActUserPromt
				// with urlhf and the button texts, then finishes this screen.
				if (web.getUrl().indexOf("ok")>-1) {
					Bundle bundle=new Bundle();
					bundle.putString("url", urlhf);
					bundle.putString("title", "注册成功");
					bundle.putString("btn1", "立即绑定银行卡");
					bundle.putString("btn2", "我的账户");
					bundle.putString("cont", "注册成功!");
					bundle.putBoolean("show", false);
					skipPage(ActUserPromt.class, bundle);
					finish();
				}
				super.onPageFinished(view, url);
			}
				
		});
	}
}
