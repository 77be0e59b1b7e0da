/*
 * Shows an equipment-detail screen: it inflates the layout, injects the header, image and text
 * views through ViewUtils, and titles the header with its back control hidden. No state is saved
 * or restored.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.widget.UILImageView;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

public class ActEquipmentDetail extends BaseActivity {

	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	
	@ViewInject(R.id.equipment_image)
	private UILImageView image;
	
	@ViewInject(R.id.tv_equipment_name)
	private TextView equipment_name;
	
	@ViewInject(R.id.tv_scene)
	private TextView tv_scene;
	
	@ViewInject(R.id.tv_parameter)
	private TextView tv_parameter;
	
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_equipment_detail);
		// Must run after setContentView so the annotated views exist to be bound.
		ViewUtils.inject(this);
		
		view_head.setTitle(this, "设备详情");
		// Calls setBackHide where the other screens call setBack.
		view_head.setBackHide();
	
		
	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {

	}

}
