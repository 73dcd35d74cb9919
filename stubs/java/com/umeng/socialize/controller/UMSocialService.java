// Stand-in for the Umeng social share SDK: a share service that sends nothing anywhere. It keeps
// the text and media set on it; each share is recorded in the static list shared and reported to
// the listener as a success (200).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	public static final List<SocializeEntity> shared = new ArrayList<SocializeEntity>();

	private SocializeConfig config = new SocializeConfig();
	private String content;
	private List<UMediaObject> media = new ArrayList<UMediaObject>();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMediaObject media) {
		this.media.add(media);
	}

	/**
	 * The panel is not shown: the first platform of the config's order is taken (null if none).
	 */
	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		share(config.platforms.isEmpty() ? null : config.platforms.get(0), listener);
	}

	public void postShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	/**
	 * The media set since the last share go with this one.
	 */
	private void share(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		SocializeEntity entity = new SocializeEntity(platform, content, media);
		media = new ArrayList<UMediaObject>();
		shared.add(entity);
		listener.onStart();
		listener.onComplete(platform, 200, entity);
	}
}
