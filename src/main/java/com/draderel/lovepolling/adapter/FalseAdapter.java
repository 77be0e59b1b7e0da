/*
 * Builds a calendar grid for the 30 days ending at todayTime, padded with blank cells before the
 * first day and after today so the days line up under their weekdays. init fills the cell list
 * once from the constructor, storing for each day its time, day of month and a lunar date string
 * from LunarCalendar, while blank cells carry time 0. getView draws the day numbers and marks the
 * selected position, which starts on today.
 */
package com.draderel.lovepolling.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderel.lovepolling.R;
import com.draderel.lovepolling.data.CalendarModel;
import com.draderel.lovepolling.data.LunarCalendar;
import com.draderel.lovepolling.utils.CalenderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FalseAdapter extends BaseAdapter {

    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final long todayTime;
    /**
     * Set to 29 days before todayTime, so the shown days run from firstShowTime through todayTime
     * inclusive.
     */
    private long firstShowTime;
    private final LayoutInflater mInflater;
    private LunarCalendar lunarCalendar = null;
    private int selectPosition = -1;

    private Context mContext;

    /**
     * 显示到日历的日期，因为第一周可能不满
     */
    private final ArrayList<CalendarModel> timesArrayList = new ArrayList<>();

    /**
     * 周几开始
     */
    private int firstWeak;
    private int todayWeak;
    public FalseAdapter(long todayTime, Context context) {
        this.todayTime = todayTime;
        this.mInflater = LayoutInflater.from(context);
        lunarCalendar = new LunarCalendar();
        this.mContext = context;
        init();
    }

    /**
     * Real days occupy the positions firstWeak to firstWeak + 29,
     * and getEndDayPosition is the one just past the last real day.
     */
    public int getFirstDayPosition(){
        return firstWeak;
    }
    public int getEndDayPosition(){
        return firstWeak + 30;
    }
    private void init(){
        timesArrayList.clear();
        /* 从 29 天前开始显示，共 30 天 */
        firstShowTime = todayTime - 29 * 24 * 3600 * 1000L ;

        // The weekday value of the first shown day is the count of leading blank cells, and
        // todayWeak sets the trailing ones; a value of 3 gives three blanks, putting the real days
        // at positions 3 to 32.
        firstWeak = CalenderUtil.getWeekdayOfMonth(firstShowTime);
        todayWeak = CalenderUtil.getWeekdayOfMonth(todayTime);
        Log.i("星期",firstWeak+"--"+todayWeak);
        for(int i = 0 ; i < firstWeak ; i++){
            timesArrayList.add(new CalendarModel(0L,0,""));
        }

        for(int i=0 ;i<(30);i++){
            // The 1000L literal makes the last multiplication long; the int part i*24*60*60 stays
            // at most 2,505,600, while the millisecond value for 29 days would pass the int range.
            long termTime = firstShowTime + i*24*60*60*1000L;
            Log.e("time", simpleDateFormat.format(termTime));
            // The day is parsed back from the formatted text, so it follows the formatter's
            // default time zone; Integer.valueOf turns a part such as 07 into 7.
            String[] tempInf = simpleDateFormat.format(termTime).split("-");
            int year = Integer.valueOf(tempInf[0]);
            int month = Integer.valueOf(tempInf[1]);
            int day = Integer.valueOf(tempInf[2]);
            String launaString = lunarCalendar.getLunarDate(year, month, day, false);
            CalendarModel termCalendarModel = new CalendarModel(termTime,day,launaString);
            timesArrayList.add(termCalendarModel);
        }
        //默认最后一位为选中 即:当天
        selectPosition = timesArrayList.size()-1;
        // selectPosition was taken before these blanks are added, so it stays on today's cell at
        // firstWeak + 29; trailing blanks number 6 minus todayWeak, so 6 adds none and 2 adds
        // four.
        for(int i = 0 ; i < 6-todayWeak ; i++){
            timesArrayList.add(new CalendarModel(0L,0,""));
        }
    }

    @Override
    public int getCount() {
        return timesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return timesArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void setSelectPosition(int positon) {
        selectPosition = positon;
    }
    /**
     * NewApi is suppressed for View.setBackground, which needs API level 16.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_calendar, null);
            holder = new Holder();
            holder.textView = (TextView) convertView.findViewById(R.id.tvtext);
            holder.viewgroup = convertView.findViewById(R.id.lay_cal);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        /*
                时间为 0 的是补位的空格，不显示
            */
        if (timesArrayList.get(position).getTime() == 0L) {
            holder.textView.setText("");
            holder.viewgroup.setBackground(mContext.getResources().getDrawable(R.drawable.list_trans_background));
            // Blank cells stay enabled on a transparent background, so a recycled selected cell
            // loses its disabled state.
            holder.viewgroup.setEnabled(true);
        } else {
            holder.viewgroup.setBackground(mContext.getResources().getDrawable(R.drawable.gv_item_bg));
            String d = "" + timesArrayList.get(position).getDay();
            holder.textView.setText(d);
            holder.textView.setTextColor(Color.BLACK);
            // The selected day shows white text on a disabled background view; others get black
            // text and are re-enabled, undoing a recycled selection.
            if (selectPosition == position) {
                holder.textView.setTextColor(Color.WHITE);
                holder.viewgroup.setEnabled(false);
            }
            else
            {
                holder.textView.setTextColor(Color.BLACK);
                holder.viewgroup.setEnabled(true);
            }
        }
        return convertView;
    }


    class Holder {
        public TextView textView;
        public View viewgroup;
    }
}
