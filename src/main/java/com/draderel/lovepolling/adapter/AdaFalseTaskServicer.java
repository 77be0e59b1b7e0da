/*
 * Fills each row of a service-provider list with one fixed placeholder line. The row's string
 * value selects the branch, and recycled row views are reused through a holder kept in the view
 * tag.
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
 * 此类描述的是：服务商adapter虚假填充数据
 */
public class AdaFalseTaskServicer extends MAdapter<String> {

	private LayoutInflater mInflater;
	private List<String> list = new ArrayList<String>();
	private Context context;

	public AdaFalseTaskServicer(Context context, List<String> list) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}


	/**
	 * Wraps the row's single text view. xUtils injects it from the given row view, which must come
	 * from item_task_servicer.
	 */
	public class ViewHolder {
		@ViewInject(R.id.tv_scene)
		public TextView tv_scene;

		public ViewHolder(View contentView) {
			ViewUtils.inject(this, contentView);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			// A new row view is inflated and tagged with its holder only when none is offered for
			// reuse.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_task_servicer, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

		// Only the values "0" to "3" write text. For any other value, a reused row keeps the line
		// it showed before.
		if(list.get(position).equals("0")){

			holder.tv_scene.setText("现场1: 服务器1");
		}else if(list.get(position).equals("1")){

			holder.tv_scene.setText("现场1: 服务器1");
		}else if(list.get(position).equals("2")){

			holder.tv_scene.setText("现场1: 服务器1");
		}else if(list.get(position).equals("3")){

			holder.tv_scene.setText("现场1: 服务器1");
		}

		return convertView;
	}


}
