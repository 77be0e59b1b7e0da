// Stand-in for MDX's MsgDialog: the dialog a screen uses to show an error message.
package com.mdx.mobile.dialogs.imple;

import com.mdx.mobile.log.ErrMsg;

public interface MsgDialog {
	void setMsg(ErrMsg msg);

	void show();

	void dismiss();

	void toLogin();
}
