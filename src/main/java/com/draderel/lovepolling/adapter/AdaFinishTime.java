/*
 * Shows one completion time per row from a list of check logs, appending "完成" to each CheckTime.
 * Rows reuse a holder cached in the view tag, so a recycled view is updated rather than rebuilt.
 */
package com.draderel.lovepolling.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.adapter.MAdapter;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.data.CheckPointDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：完成提交时间
 */
public class AdaFinishTime extends MAdapter<CheckPointDto.Check.CheckPoint.CheckLogs> {

	private LayoutInflater mInflater;
	private List<CheckPointDto.Check.CheckPoint.CheckLogs> list = new ArrayList<>();
	private Context context;

	public AdaFinishTime(Context context, List<CheckPointDto.Check.CheckPoint.CheckLogs> mList) {
		super(context, mList);
		mInflater = LayoutInflater.from(context);
		this.list = mList;
		this.context = context;
	}

	/**
	 * getView writes only tv_finish_time. tv_ampm keeps whatever text the layout gives it.
	 */
	public class ViewHolder {
		@ViewInject(R.id.tv_ampm)
		public TextView tv_ampm;
		@ViewInject(R.id.tv_finish_time)
		public TextView tv_finish_time;

		public ViewHolder(View contentView) {
			ViewUtils.inject(this, contentView);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_finish_time, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

		// TextUtils.isEmpty counts both null and "" as empty. INVISIBLE rather than GONE keeps the
		// row's height, so rows line up whether or not a time is shown.
		holder.tv_finish_time.setVisibility(TextUtils.isEmpty(getItem(position).CheckTime) ? View.INVISIBLE : View.VISIBLE);
		holder.tv_finish_time.setText(getItem(position).CheckTime + "完成");

		return convertView;
	}


}
