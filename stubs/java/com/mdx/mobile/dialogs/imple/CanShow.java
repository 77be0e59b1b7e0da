// Stand-in for MDX's CanShow: something that can be shown and hidden (the app's popups).
package com.mdx.mobile.dialogs.imple;

public interface CanShow {
	void show();

	void hide();

	boolean isShow();

	void setType(int type);
}
