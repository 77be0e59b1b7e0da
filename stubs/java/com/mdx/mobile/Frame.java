// Stand-in for MDX's Frame: HANDLES, the registry of live screens by id (sentAll delivers a message to each one's
// handler, so it reaches the screen's disposeMsg on the main thread), and INITCONFIG, the framework's settings.
package com.mdx.mobile;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Frame {
	public static final Handles HANDLES = new Handles();
	public static final InitConfig INITCONFIG = new InitConfig();

	public static class Handles {
		private final List<Object[]> list = new ArrayList<Object[]>();

		public synchronized void add(String id, Handler handler) {
			list.add(new Object[] { id, handler });
		}

		public synchronized void remove(Handler handler) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i)[1] == handler) {
					list.remove(i);
				}
			}
		}

		/** Sends (type, obj) as message what/obj to every handler registered under id. */
		public synchronized void sentAll(String id, int type, Object obj) {
			for (Object[] entry : list) {
				if (entry[0].equals(id)) {
					((Handler) entry[1]).obtainMessage(type, obj).sendToTarget();
				}
			}
		}
	}

	public static class InitConfig {
		/** The app's folder under external storage, for caches and downloads. */
		public String getTempPath() {
			return "lovepolling";
		}
	}
}
