// Stand-in for the Umeng social share SDK: the common part of the per-platform share contents
// (text, image and an attached medium).
package com.umeng.socialize.media;

public abstract class BaseShareContent extends UMediaObject {

	public String shareContent;
	public UMImage shareImage;
	public UMediaObject shareMedia;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}
}
