// Stand-in for the Umeng social share SDK: an image given by its drawable resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {

	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
