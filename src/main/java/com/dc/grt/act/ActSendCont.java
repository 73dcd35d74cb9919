/*
 * Shows a page whose title and HTML body come from the "title" and "cont" intent extras, with the
 * body rendered as styled text in the cont view.
 */
package com.dc.grt.act;

import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import com.dc.grt.R;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.dialog.LoadingDialog;

public class ActSendCont extends BaseHatActivity {

	private String title;
	private WebView web;
	private LoadingDialog dialog;
	private String cont;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadMainUI(R.layout.act_cont);
		title = getIntent().getExtras().getString("title");
		setTitleText(title);
		cont = getIntent().getExtras().getString("cont");
		dosth();
	}

	/**
	 * Html.fromHtml turns the markup into styled spans, so tags show as formatting rather than as
	 * literal text.
	 */
	public void dosth() {
		aq.id(R.id.cont).text(Html.fromHtml(cont));
	}

}
