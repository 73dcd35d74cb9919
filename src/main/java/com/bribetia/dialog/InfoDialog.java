/*
 * Builds a centered message dialog with HTML-formatted text and up to two buttons whose labels,
 * colors and click handlers callers set after construction. init runs inside the constructor, so
 * all setters work before show, and onCreate later installs the same layout. When the ic flag is
 * true, the first button and its separator line are made visible. Otherwise they keep the
 * visibility set in the layout.
 */
package com.bribetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.grt.R;
import com.bribetia.util.Util;

public class InfoDialog extends Dialog implements View.OnClickListener {

	private AQuery aq;
	private Activity act;
	private LinearLayout layout;
	private boolean iscencel;

	public InfoDialog(Context context,String text,boolean ic) {
		super(context, R.style.info_dialog);
		act = (Activity) context;
		iscencel = ic;
		init(text);
	}

	public void init(String text) {
		layout = (LinearLayout) act.getLayoutInflater().inflate(
				R.layout.dlg_info, null);
		aq = new AQuery(layout);

		Util.changeViewWithWindowWidth(act, layout, 1.3, R.id.info);
		if (iscencel) {
			aq.id(R.id.btn1).visible();
			aq.id(R.id.line).visible();
		}
		// The text goes through Html.fromHtml, so markup in it is rendered rather than shown
		// literally.
		aq.id(R.id.text).text(Html.fromHtml(text));

		setCancelable(true);
		// The default handler for the first button just dismisses. setOnlistener1 replaces it, so
		// a custom listener must dismiss the dialog itself if needed.
		aq.id(R.id.btn1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	public void setTitle(String text) {
		aq.id(R.id.title).text(text);
		aq.id(R.id.lltitle).visible();
	}
	
	public void setText1(String text) {
		aq.id(R.id.btn1).text(text);
	}
	
	public void setColor1(int rid) {
		aq.id(R.id.btn1).textColor(act.getResources().getColor(rid));
	}
	
	/**
	 * Switches the message to 15sp, left-aligned, and re-sizes the panel with ratio 1.2 instead of
	 * the 1.3 used in init.
	 */
	public void textcont() {
		aq.id(R.id.text).textSize(15);
		aq.id(R.id.text).getTextView().setGravity(Gravity.LEFT);
		Util.changeViewWithWindowWidth(act, layout, 1.2, R.id.info);
	}
	
	public void setColor2(int rid) {
		aq.id(R.id.btn2).textColor(act.getResources().getColor(rid));
	}
	
	public void setText2(String text) {
		aq.id(R.id.btn2).text(text);
	}
	
	public void setOnlistener1(View.OnClickListener listener) {
		aq.id(R.id.btn1).clicked(listener);
		this.listener = listener;
	}

	/**
	 * Both listener setters write the same field, so it holds whichever listener was set last.
	 */
	public void setOnlistener2(View.OnClickListener listener) {
		aq.id(R.id.btn2).clicked(listener);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCancelable(true);
		Window window = getWindow();
		window.setContentView(layout);
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	View.OnClickListener  listener;
	
}
