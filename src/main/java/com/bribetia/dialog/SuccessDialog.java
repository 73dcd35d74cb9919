/*
 * Centered result prompt: the constructor inflates the prompt layout, renders the two given
 * strings as HTML and labels the buttons for continuing to invest and opening the account. By
 * default both buttons dismiss the dialog, finish the host activity and write a page number into
 * Const (2 or 4); the first button also clears Const.isshow. setOnlistener1 and setOnlistener2
 * replace those defaults on their own button.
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
import com.bribetia.util.Const;
import com.bribetia.util.Util;

public class SuccessDialog extends Dialog  implements android.view.View.OnClickListener{
	private AQuery aq;
	private LinearLayout layout;
	private Activity act;
	private boolean iscencel;
	
	public SuccessDialog(Context context,String cont,String info,boolean iscencel){
		super(context,R.style.info_dialog);
		this.act=(Activity)context;
		this.iscencel=iscencel;
		init(cont,info);
		
	}
	
	public void init(String cont,String info){
		layout=(LinearLayout)act.getLayoutInflater().inflate(R.layout.dia_promt,null);
		aq=new AQuery(layout);
		Util.changeViewWithWindowWidth(act, layout, 1.3, new int[]{R.id.all});

		// Both strings go through Html.fromHtml, so callers may pass markup such as line breaks or
		// colored spans, and plain text shows as is.
		aq.id(R.id.cont).text(Html.fromHtml(cont));
		aq.id(R.id.info).text(Html.fromHtml(info));
		this.setText1("继续投资");
		this.setText2("我的账户");
		
		setCancelable(true);
		aq.id(R.id.btn1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Const.isshow=false;
				SuccessDialog.this.dismiss();
				SuccessDialog.this.act.finish();
				Const.page=2;
			}
		});
		aq.id(R.id.btn2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SuccessDialog.this.dismiss();
				SuccessDialog.this.act.finish();
				Const.page=4;
			}
		});
	}
	
	public void setText1(String text){
		aq.id(R.id.btn1).text(text);
	}
	public void setText2(String text){
		aq.id(R.id.btn2).text(text);
	}
	/**
	 * AQuery's clicked replaces the default handler from init, so the Const updates and the
	 * activity finish no longer happen unless the new listener does them.
	 */
	public void setOnlistener1(View.OnClickListener listener){
		aq.id(R.id.btn1).clicked(listener);
		this.listener=listener;
	}
	/**
	 * Holds whichever listener either setter stored last; each button keeps its own listener
	 * regardless.
	 */
	View.OnClickListener listener;
	public void setOnlistener2(View.OnClickListener listener){
		aq.id(R.id.btn2).clicked(listener);
		this.listener=listener;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		Window w = getWindow();
		w.setContentView(layout);
		w.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	
}
