// Stand-in for JPush's TagAliasCallback: the result of setting the push alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int resultCode, String alias, Set<String> tags);
}
