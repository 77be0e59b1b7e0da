// Stand-in for MDX's MLog: debug logging.
package com.mdx.mobile.log;

import android.util.Log;

public class MLog {
	public static void D(String msg) {
		Log.d("MLog", String.valueOf(msg));
	}
}
