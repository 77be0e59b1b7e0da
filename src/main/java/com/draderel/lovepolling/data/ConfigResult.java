/*
 * Pairs an update check's error code and message with its ConfigEntity, which is null when the
 * reply has no data.
 */
package com.draderel.lovepolling.data;

/**
 * The whole UserCenterApi/UpdateVersion reply, read with gson.
 */
public class ConfigResult {
	public int error;
	public String errorMsg;
	public ConfigEntity data;

	public int getError() {
		return error;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ConfigEntity getData() {
		return data;
	}
}
