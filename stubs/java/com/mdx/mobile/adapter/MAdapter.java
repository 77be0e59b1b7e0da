// Stand-in for MDX's MAdapter: a BaseAdapter over the very list it is given (no copy), so changes to that list show; clear and AddAll notify the views.
package com.mdx.mobile.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MAdapter<T> extends BaseAdapter {
	private final List<T> list;

	public MAdapter(Context context, List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void AddAll(List<T> items) {
		list.addAll(items);
		notifyDataSetChanged();
	}
}
