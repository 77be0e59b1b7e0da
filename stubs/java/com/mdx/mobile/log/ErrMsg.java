// Stand-in for MDX's ErrMsg: an error code and its message, as handed to a MsgDialog.
package com.mdx.mobile.log;

public class ErrMsg {
	public int errorCode;
	public String msg;

	public ErrMsg(int errorCode, String msg) {
		this.errorCode = errorCode;
		this.msg = msg;
	}
}
