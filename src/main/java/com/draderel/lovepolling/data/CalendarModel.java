/*
 * Holds one day cell of a calendar grid: its time, day of month and lunar text, fixed when it is
 * built.
 */
package com.draderel.lovepolling.data;

/**
 * One cell of the demo calendar: time 0 is a blank padding cell.
 */
public class CalendarModel {
	private long time;
	private int day;
	private String lunar;

	public CalendarModel(long time, int day, String lunar) {
		this.time = time;
		this.day = day;
		this.lunar = lunar;
	}

	public long getTime() {
		return time;
	}

	public int getDay() {
		return day;
	}

	public String getLunar() {
		return lunar;
	}
}
