// Stand-in for Umeng's UmengDialogButtonListener: the button pressed in Umeng's update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
