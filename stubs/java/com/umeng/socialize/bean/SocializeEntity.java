// Stand-in for the Umeng social share SDK: the record of one share, as handed to the listener and
// kept in UMSocialService.shared.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

import java.util.List;

public class SocializeEntity {

	public final SHARE_MEDIA platform;
	public final String content;
	public final List<UMediaObject> media;

	public SocializeEntity(SHARE_MEDIA platform, String content, List<UMediaObject> media) {
		this.platform = platform;
		this.content = content;
		this.media = media;
	}
}
