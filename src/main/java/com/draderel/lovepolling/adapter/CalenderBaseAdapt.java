/*
 * Draws a calendar grid from a list of day entries, where an entry with no date text is a blank
 * filler cell. Each dated cell shows its day number, one of three task icons picked by HasTask,
 * and a selected look for the position given to setSelectPosition. getCount and getItem read the
 * list passed to the constructor.
 */
package com.draderel.lovepolling.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mdx.mobile.adapter.MAdapter;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.data.JsonModel;

import java.util.ArrayList;

public class CalenderBaseAdapt extends MAdapter<JsonModel.DataBean> {
	
	public ArrayList<JsonModel.DataBean> list;
	public Context context;
	/**
	 * -1 selects no cell; setSelectPosition only stores the value, so the highlight changes on the
	 * next getView pass, such as after notifyDataSetChanged.
	 */
	private int selectPosition = -1;

	public CalenderBaseAdapt(Context context,ArrayList<JsonModel.DataBean> list) {
		super(context,list);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JsonModel.DataBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectPosition(int positon) {
		selectPosition = positon;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JsonModel.DataBean dateinfo = getItem(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.tvtext);
			holder.img_task_off = (ImageView) convertView.findViewById(R.id.img_task_off);
			holder.img_task_in = (ImageView) convertView.findViewById(R.id.img_task_in);
			holder.img_task_red = (ImageView) convertView.findViewById(R.id.img_task_red);
			holder.viewgroup = convertView.findViewById(R.id.lay_cal);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (dateinfo.getFullDateTxt() == null) {
			// Blank cells clear their text and hide all three icons, so a recycled day cell leaves
			// nothing behind.
			holder.textView.setText("");
			holder.img_task_off.setVisibility(View.GONE);
			holder.img_task_in.setVisibility(View.GONE);
			holder.img_task_red.setVisibility(View.GONE);

		} else {
			// The date text needs at least two dashes, since index 2 is read; the day part is
			// shown as it stands, so a zero-padded day keeps its zero.
			String[] spStr = dateinfo.getFullDateTxt().split("-");
			holder.textView.setText(spStr[2]);
			holder.textView.setTextColor(Color.BLACK);

			// HasTask 0 hides every icon, and 1, 2 and 3 show only img_task_red, img_task_off and
			// img_task_in in turn; any other value keeps the icons from the recycled view.
			if (dateinfo.getHasTask() == 0) {
				holder.img_task_off.setVisibility(View.GONE);
				holder.img_task_in.setVisibility(View.GONE);
				holder.img_task_red.setVisibility(View.GONE);
			} else if (dateinfo.getHasTask() == 1) {
				holder.img_task_off.setVisibility(View.GONE);
				holder.img_task_red.setVisibility(View.VISIBLE);
				holder.img_task_in.setVisibility(View.GONE);
			} else if (dateinfo.getHasTask() == 2) {
				holder.img_task_off.setVisibility(View.VISIBLE);
				holder.img_task_red.setVisibility(View.GONE);
				holder.img_task_in.setVisibility(View.GONE);
			}else if (dateinfo.getHasTask() == 3) {
				holder.img_task_off.setVisibility(View.GONE);
				holder.img_task_in.setVisibility(View.VISIBLE);
				holder.img_task_red.setVisibility(View.GONE);
			}
		}



		if (list.get(position).getFullDateTxt() == null) {
			holder.viewgroup.setBackgroundResource(R.drawable.list_trans_background);
		} else {
			holder.viewgroup.setBackgroundResource(R.drawable.gv_item_bg);
			// The selected cell is marked by white text and a disabled background view; every
			// other dated cell gets black text and is re-enabled, undoing a recycled selected
			// look.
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
		public ImageView img_task_off;
		public ImageView img_task_in;
		public ImageView img_task_red;
	}

}
