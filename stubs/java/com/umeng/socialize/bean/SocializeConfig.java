// Stand-in for the Umeng social share SDK: the share panel's platforms, in the order they were
// added.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	public final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public void setPlatformOrder(SHARE_MEDIA platform) {
		if (!platforms.contains(platform))
			platforms.add(platform);
	}

	public void removePlatform(SHARE_MEDIA platform) {
		platforms.remove(platform);
	}

	/**
	 * No sign-in handlers are kept, so there is nothing to remove.
	 */
	public void removeSsoHandler(SHARE_MEDIA platform) {
	}
}
