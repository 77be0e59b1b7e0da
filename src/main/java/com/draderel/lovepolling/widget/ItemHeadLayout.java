/*
 * Builds a horizontal header in code: a back button that starts hidden and a title that takes the
 * remaining width. Callers reach both through the public fields and show the button themselves.
 */
package com.draderel.lovepolling.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderel.lovepolling.R;

/**
 * A plain title bar built in code: a back button (id btn_back, hidden until shown) and a centred
 * title.
 */
public class ItemHeadLayout extends LinearLayout {

	public Button btn_back;
	public TextView title;

	public ItemHeadLayout(Context context) {
		super(context);
		initView(context);
	}

	public ItemHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		btn_back = new Button(context);
		btn_back.setId(R.id.btn_back);
		btn_back.setText("返回");
		// GONE rather than INVISIBLE, so the hidden button takes no width and the title is centred
		// over the whole bar.
		btn_back.setVisibility(View.GONE);
		addView(btn_back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		// Width 0 with weight 1 makes the title fill whatever width the button leaves.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
