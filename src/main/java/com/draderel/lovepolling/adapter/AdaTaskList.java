/*
 * Lists checkpoint entries with a checkbox per row and records which positions are checked. Each
 * list element is a map holding the row's data under its own position as a string key. getView
 * fills the labels from that entry, colours the row by State, and binds the checkbox to a static
 * position-to-boolean map. The map is reset in the constructor and exposed through getIsSelected.
 */
package com.draderel.lovepolling.adapter;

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
import com.draderel.lovepolling.data.CheckPointOne;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdaTaskList extends BaseAdapter {

    /**
     * Static, so all instances share one map. Building a new adapter replaces it with a fresh
     * all-false map.
     */
    private static HashMap<Integer, Boolean> isSelected;//用来控制CheckBox的选中状况
    private LayoutInflater mInflater;
    private List<Map<String, CheckPointOne.CheckPointTwo>> list;
    public String taskId = "";
    private Context context;

    public AdaTaskList(Context context, List<Map<String, CheckPointOne.CheckPointTwo>> mList) {
        mInflater = LayoutInflater.from(context);
        this.list = mList;
        this.context = context;
        init();
    }

    public class ViewHolder {
        @ViewInject(R.id.tv_xianchang)
        public TextView tv_xianchang;
        @ViewInject(R.id.tv_time)
        public TextView tv_time;
        @ViewInject(R.id.checkbox)
        public CheckBox checkbox;
        @ViewInject(R.id.linear_select)
        public LinearLayout linear_select;
        @ViewInject(R.id.ig_select)
        public ImageView ig_select;
        @ViewInject(R.id.ig_turn_detail)
        public ImageView ig_turn_detail;
        @ViewInject(R.id.tv_ups)
        public TextView tv_ups;
        @ViewInject(R.id.rel_tasklist)
        public RelativeLayout rel_tasklist;

        public ViewHolder(View contentView) {
            ViewUtils.inject(this, contentView);
        }
    }

    // 初始化isSelected的数据
    @SuppressLint("UseSparseArrays")
    private void init() {
        // One false entry is created per position that exists now. Positions added to the list
        // later have no entry.
        isSelected = new HashMap<Integer, Boolean>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed. Rows read their data straight from list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_task_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each map is read with its own position as the key. Row 2, for example, reads key "2", so
        // each map must hold an entry under that key.
        holder.tv_xianchang.setText("第" + list.get(position).get("" + position).checkNumber + "次巡检");
        holder.tv_ups.setText(list.get(position).get("" + position).DepartText + ": " + list.get(position).get("" + position).CardName);
        holder.tv_time.setText(list.get(position).get("" + position).ParaCheckTime);
        // A State of 1 paints the row's background red; any other State gives it back its white.
        if (1 == list.get(position).get("" + position).State) {
            holder.rel_tasklist.setBackgroundColor(context.getResources().getColor(R.color.red));
        } else {
            holder.rel_tasklist.setBackgroundColor(Color.WHITE);
        }

        // The listener is replaced before setChecked below. This ensures that restoring the state
        // of a recycled checkbox writes to this row's position and not the one it showed before.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  // 记录checkbox的选中状况
                isSelected.put(position, isChecked);
            }
        });
        // The stored Boolean is unboxed, so the position must have an entry from init.
        holder.checkbox.setChecked(isSelected.get(position));
        return convertView;
    }

    //得到选中数据的集合
    public HashMap<Integer, Boolean> getIsSelected() {
        // Returns the shared map itself. Changes made through it affect what rows show the next
        // time they are bound.
        return isSelected;
    }
}
