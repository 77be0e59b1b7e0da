/*
 * Parses a user response. It reads error and errorMsg from the top level, then reads the nested
 * "data" object only when error is 0 and "data" exists. That object supplies the user id, alarm
 * flag, verify string, and staff, department, phone, duty and remark details.
 */
package com.draderel.lovepolling.data;

import com.mdx.mobile.http.json.JsonData;

import org.json.JSONObject;

public class User extends JsonData {
	private static final long serialVersionUID = 1L;
	public int isAlarm;
	public int userId;
	public String verify;
	public String staffName;
	public String staffCode;
	public String staffIDE;

	public String telPhone;
	public String departName;
	public String duty;
	public String remark;

	public int error;
	public String errorMsg;

	@Override
	public void build(JSONObject json) throws Exception {
		if (json != null) {
			errorMsg = getJsonString(json, "errorMsg");
			error = getJsonInt(json, "error");
            
            // With a non-zero error, the data fields keep their defaults even if "data" is
            // present. For example, error 1 leaves userId at 0 and verify null, so callers should
            // check error first.
            if (error == 0 && json.has("data")) {
                // "data" must be an object here. org.json's getJSONObject throws if it is an array
                // or a string.
                JSONObject obj = json.getJSONObject("data");
                userId = getJsonInt(obj, "userId");
                isAlarm = getJsonInt(obj, "isAlarm");
                verify = getJsonString(obj, "verify");
                staffName = getJsonString(obj, "staffName");
                staffCode = getJsonString(obj, "staffCode");
                staffIDE = getJsonString(obj, "staffIDE");
                departName = getJsonString(obj, "departName");
                telPhone = getJsonString(obj, "telPhone");
                duty = getJsonString(obj, "duty");
                remark = getJsonString(obj, "remark");
			}
		}
	}
}
