// Stand-in for the Umeng social share SDK: what can be set on the share service (images, videos
// and share contents), with a title and a target link.
package com.umeng.socialize.media;

public abstract class UMediaObject {

	public String title;
	public String targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
