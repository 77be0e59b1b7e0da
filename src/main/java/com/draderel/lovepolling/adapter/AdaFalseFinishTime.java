/*
 * Fills each row of a completion-time list with the same placeholder text, "AM" and "09:00". The
 * row's string value picks the branch, and a recycled row view is reused by reading its cached
 * holder from the view's tag.
 */
package com.draderel.lovepolling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.adapter.MAdapter;
import com.draderel.lovepolling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：完成提交时间的adapter虚假填充数据
 */
public class AdaFalseFinishTime extends MAdapter<String> {

	private LayoutInflater mInflater;
	private List<String> list = new ArrayList<String>();
	private Context context;

	public AdaFalseFinishTime(Context context, List<String> list) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	/**
	 * Holds one row's two text views. The constructor lets xUtils fill the annotated fields from
	 * the row view, so it needs a view inflated from item_finish_time.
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
			// A row is inflated only when there is no view to recycle. The holder is then stored
			// in the tag, so later calls skip the view lookups.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_finish_time, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

		// Only the strings "0" to "3" set any text. Any other value leaves a recycled row showing
		// whatever it last displayed.
		if(list.get(position).equals("0")){

			holder.tv_ampm.setText("AM");
			holder.tv_finish_time.setText("09:00");
		}else if(list.get(position).equals("1")){

			holder.tv_ampm.setText("AM");
			holder.tv_finish_time.setText("09:00");
		}else if(list.get(position).equals("2")){

			holder.tv_ampm.setText("AM");
			holder.tv_finish_time.setText("09:00");
		}else if(list.get(position).equals("3")){

			holder.tv_ampm.setText("AM");
			holder.tv_finish_time.setText("09:00");
		}

		return convertView;
	}


}
