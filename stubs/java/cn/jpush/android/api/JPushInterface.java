// Stand-in for JPush's JPushInterface (push service): not rebuilt; setting the alias does nothing.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	/**
	 * The callback is never called here, while JPush reports the outcome to it through gotResult.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
	}
}
