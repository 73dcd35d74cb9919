// Stand-in for the Umeng social share SDK: the share content for Sina Weibo, made with its image.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

	public SinaShareContent(UMImage image) {
		shareImage = image;
	}
}
