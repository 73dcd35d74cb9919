/*
 * Opens the dialer with the number filled in, using ACTION_DIAL, which places no call by itself.
 */
package com.bribetia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SystemWidgetUtil {

	/**
	 * 打开拨号界面
	 */
	public static void call(Activity act, String phone) {
		act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
