// Stand-in for MDX's ToastShow: shows a short toast.
package com.mdx.mobile.log;

import android.content.Context;

public class ToastShow {
	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}
}
