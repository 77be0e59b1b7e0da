/*
 * Reports framework errors without ever showing itself: each setMsg builds and shows a separate
 * AlertDialog from one shared builder. Its own show, dismiss and toLogin do nothing. Error code 98
 * only raises a toast. Any other code opens an alert whose OK button opens the login screen when
 * the code is 1002.
 */
package com.draderel.lovepolling.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.mdx.mobile.dialogs.imple.MsgDialog;
import com.mdx.mobile.log.ErrMsg;
import com.mdx.mobile.log.ToastShow;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.act.ActLogin;

public class ErrorDialog extends Dialog implements MsgDialog {

	private AlertDialog.Builder builder;
	private Context context;

	public ErrorDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		builder = new AlertDialog.Builder(context);
		// Consuming every key, back included, keeps each alert open until its button is pressed.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}

	@Override
	public void dismiss() {
	}

	@Override
	public void setMsg(final ErrMsg msg) {
		// Code 98 gets a short toast instead of an alert, so it never needs confirming.
		if (msg.errorCode == 98) {
			ToastShow.Toast(context, "网络不稳定……");
		} else {
			// The builder is reused, so each call overwrites the title, message and button before
			// a new alert is created. Touching outside that alert does not close it.
			builder.setTitle("提示").setMessage(msg.msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (msg.errorCode == 1002) {
						jumpToLogin();
					}
				}
			}).show().setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void toLogin() {
	}

	/**
	 * 处理未登录情况
	 */
	private void jumpToLogin() {
		// Starts the login activity from the stored context. The alert itself is already closed by
		// its button.
		Intent intent = new Intent(context, ActLogin.class);
		context.startActivity(intent);
	}
}
