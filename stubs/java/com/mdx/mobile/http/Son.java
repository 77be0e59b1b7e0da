// Stand-in for MDX's Son: one reply of a loadData request: the method (server path) it answers and the parsed reply.
package com.mdx.mobile.http;

public class Son {
	public String mgetmethod;
	/** The reply as its Updateone parsed it (a JSONObject for Updateone2json), null when it could not be parsed. */
	public Object build;

	public Son(String mgetmethod, Object build) {
		this.mgetmethod = mgetmethod;
		this.build = build;
	}
}
