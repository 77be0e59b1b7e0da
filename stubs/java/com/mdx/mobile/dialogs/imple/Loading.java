// Stand-in for MDX's Loading: the progress dialog a screen shows while it waits.
package com.mdx.mobile.dialogs.imple;

public interface Loading {
	Loading setMessage(CharSequence text);

	void show();

	void dismiss();

	boolean isShowing();
}
