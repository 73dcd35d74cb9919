// Stand-in for the Umeng social share SDK: the WeChat handler (chat, or moments with
// setToCircle). It keeps what it is given; there is nothing to sign in to, so adding it does
// nothing.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

public class UMWXHandler {

	public final String appId;
	public boolean toCircle;
	public String title;
	public String targetUrl;

	public UMWXHandler(Activity activity, String appId) {
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
	}
}
