/*
 * Measures itself to the full height of all its rows, so it can sit inside another scrolling view.
 */
package com.draderel.lovepolling.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a list row: it measures itself tall enough for all its rows, so it
 * never scrolls on its own.
 */
public class RListView extends ListView {

	public RListView(Context context) {
		super(context);
	}

	public RListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
		// it can carry; under AT_MOST with that bound ListView measures every row and takes their
		// sum.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
