/*
 * Builds a drop-down list of text choices inside a focusable popup. Picking a choice copies its
 * text into the target TextView and closes the popup. setTvView must be called before any row can
 * be clicked, because each click handler writes to tvView. Calling addItems again appends more
 * rows below the existing ones.
 */
package com.bribetia.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 下拉选择联系人关系，选中的写入tvView
 */
public class UserPeopleDialog {
	private Activity act;
	private LinearLayout layout;
	private PopupWindow popupWindow;
	private TextView tvView;

	public UserPeopleDialog(Activity act) {
		this.act = act;
		layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The last argument makes the popup focusable, so it takes input while it is shown.
		popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addItems(String[] items) {
		for (final String s : items) {
			TextView tv = new TextView(act);
			tv.setText(s);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setTextSize(16);
			tv.setPadding(40, 20, 40, 20);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each listener captures its own row text s, so every row writes its own
					// label.
					tvView.setText(s);
					popupWindow.dismiss();
				}
			});
			layout.addView(tv);
		}
	}

	public void setTvView(View view) {
		// The cast throws ClassCastException if the view is not a TextView.
		this.tvView = (TextView) view;
	}

	public void showAsDropDown(View view) {
		popupWindow.showAsDropDown(view);
	}
}
