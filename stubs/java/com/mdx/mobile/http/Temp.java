// Stand-in for MDX's Temp: getDpath names a file in a folder of the app's external temp path (null when external
// storage is not mounted).
package com.mdx.mobile.http;

import android.os.Environment;

import com.mdx.mobile.Frame;

import java.io.File;

public class Temp {
	public static File getDpath(String name, String dir) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), Frame.INITCONFIG.getTempPath() + dir);
		folder.mkdirs();
		return new File(folder, name);
	}
}
