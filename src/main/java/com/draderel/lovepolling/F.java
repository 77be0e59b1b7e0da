/*
 * Holds the app's login, server address and offline-edit flag in static fields, each mirrored to
 * the private SharedPreferences file "F". Each get* method copies a stored value into its field,
 * and each set* method commits the value before updating the field, so field and file agree after
 * either call. setAutoPost copies the current userId and verify into the parameters every request
 * sends, so it belongs after getLoginData or setLogin. getConfigurationManager needs
 * MApplication.onCreate to have run.
 */
package com.draderel.lovepolling;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.draderel.lovepolling.offline.OffLineDataManager;

/**
 * The app's shared state: the server address, the login (userId and verify, "" when logged out),
 * whether offline data was edited, and today's date. The settings are kept in SharedPreferences.
 */
public class F {
	private static final String PREFS = "F";

	public static String IP = "";
	public static String Port = "";
	public static int userId = 0;
	public static String verify = "";
	/**
	 * Mirrors the stored "hasModify"; only setHasModify changes it, and getHasModify reloads it.
	 */
	public static boolean hasModify = false;
	/** Today as yyyy-MM-dd, set by the task screen. */
	public static String currentData = "";
	/** {name, value} pairs that BaseActivity.loadData sends with every request. */
	public static String[][] autoPost = {};

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void getPortIp(Context context) {
		IP = prefs(context).getString("IP", "");
		Port = prefs(context).getString("Port", "");
	}

	public static void setPortIp(Context context, String ip, String port) {
		// commit writes before returning, so the file holds the new values before the fields
		// change.
		prefs(context).edit().putString("IP", ip).putString("Port", port).commit();
		IP = ip;
		Port = port;
	}

	public static void getLoginData(Context context) {
		userId = prefs(context).getInt("userId", 0);
		verify = prefs(context).getString("verify", "");
		// Callers test the logged-out state with verify == "", so keep that very literal.
		if (verify.length() == 0) {
			verify = "";
		}
	}

	public static void setLogin(Context context, int id, String token) {
		prefs(context).edit().putInt("userId", id).putString("verify", token).commit();
		userId = id;
		verify = token;
	}

	public static void getHasModify(Context context) {
		hasModify = prefs(context).getBoolean("hasModify", false);
	}

	public static void setHasModify(Context context, boolean modify) {
		prefs(context).edit().putBoolean("hasModify", modify).commit();
		hasModify = modify;
	}

	/**
	 * The array holds the values as they are now: a later setLogin leaves autoPost unchanged until
	 * this runs again.
	 */
	public static void setAutoPost() {
		autoPost = new String[][] { { "userId", String.valueOf(userId) }, { "verify", verify } };
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static OffLineDataManager getConfigurationManager() {
		return OffLineDataManager.getInstance(MApplication.getInstance());
	}
}
