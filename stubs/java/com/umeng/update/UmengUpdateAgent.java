// Stand-in for Umeng's UmengUpdateAgent (update service): not rebuilt; no update is ever found, so no listener is called.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void startDownload(Context context, UpdateResponse response) {
	}

	public static void update(Context context) {
	}
}
