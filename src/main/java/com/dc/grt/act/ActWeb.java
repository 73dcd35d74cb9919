package com.dc.grt.act;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;

/**
 * Shows the page given by the "url" extra under the "title" extra.
 */
public class ActWeb extends BaseHatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_web);
		// The activity must be started with extras holding "title" and "url", or getExtras returns
		// null and this throws.
		setTitleText(getIntent().getExtras().getString("title"));
		dosth();
	}

	public void dosth() {
		WebView web = (WebView) aq.id(R.id.web).getView();
		web.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView instead of the browser.
		web.setWebViewClient(new WebViewClient());
		// The url may be a remote page or a page packaged in the app's assets.
		web.loadUrl(getIntent().getExtras().getString("url"));
	}
}
