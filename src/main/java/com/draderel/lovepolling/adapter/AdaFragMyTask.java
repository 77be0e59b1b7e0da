/*
 * Renders the task timeline for CheckPointDto.Check items. Each row shows the item's time text and
 * a count with its label. Under these sit a nested list of its checkpoints and, for some states, a
 * nested list holding a single finish time. The count and icon depend on whether the item has one
 * checkpoint or several. Both nested lists are disabled so they take no focus, clicks or pressed
 * state.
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
import com.draderel.lovepolling.data.CheckPointDto;
import com.draderel.lovepolling.widget.RListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：我的任务
 */
public class AdaFragMyTask extends MAdapter<CheckPointDto.Check> {

	private LayoutInflater mInflater;
	private List<CheckPointDto.Check> list = new ArrayList<>();
	AdaTaskServicer serviceradapter;
	AdaFinishTime finishadapter;
	/**
	 * Shared by every instance. Only this class's Utility writes it.
	 */
	static int lv_height;
	private List<CheckPointDto.Check.CheckPoint> gList;
	private List<CheckPointDto.Check.CheckPoint.CheckLogs> mList;
	private Context context;

	public AdaFragMyTask(Context context, List<CheckPointDto.Check> check) {
		super(context, check);
		mInflater = LayoutInflater.from(context);
		this.list = check;
		this.context = context;
	}



	public class ViewHolder {
		@ViewInject(R.id.tv_time)
		public TextView tv_time;
		@ViewInject(R.id.tv_content)
		public TextView tv_content;
		@ViewInject(R.id.lv_servicer)
		public RListView lv_servicer;
		@ViewInject(R.id.lv_finish_time)
		public RListView lv_finish_time;
		@ViewInject(R.id.ig_ling)
		public ImageView ig_ling;
		@ViewInject(R.id.ig_eyes)
		public ImageView ig_eyes;
		@ViewInject(R.id.ig_timezhou_bottom)
		public ImageView ig_timezhou_bottom;
		@ViewInject(R.id.linear_task_content)
		public LinearLayout linear_task_content;
		@ViewInject(R.id.tv_task_count)
		public TextView tv_task_count;

		public ViewHolder(View contentView) {
			ViewUtils.inject(this, contentView);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_frag_my_task, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

		// TimeTxt is dereferenced directly, so every item needs a non-null TimeTxt.
		holder.tv_time.setText(getItem(position).TimeTxt.toString());

		// With one checkpoint, the row shows that checkpoint's checkNumber followed by "次巡检", with
		// the eye icon. Otherwise it shows the checkpoint count followed by "个任务", with the bell
		// icon. An item with 3 checkpoints therefore reads "3个任务".
		if(getItem(position).checkPoints.size()==1){
			holder.tv_task_count.setText(String.valueOf(getItem(position).checkPoints.get(0).checkNumber));
			holder.ig_eyes.setVisibility(View.VISIBLE);
			holder.ig_ling.setVisibility(View.GONE);
			holder.tv_content.setText("次巡检");
		}else {
			holder.tv_task_count.setText(String.valueOf(getItem(position).checkPoints.size()));
			holder.ig_ling.setVisibility(View.VISIBLE);
			holder.ig_eyes.setVisibility(View.GONE);
			holder.tv_content.setText("个任务");
		}
		// The nested servicer adapter gets the item's own checkpoint list, with no copy, and is
		// rebuilt on every bind.
		gList = getItem(position).checkPoints;
		serviceradapter = new AdaTaskServicer(context,gList);
		holder.lv_servicer.setAdapter(serviceradapter);


		// Only the first checkpoint's State decides whether the finish time shows. checkPoints
		// must therefore hold at least one entry, or get(0) throws.
		if(getItem(position).checkPoints.get(0).State==1||getItem(position).checkPoints.get(0).State==2){

			holder.lv_finish_time.setVisibility(View.VISIBLE);
			mList = new ArrayList<CheckPointDto.Check.CheckPoint.CheckLogs>();
			// A single synthetic log is built whose CheckTime is the item's FinishTime. This lets
			// AdaFinishTime show that time, or hide it when it is empty.
			CheckPointDto.Check.CheckPoint.CheckLogs check = new CheckPointDto.Check.CheckPoint.CheckLogs();
			check.CheckTime = getItem(position).FinishTime;
			mList.add(check);
			finishadapter = new AdaFinishTime(context,mList);
			holder.lv_finish_time.setAdapter(finishadapter);
		}else{

			// INVISIBLE keeps the list's space, so rows with and without a finish time keep the
			// same layout.
			holder.lv_finish_time.setVisibility(View.INVISIBLE);

		}


		// Both nested lists have focus, click, press and enabled state all switched off, so they
		// do not react to touches themselves.
		holder.lv_servicer.setFocusable(false);
		holder.lv_servicer.setClickable(false);
		holder.lv_servicer.setPressed(false);
		holder.lv_servicer.setEnabled(false);
		holder.lv_finish_time.setFocusable(false);
		holder.lv_finish_time.setClickable(false);
		holder.lv_finish_time.setPressed(false);
		holder.lv_finish_time.setEnabled(false);

		return convertView;
	}



	/**
	 * Adds up each row's natural height plus n-1 dividers and stores the total in both the list's
	 * layout params and the static lv_height.
	 */
	public static class Utility {
		public static void setListViewHeightBasedOnChildren(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter();
			if(listAdapter==null) {
				return;
			}

			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			lv_height = params.height;
			listView.setLayoutParams(params);
		}
	}

}
