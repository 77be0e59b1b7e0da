/*
 * Keeps one OffLineData as a JSON string under a fixed key in private shared preferences named
 * after this class, through a lazily created single instance. Writing null is ignored and writes
 * commit synchronously; reading returns null until something has been stored.
 */
package com.draderel.lovepolling.offline;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class OffLineDataManager {
	private static OffLineDataManager mInstance;
	private static final String KEY_OFFLINE_DATA = "key_OffLineData";
	private SharedPreferences mSp;

	public static OffLineDataManager getInstance(Application context) {
		if (mInstance == null) {
			mInstance = new OffLineDataManager(context);
		}
		return mInstance;
	}

	private OffLineDataManager(Application context) {
		mSp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	public void setOffLineData(OffLineData data) {
		if(data != null){
			Gson gson = new Gson();
			mSp.edit().putString(KEY_OFFLINE_DATA,
					gson.toJson(data)).commit();
		}
	}

	public OffLineData getOffLineData() {
		String json = mSp.getString(KEY_OFFLINE_DATA, null);
		Gson gson = new Gson();
		return json != null ? gson.fromJson(json, OffLineData.class) : null;
	}
}
