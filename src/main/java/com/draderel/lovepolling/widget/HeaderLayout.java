/*
 * Custom title bar that inflates its own layout and exposes methods to set the title, switch
 * between a home-page mode and a share mode, and show or hide a back area. Several methods store
 * the owning Activity, and that stored Activity is what the back button later finishes. For this
 * reason setBack depends on setTitle, setBackAndTitle or finishActivity having been called first.
 */
package com.draderel.lovepolling.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderel.lovepolling.R;

/**
 * 自定义Title
 * 
 */
public class HeaderLayout extends RelativeLayout {

	private Button mback;
	private Button mindex;
	private Button mshare;
	private Button mcollection;
	private LinearLayout right;
	public TextView mtitle;// 中间的标题

	public TextView text_right;
	/**
	 * Activity finished by the back button; it is set only through setTitle, setBackAndTitle or
	 * finishActivity.
	 */
	private Activity mact;
	private String mactID;
	private LinearLayout mlayindex;// 首页模式
	private LinearLayout mlayshare;// 分享模式
	private LinearLayout mbacklay;

	public HeaderLayout(Context context) {
		super(context);
		initView(context);
	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The layout is inflated straight into this RelativeLayout, so the child lookups below
		// search the bar's own children.
		View view = LayoutInflater.from(context).inflate(R.layout.view_head, this);
		mbacklay = (LinearLayout) view.findViewById(R.id.backlay);
		mlayindex = (LinearLayout) view.findViewById(R.id.index);
		mlayshare = (LinearLayout) view.findViewById(R.id.share);
		right = (LinearLayout) view.findViewById(R.id.right);
		mback = (Button) view.findViewById(R.id.btn_back);
		mindex = (Button) view.findViewById(R.id.btn_index);
		mshare = (Button) view.findViewById(R.id.btn_share);
		mcollection = (Button) view.findViewById(R.id.btn_collection);
		mtitle = (TextView) view.findViewById(R.id.tv_title_center);
		text_right = (TextView) view.findViewById(R.id.text_right);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(Activity act, String title) {
		mact = act;
		// A null or empty title leaves the current text in place.
		if (title != null && !"".equals(title)) {
			mtitle.setText(title);
		}
		// INVISIBLE rather than GONE keeps the back area's space, so the title does not shift.
		mbacklay.setVisibility(View.INVISIBLE);
	}

	// 首页状态
	public void setNavigationShow() {
		// The home-page and share groups are shown one at a time; setShare swaps them the other
		// way round.
		mlayindex.setVisibility(View.VISIBLE);
		mlayshare.setVisibility(View.GONE);
	}

	public void showRight() {
		right.setVisibility(View.VISIBLE);
	}

	// 设置为分享状态
	public void setShare(String id) {
		mactID = id;
		mlayindex.setVisibility(View.GONE);
		mlayshare.setVisibility(View.VISIBLE);
	}

	public void setBackHide() {
		// Only the button is hidden; the surrounding back area keeps its visibility.
		mback.setVisibility(View.GONE);
	}

	public void setBack() {
		mbacklay.setVisibility(View.VISIBLE);
		// The click finishes mact as it stands at click time; if no method has set mact yet, the
		// click has no Activity to finish.
		mback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mact.finish();
			}
		});
	}

	/**
	 * 隐藏首页分享
	 */
	public void setHide() {
		mlayindex.setVisibility(View.GONE);
		mlayshare.setVisibility(View.GONE);
	}

	public void setBackAndTitle(Activity act, String title) {
		mact = act;
		// The back area is shown only when a non-empty title is given; otherwise neither the title
		// nor the back area changes.
		if (title != null && !"".equals(title)) {
			mtitle.setText(title);
			mbacklay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭传入的Activity
	 */
	public void finishActivity(Activity act) {
		mact = act;
		mact.finish();
	}
}
