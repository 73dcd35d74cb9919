// Stand-in for the JPush push SDK: a push service that only remembers what the app last asked of
// it (started, stopped, alias and tags) in static fields; nothing is registered or received.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static boolean inited;
	public static boolean stopped;
	public static String alias;
	public static Set<String> tags;

	public static void init(Context context) {
		inited = true;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/**
	 * The alias and tags are kept at once and the callback gets code 0 (success) directly.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		// Called before returning; JPush itself answers later, asynchronously.
		callback.gotResult(0, alias, tags);
	}
}
