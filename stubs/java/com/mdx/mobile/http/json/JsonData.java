// Stand-in for MDX's JsonData: the base of the app's reply classes, which fill themselves in build(JSONObject);
// getJsonInt / getJsonString read a key leniently (0 and "" when it is missing or null).
package com.mdx.mobile.http.json;

import org.json.JSONObject;

import java.io.Serializable;

public abstract class JsonData implements Serializable {

	public abstract void build(JSONObject json) throws Exception;

	public static int getJsonInt(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return 0;
		}
		return json.optInt(key);
	}

	public static String getJsonString(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.optString(key);
	}
}
