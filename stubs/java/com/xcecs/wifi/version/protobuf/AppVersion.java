// Stand-in for the AppVersion protobuf message of another product: just Msg_App_Version with the getters the code calls.
package com.xcecs.wifi.version.protobuf;

public class AppVersion {
	public static class Msg_App_Version {
		private final String name;
		private final String info;
		private final String updateUrl;

		/**
		 * A protobuf message has no public constructor and is made through its Builder; this one
		 * takes its three fields directly.
		 */
		public Msg_App_Version(String name, String info, String updateUrl) {
			this.name = name;
			this.info = info;
			this.updateUrl = updateUrl;
		}

		public String getName() {
			return name;
		}

		public String getInfo() {
			return info;
		}

		public String getUpdateUrl() {
			return updateUrl;
		}
	}
}
