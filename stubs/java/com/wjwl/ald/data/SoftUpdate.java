// Stand-in for the SoftUpdate protobuf message of another product: just Msg_SoftUpdate.Builder with the getters the code calls.
package com.wjwl.ald.data;

public class SoftUpdate {
	public static class Msg_SoftUpdate {
		public static class Builder {
			private final int errorcode;
			private final int updateCount;

			/**
			 * A protobuf Builder comes only from newBuilder() and is filled by setters; this one
			 * takes both values when it is made.
			 */
			public Builder(int errorcode, int updateCount) {
				this.errorcode = errorcode;
				this.updateCount = updateCount;
			}

			public int getErrorcode() {
				return errorcode;
			}

			public int getUpdateCount() {
				return updateCount;
			}
		}
	}
}
