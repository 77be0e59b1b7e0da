/*
 * Holds the action strings for the local broadcasts sent when offline data changes and when an
 * upload finishes.
 */
package com.draderel.lovepolling.offline;

public class BroadCast {

	// 自己定义一个Action
	public static final String BROADCAST_CHANGE = "com.draderel.lovepolling.CHANGE";
	// 上传完成广播
	public static final String BROADCAST_UPDATE = "com.draderel.lovepolling.UPDATA";
}
