/*
 * Creates dialogs from caller-supplied layouts and keeps the most recently created one in a static
 * field, so that dismiss() can close it from anywhere.
 */
package com.draderel.lovepolling.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draderel.lovepolling.R;
import com.draderel.lovepolling.dialog.MyDialog;

/**
 * 管理各种对话框的类
 * 
 */
public class DialogUtil {

	/**
	 * Only the latest dialog is held; creating another one replaces this reference without closing
	 * the earlier dialog.
	 */
	private static MyDialog dialog;

	/**
	 * 创建提醒保存的对话框
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @return
	 */
	public static MyDialog createRemindDialog(Context context, int width, int height, View layout, View.OnClickListener onClickListener) {
		// The layout must contain a btn_remind_sure button, which gets the caller's click listener
		// before the dialog is shown.
		Button btn_remindsure = (Button) layout.findViewById(R.id.btn_remind_sure);
		btn_remindsure.setOnClickListener(onClickListener);
		dialog = new MyDialog(context, width, height, layout, R.style.mydialog, 1);
		dialog.show();
		return dialog;
	}

	/**
	 * 创建编辑商家中的营业时间滚轮的对话框
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static MyDialog createShopTimeWheelDialog(Context context, int width, int height, View layout) {
		dialog = new MyDialog(context, width, height, layout, R.style.mydialog, 1);
		dialog.show();
		return dialog;
	}

	public static void dismiss() {
		// The reference is cleared only when the dialog was still showing; a dialog that is
		// already closed keeps its reference until the next create call.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}
}
