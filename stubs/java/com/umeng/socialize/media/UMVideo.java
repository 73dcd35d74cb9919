// Stand-in for the Umeng social share SDK: a video given by its web address, with a thumbnail.
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {

	public final String url;
	public UMImage thumb;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
