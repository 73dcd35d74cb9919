// Stand-in for the Umeng social share SDK: the QQ Zone sign-in handler. It keeps the app id
// and key it is given; there is nothing to sign in to, so adding it does nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {

	public final String appId;
	public final String appKey;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
	}
}
