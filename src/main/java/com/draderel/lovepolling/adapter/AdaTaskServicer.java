/*
 * Renders each checkpoint of a task as a list row whose text joins the department and card names,
 * and whose colours, time line and strike-through follow the checkpoint's State. Rows are recycled
 * through a ViewHolder kept as the view's tag, so getView first resets the styles that only some
 * states change and then applies the state's look. Items are read through getItem of the MAdapter
 * base.
 */
package com.draderel.lovepolling.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.adapter.MAdapter;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.data.CheckPointDto;

import java.util.ArrayList;
import java.util.List;

public class AdaTaskServicer extends MAdapter<CheckPointDto.Check.CheckPoint> {
    private LayoutInflater mInflater;
    private List<CheckPointDto.Check.CheckPoint> list = new ArrayList<>();
    private Context context;
    public AdaTaskServicer(Context context, List<CheckPointDto.Check.CheckPoint> gList) {
        super(context, gList);
        this.mInflater = LayoutInflater.from(context);
        this.list = gList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the item root's layout_* attributes are not applied;
            // the holder is made once per new row and reused through the tag.
            convertView = mInflater.inflate(R.layout.item_task_servicer, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // DepartText and CardName must both be non-null, since toString is called on them; the row
        // reads as the department, a colon, then the card name.
        holder.tv_scene.setText(getItem(position).DepartText.toString() + " : " +getItem(position).CardName.toString());
        // A recycled row first gets back the layout's colours and loses a strike-through, which
        // states 1 and 2 keep.
        holder.tv_scene.setTextColor(Color.parseColor("#333333"));
        holder.tv_time.setTextColor(Color.parseColor("#555555"));
        holder.linear_seriver.setBackgroundResource(R.drawable.servicer_bg);
        holder.tv_scene.setPaintFlags(holder.tv_scene.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // States 3 and 0 both show the check time in white over a solid background, orange for 3
        // and grey for 0; states 2 and 1 show the time over the layout background reset above, and
        // 2 also strikes through the text. Any other State leaves the time view's visibility as
        // the layout or the recycled row had it.
        if(getItem(position).State == 3){
            holder.tv_scene.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(getItem(position).ParaCheckTime.toString());
            holder.tv_time.setTextColor(Color.parseColor("#ffffff"));
            holder.linear_seriver.setBackgroundColor(Color.parseColor("#f8913e"));
        }else if(getItem(position).State == 0){
            holder.tv_scene.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(getItem(position).ParaCheckTime.toString());
            holder.linear_seriver.setBackgroundColor(Color.parseColor("#777777"));
            holder.tv_time.setTextColor(Color.parseColor("#ffffff"));
        }else if(getItem(position).State == 2){
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(getItem(position).ParaCheckTime.toString());

            holder.tv_scene.setPaintFlags(holder.tv_scene.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else if(getItem(position).State == 1){
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(getItem(position).ParaCheckTime.toString());
        }

        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.tv_scene)
        public TextView tv_scene;
        @ViewInject(R.id.tv_time)
        public TextView tv_time;
        @ViewInject(R.id.linear_seriver)
        public LinearLayout linear_seriver;

        public ViewHolder(View contentView) {
            ViewUtils.inject(this, contentView);
        }

    }
    
}
