/*
 * Carries an update check's answer: the kind of update, the text for the user and the download
 * address, filled by gson from the reply.
 */
package com.draderel.lovepolling.data;

/**
 * The "data" of UserCenterApi/UpdateVersion: updateType 0 no update, 1 forced, 2 optional.
 */
public class ConfigEntity {
	public int updateType;
	public String updateInfo;
	public String updateUrl;

	public int getUpdateType() {
		return updateType;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}
}
