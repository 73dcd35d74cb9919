/*
 * Shows a centered loading dialog with a spinning image and an optional message. The animation
 * runs only while the dialog is on screen: show starts it on the image and dismiss clears it.
 * Everything is inflated in the constructor, and onCreate installs the layout as the window
 * content.
 */
package com.bribetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.grt.R;
import com.bribetia.util.Util;

public class LoadingDialog extends Dialog implements View.OnClickListener {

	private AQuery aq;
	private Activity act;
	private LinearLayout layout;
	private String text;
	private ImageView loadingImage;
	private Animation loadingAnimation;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		act = (Activity) context;
		init(null);
	}

	public LoadingDialog(Context context, String text) {
		super(context, R.style.loading_dialog);
		act = (Activity) context;
		init(text);
	}

	public void init(String tip) {
		layout = (LinearLayout) act.getLayoutInflater().inflate(
				R.layout.dlg_loading, null);
		aq = new AQuery(layout);

		Util.changeViewWithWindowHeight(act, layout, 7, R.id.loading);
		Util.changeViewWithWindowWidth(act, layout, 4, R.id.loading);

		loadingImage = (ImageView) layout.findViewById(R.id.imgloading);
		loadingAnimation = AnimationUtils.loadAnimation(act,
				R.anim.anim_loading);

		// Android requires window features to be requested before content is set. This runs during
		// construction, before onCreate calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With a null tip, as from the one-argument constructor, the layout's own text is kept.
		if (tip != null) {
			aq.id(R.id.text).text(tip);
		}
		setCancelable(true);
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

	@Override
	public void show() {
		// The animation is attached before the dialog becomes visible, so the image is already
		// spinning when it appears.
		loadingImage.startAnimation(loadingAnimation);
		super.show();
	}

	@Override
	public void dismiss() {
		// Dialog.cancel also goes through dismiss, so a back-press cancel clears the animation
		// too.
		loadingImage.clearAnimation();
		super.dismiss();
	}

}
