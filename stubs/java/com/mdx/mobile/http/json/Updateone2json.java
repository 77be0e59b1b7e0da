// Stand-in for MDX's Updateone2json: an Updateone whose reply is JSON; the Son carries it as a JSONObject.
package com.mdx.mobile.http.json;

import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;

import org.json.JSONException;
import org.json.JSONObject;

public class Updateone2json extends Updateone {

	public Updateone2json(String method, String[][] params) {
		super(method, params);
	}

	@Override
	public Son build(String reply) {
		try {
			return new Son(method, new JSONObject(reply));
		} catch (JSONException e) {
			return new Son(method, null);
		}
	}
}
