/*
 * Binds the activity's one-entry-map rows to task views and tracks which rows are checked.
 * Selection lives in a static map from position to Boolean, which each new adapter refills with
 * false for every row; the activity reads it through getIsSelected. Each row shows its 1-based
 * inspection number, department and card name, and check time, and modified tasks are highlighted.
 */
package com.draderel.lovepolling.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Static, so every adapter instance shares it; building a new adapter replaces it and drops
	 * the earlier checks.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private List<Map<String, OffLineData.offLineDataItem>> list;
	private Context context;

	public OffLineAdapter(Context context,
			List<Map<String, OffLineData.offLineDataItem>> mList) {
		mInflater = LayoutInflater.from(context);
		this.list = mList;
		this.context = context;
		init();
	}

	// 初始化isSelected的数据
	@SuppressLint("UseSparseArrays")
	private void init() {
		// One false entry per row, so get(position) here and in the activity's uploadall finds a
		// value for each row index present at construction.
		isSelected = new HashMap<Integer, Boolean>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_task_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_xianchang.setText("第" + (position + 1) + "次巡检");
		// Each row reads its task back under its position as a string, the key the activity uses
		// when it builds every row map.
		holder.tv_ups.setText(list.get(position).get("" + position).DepartText
				+ ": " + list.get(position).get("" + position).CardName);
		holder.tv_time.setText(list.get(position).get("" + position).ParaCheckTime);

		// The listener is replaced before setChecked so that, when a recycled view is rebound, the
		// stored state of this position is written back to this position and not to the row the
		// view showed before.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isSelected.put(position, isChecked);
			}
		});
		holder.checkbox.setChecked(isSelected.get(position));
		
		// Modified items get the red row background, the others their white.
		if(list.get(position).get(position+"").hasModify){
			holder.rel_tasklist.setBackgroundColor(context.getResources().getColor(R.color.red));
		}else{
			holder.rel_tasklist.setBackgroundColor(Color.WHITE);
		}
		

		return convertView;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public class ViewHolder {

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}

		@ViewInject(R.id.tv_ups)
		public TextView tv_ups;
		@ViewInject(R.id.tv_time)
		public TextView tv_time;
		@ViewInject(R.id.tv_xianchang)
		public TextView tv_xianchang;
		@ViewInject(R.id.ig_turn_detail)
		public ImageView ig_turn_detail;
		@ViewInject(R.id.checkbox)
		public CheckBox checkbox;
		@ViewInject(R.id.ig_select)
		public ImageView ig_select;
		@ViewInject(R.id.linear_select)
		public LinearLayout linear_select;
		@ViewInject(R.id.rel_tasklist)
		public RelativeLayout rel_tasklist;
	}

}
