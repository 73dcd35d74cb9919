/*
 * Bottom-anchored share sheet: the constructor inflates the share layout, stretches its content
 * strip to the screen width and wires five share buttons plus a cancel button to one listener.
 * Each share button calls the matching ShareUtil method for the current url, and every button
 * dismisses the sheet afterwards. Callers that need a link must call setUrl before the user taps;
 * it rebuilds the ShareUtil and rebinds the listener.
 */
package com.bribetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.grt.R;
import com.bribetia.util.ShareUtil;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener{
	private AQuery aq;
	private LinearLayout layout;
	private Activity act;
	private String []names;
	private String province;
	String url;
	private LinearLayout dlg;
	
	public ShareDialog(Context context){
		super(context,R.style.loading_dialog);
		this.act=(Activity)context;
		dlg=(LinearLayout) act.getLayoutInflater().inflate(R.layout.dlg_share, null);
		layout=(LinearLayout) dlg.findViewById(R.id.cont);
		aq=new AQuery(layout);
		layout.getLayoutParams().width=act.getWindowManager().getDefaultDisplay().getWidth();
		// Requested in the constructor, before onCreate sets the content view, because window
		// features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}


	public void setProvince(String province) {
		this.province = province;
	}



	public void setUrl(String url) {
		this.url = url;
		// init runs again because the ShareUtil built during construction captured url as it was
		// then, which is null unless set.
		init();
	}


	public void init(){
		final ShareUtil share=new ShareUtil(act,url);
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btn1:
					share.shareWX();
					break;
				case R.id.btn2:
					share.shareWXFriends();
					break;
				case R.id.btn3:
					share.shareQQ();
					break;
				case R.id.btn4:
					share.shareQzone();
					break;
				case R.id.btn5:
					share.shareSina();
					break;
				}
				// Reached for every id, so cancel, which matches no case, only closes the sheet.
				dismiss();
			}
		};
		
		aq.id(R.id.cencel).clicked(listener);
		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);
		aq.id(R.id.btn4).clicked(listener);
		aq.id(R.id.btn5).clicked(listener);
	}
	public void setText(String text){
		aq.id(R.id.info).text(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		Window w = getWindow();
		w.setContentView(dlg);
		w.setGravity(Gravity.BOTTOM);
		w.setWindowAnimations(R.style.mystyle);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	
}
