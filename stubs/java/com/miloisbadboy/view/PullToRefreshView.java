// Stand-in for the PullToRefreshView widget library: the app only declares a field of this type,
// so it is an empty LinearLayout.
package com.miloisbadboy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PullToRefreshView extends LinearLayout {

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
