/*
 * Reads the common response envelope of error, errorMsg and data, taking data as a plain string so
 * no payload structure is parsed.
 */
package com.draderel.lovepolling.data;

import com.mdx.mobile.http.json.JsonData;

import org.json.JSONObject;

public class EmptyResponse extends JsonData {

    private final static String TAG = "SendProduct";
    private static final long serialVersionUID = 1L;
    public int error;
    public String errorMsg;
    public String data;

    @Override
    public void build(JSONObject json) throws Exception {
        // A null response leaves error at 0 and both strings null.
        if (json != null) {
        	errorMsg = getJsonString(json, "errorMsg");
        	data = getJsonString(json, "data");
        	// error is read last, after both strings.
        	error = getJsonInt(json, "error");
        }
    }
}
