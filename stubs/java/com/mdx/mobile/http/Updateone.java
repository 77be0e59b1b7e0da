// Stand-in for MDX's Updateone: one request of a screen's loadData: the server path (method), its parameters as
// {name, value} pairs, and how its reply text becomes a Son.
package com.mdx.mobile.http;

public abstract class Updateone {
	public String method;
	public String[][] params;

	public Updateone(String method, String[][] params) {
		this.method = method;
		this.params = params;
	}

	public abstract Son build(String reply);
}
