/*
 * Reports whether Wi-Fi is connected and whether the GPS provider is enabled, and tries to switch
 * mobile data and GPS. Mobile data is switched by calling a hidden ConnectivityManager method
 * found by reflection. GPS is switched by broadcasting to the system settings widget. Failures of
 * either switch are only printed, so callers get no signal when nothing changed.
 */
package com.bribetia.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.lang.reflect.Method;

/**
 * Wi-Fi, mobile data and GPS switches for the splash screen. Newer systems refuse the data and GPS
 * switches to apps, and then these calls change nothing.
 */
public class NetworkUtil {

	private Context context;
	private ConnectivityManager cm;

	public NetworkUtil(Context context, ConnectivityManager cm) {
		this.context = context;
		this.cm = cm;
	}

	public boolean isWiFiActive() {
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null on a device without Wi-Fi, which counts here as not active.
		return info != null && info.isConnected();
	}

	public void gprsEnable(boolean enable) {
		try {
			// The method is looked up by name at run time. If it is missing or the call is
			// refused, the exception is caught below and only printed.
			Method m = cm.getClass().getMethod("setMobileDataEnabled", boolean.class);
			m.invoke(cm, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isGPSEnable() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void toggleGPS() {
		Intent intent = new Intent();
		// Addresses the settings app's widget provider by explicit class name, and the data uri
		// selects which switch it acts on. The result of the broadcast is not checked.
		intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory("android.intent.category.ALTERNATIVE");
		intent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
