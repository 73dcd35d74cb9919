/*
 * A variant of the info dialog that also shows an image above the HTML-formatted text. The panel
 * is sized against both window width and height. When wxorwb is 1 the image view gets a specific
 * drawable, and for any other value it keeps the image from the layout. Button labels and handlers
 * are set after construction, and onCreate installs the prebuilt layout as the window content.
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

public class InfoImageDialog extends Dialog implements View.OnClickListener {

	private AQuery aq;
	private Activity act;
	private LinearLayout layout;

	public InfoImageDialog(Context context,String text,int wxorwb) {
		super(context, R.style.info_dialog);
		act = (Activity) context;
		init(text,wxorwb);
	}

	public void init(String text,int wxorwb) {
		layout = (LinearLayout) act.getLayoutInflater().inflate(
				R.layout.dlg_info_img, null);
		aq = new AQuery(layout);

		// Both dimensions of the same panel are scaled, unlike InfoDialog, which scales only the
		// width.
		Util.changeViewWithWindowWidth(act, layout, 1.5, R.id.info);
		Util.changeViewWithWindowHeight(act, layout, 2.8, R.id.info);
		if (wxorwb==1) {
			aq.id(R.id.img).image(R.drawable.grt_code_wb);
		}
		aq.id(R.id.text).text(Html.fromHtml(text));

		// No click handler is attached to either button here, so they react only after
		// setOnlistener1 or setOnlistener2.
		setCancelable(true);
	}
	
	public void setTitle(String text) {
		aq.id(R.id.title).text(text);
		aq.id(R.id.lltitle).visible();
	}

	public void setText1(String text) {
		aq.id(R.id.btn1).text(text);
	}
	
	public void setText2(String text) {
		aq.id(R.id.btn2).text(text);
	}
	
	public void setOnlistener1(View.OnClickListener listener) {
		aq.id(R.id.btn1).clicked(listener);
		this.listener = listener;
	}

	/**
	 * Like setOnlistener1, this overwrites the shared listener field.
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
