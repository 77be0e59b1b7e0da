/*
 * Date helpers working from epoch milliseconds: the weekday of a given instant, and the day of the
 * month in the GMT+8 zone.
 */
package com.draderel.lovepolling.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalenderUtil {

    private static SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");  

		/** 获得指定日期是星期几 --星期日为0*/
    public static int getWeekdayOfMonth(long time) {  
        // The date is formatted in the device's default zone and split into year, month and day
        // strings, for example "2020-03-07" becomes ["2020","03","07"].
        String date[] = simpleDateFormat.format(time).split("-");  
        Calendar cal = Calendar.getInstance();  
        // Calendar months count from zero, so the parsed month has 1 taken off it.
        cal.set(Integer.valueOf(date[0]).intValue(), Integer  
                .valueOf(date[1]).intValue() - 1, Integer.valueOf(date[2])  
                .intValue());  
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting SUNDAY gives 0 for Sunday
        // up to 6 for Saturday; a Saturday gives 7 - 1 = 6.
        int index = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;  
        return index;  
    }  
  
    public static int getDay(long timelong) {  
        // Day of month is taken in China's zone (GMT+8), whatever the device zone.
        Time tim = new Time("Asia/Shanghai");  
        tim.set(timelong);  
        return tim.monthDay;  
    }  
}
