/*
 * Builds a timeline of placeholder tasks, one row per string "0" to "3", each with a time label
 * and two nested lists. For each row, getView fills a service-provider list and a completion-time
 * list from small fixed arrays. It then sizes each nested ListView to its full content height with
 * Utility. The servicer list's measured height, kept in the static lv_height, is read back to set
 * the height of the timeline's bottom image. Because lv_height is static, every instance of this
 * adapter shares that one value.
 */
package com.draderel.lovepolling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.adapter.MAdapter;
import com.draderel.lovepolling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：我的任务虚假填充数据
 */
public class AdaFlaseMyTask extends MAdapter<String> {

	private LayoutInflater mInflater;
	private List<String> list = new ArrayList<String>();
	/**
	 * These adapters and the two lists are replaced on each getView call. They only ever refer to
	 * the most recently bound row.
	 */
	AdaFalseTaskServicer serviceradapter;
	AdaFalseFinishTime finishadapter;
	/**
	 * Written by Utility each time a nested list is measured. getView reads it right after
	 * measuring the servicer list, so it holds that list's height.
	 */
	static int lv_height;
	private List<String> gList;
	private List<String> mList;
	private Context context;

	public AdaFlaseMyTask(Context context, List<String> list) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}



	public class ViewHolder {
		@ViewInject(R.id.tv_time)
		public TextView tv_time;
		@ViewInject(R.id.tv_content)
		public TextView tv_content;
		@ViewInject(R.id.lv_servicer)
		public ListView lv_servicer;
		@ViewInject(R.id.lv_finish_time)
		public ListView lv_finish_time;
		@ViewInject(R.id.ig_ling)
		public ImageView ig_ling;
		@ViewInject(R.id.ig_eyes)
		public ImageView ig_eyes;
		@ViewInject(R.id.ig_timezhou_bottom)
		public ImageView ig_timezhou_bottom;
		@ViewInject(R.id.linear_task_content)
		public LinearLayout linear_task_content;

		public ViewHolder(View contentView) {
			ViewUtils.inject(this, contentView);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_frag_my_task2, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

		// Each branch sets its own label and row counts. Position "0" gets 06:00, "1" gets 07:00,
		// "2" gets 09:00 and "3" gets 11:00. The servicer list has 2, 2, 3 and 2 rows, and the
		// finish list has 2, 2, 2 and 1.
		if(list.get(position).equals("0")){

			holder.tv_time.setText("06:00");

			// Each int is turned into a string row value. For example, {1,0} becomes ["1","0"],
			// which AdaFalseTaskServicer then matches against "0" to "3".
			int[] servicerRows = {1,0};
			gList = new ArrayList<String>();
			for(int j = 0; j<servicerRows.length; j++){
				gList.add(servicerRows[j] + "");
			}
			serviceradapter = new AdaFalseTaskServicer(context,gList);
			holder.lv_servicer.setAdapter(serviceradapter);
			// This sizes the nested list to show all its rows without scrolling. It also updates
			// lv_height, which the next step reads.
			Utility.setListViewHeightBasedOnChildren(holder.lv_servicer);


			// For example, two servicer rows of 40 px with a 1 px divider give lv_height 81, so
			// the image height becomes 186.
			ViewGroup.LayoutParams para = holder.ig_timezhou_bottom.getLayoutParams();
			para.height = lv_height + 105;




			int[] finishRows = {1,0};
			mList = new ArrayList<String>();
			for(int j = 0; j<finishRows.length; j++){
				mList.add(finishRows[j] + "");
			}
			finishadapter = new AdaFalseFinishTime(context,mList);
			holder.lv_finish_time.setAdapter(finishadapter);
			Utility.setListViewHeightBasedOnChildren(holder.lv_finish_time);




		}else if(list.get(position).equals("1")){

			holder.tv_time.setText("07:00");

			int[] servicerRows = {1,0};
			gList = new ArrayList<String>();
			for(int j = 0; j<servicerRows.length; j++){
				gList.add(servicerRows[j] + "");
			}
			serviceradapter = new AdaFalseTaskServicer(context,gList);
			holder.lv_servicer.setAdapter(serviceradapter);
			Utility.setListViewHeightBasedOnChildren(holder.lv_servicer);


			ViewGroup.LayoutParams para = holder.ig_timezhou_bottom.getLayoutParams();
			para.height = lv_height + 105;




			int[] finishRows = {1,0};
			mList = new ArrayList<String>();
			for(int j = 0; j<finishRows.length; j++){
				mList.add(finishRows[j] + "");
			}
			finishadapter = new AdaFalseFinishTime(context,mList);
			holder.lv_finish_time.setAdapter(finishadapter);
			Utility.setListViewHeightBasedOnChildren(holder.lv_finish_time);

		}else if(list.get(position).equals("2")){

			holder.tv_time.setText("09:00");

			int[] servicerRows = {1,0,1};
			gList = new ArrayList<String>();
			for(int j = 0; j<servicerRows.length; j++){
				gList.add(servicerRows[j] + "");
			}
			serviceradapter = new AdaFalseTaskServicer(context,gList);
			holder.lv_servicer.setAdapter(serviceradapter);
			Utility.setListViewHeightBasedOnChildren(holder.lv_servicer);


			ViewGroup.LayoutParams para = holder.ig_timezhou_bottom.getLayoutParams();
			para.height = lv_height + 105;




			int[] finishRows = {1,0};
			mList = new ArrayList<String>();
			for(int j = 0; j<finishRows.length; j++){
				mList.add(finishRows[j] + "");
			}
			finishadapter = new AdaFalseFinishTime(context,mList);
			holder.lv_finish_time.setAdapter(finishadapter);
			Utility.setListViewHeightBasedOnChildren(holder.lv_finish_time);

		}else if(list.get(position).equals("3")){

			holder.tv_time.setText("11:00");

			int[] servicerRows = {1,0};
			gList = new ArrayList<String>();
			for(int j = 0; j<servicerRows.length; j++){
				gList.add(servicerRows[j] + "");
			}
			serviceradapter = new AdaFalseTaskServicer(context,gList);
			holder.lv_servicer.setAdapter(serviceradapter);
			Utility.setListViewHeightBasedOnChildren(holder.lv_servicer);


			ViewGroup.LayoutParams para = holder.ig_timezhou_bottom.getLayoutParams();
			para.height = lv_height + 105;




			// The last slot gets a single completion row.
			int[] finishRows = {1};
			mList = new ArrayList<String>();
			for(int j = 0; j<finishRows.length; j++){
				mList.add(finishRows[j] + "");
			}
			finishadapter = new AdaFalseFinishTime(context,mList);
			holder.lv_finish_time.setAdapter(finishadapter);
			Utility.setListViewHeightBasedOnChildren(holder.lv_finish_time);
		}

		return convertView;
	}



	/**
	 * Works out the height a ListView needs to show every row at once and writes it back to the
	 * view's layout params.
	 */
	public static class Utility {
		public static void setListViewHeightBasedOnChildren(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}

			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// Each row is built fresh, with no view to recycle, and parented to the list. This
				// lets it be measured on its own.
				View listItem = listAdapter.getView(i, null, listView);
				// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height with
				// no limit from the parent.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Rows plus the dividers between them: n rows have n-1 gaps. For example, 3 rows of 50
			// px with a 2 px divider give 150 + 4 = 154.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			lv_height = params.height;
			listView.setLayoutParams(params);
		}
	}

}
