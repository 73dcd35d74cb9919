/*
 * Shows a centered confirmation dialog that dismisses itself about one second after it appears and
 * then finishes the activity that hosts it. The constructor inflates the layout, sizes it against
 * the window and shows the dialog at once. onCreate then installs that inflated layout as the
 * window content.
 */
package com.bribetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.grt.R;
import com.bribetia.util.Util;

public class BindSuccessDialog extends Dialog implements View.OnClickListener {

	private AQuery aq;
	private Activity act;
	private LinearLayout layout;

	public BindSuccessDialog(Context context) {
		super(context, R.style.bing_dialog);
		// The context must be an Activity, or this cast throws ClassCastException.
		act = (Activity) context;
		init(null);
	}

	public BindSuccessDialog(Context context, String title) {
		super(context, R.style.bing_dialog);
		act = (Activity) context;
		init(title);
	}

	/**
	 * Runs on every dismissal, whether from the timer, a back press (the dialog is cancelable) or
	 * onClick, so the activity always finishes with the dialog.
	 */
	DialogInterface.OnDismissListener dis = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface arg0) {
			act.finish();

		}
	};

	public void init(String tip) {
		layout = (LinearLayout) act.getLayoutInflater().inflate(
				R.layout.dlg_bind, null);
		aq = new AQuery(layout);

		Util.changeViewWithWindowHeight(act, layout, 5, R.id.loading);
		Util.changeViewWithWindowWidth(act, layout, 3, R.id.loading);

		setCancelable(true);
		show();
		// Registered after show, but it is still in place when the delayed dismiss runs.
		setOnDismissListener(dis);
		// Close the activity after a short delay
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The background thread sleeps 1000 ms and then calls dismiss from that thread. If
				// it is interrupted, the trace is printed and the dialog stays open.
				try {
					Thread.sleep(1000);
					dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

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

}
