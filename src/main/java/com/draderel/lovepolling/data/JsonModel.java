/*
 * Maps one month's task reply to a list of days, each with its date, weekday number and task
 * state.
 */
package com.draderel.lovepolling.data;

import java.util.ArrayList;

/**
 * The GetOneMonthTask reply, read with gson: one DataBean per day. Keys missing from the reply
 * keep the defaults, so a new DataBean() (null FullDateTxt) is a blank calendar cell.
 */
public class JsonModel {
	public int error;
	public String errorMsg;
	/**
	 * Null when the reply has no "data" key; gson fills the beans by field name, so FullDateTxt,
	 * WeekTxt and HasTask must match the reply's keys exactly.
	 */
	public ArrayList<DataBean> data;

	public ArrayList<DataBean> getData() {
		return data;
	}

	public static class DataBean {
		/** yyyy-MM-dd */
		public String FullDateTxt;
		/** "1".."7", Sunday "1" */
		public String WeekTxt;
		/** 0 no rounds, 1 past day with rounds undone, 2 rounds undone, 3 all done */
		public int HasTask;

		public String getFullDateTxt() {
			return FullDateTxt;
		}

		public String getWeekTxt() {
			return WeekTxt;
		}

		public int getHasTask() {
			return HasTask;
		}
	}
}
