/*
 * Shows a full-screen bottom popup with three buttons for getting a video: record one, pick one
 * from the album, or cancel. The constructor builds the whole popup once, and show() and hide()
 * only toggle it. Button clicks go to onClick, which hands the record and album choices to a
 * TakeVideoListener set from outside. setTakeVideoListener must be called before the first record
 * or album click.
 */
package com.draderel.lovepolling.pop;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mdx.mobile.dialogs.imple.CanShow;
import com.draderel.lovepolling.R;

/***
 * 视频采集弹窗
 * 
 */
public class VideoPopUpdateHead implements CanShow , OnClickListener {

	private Context context;
	private View view;
	/**
	 * Inflated popup content; it owns the three buttons and is the view the PopupWindow displays.
	 */
	private View video_popview;
	private Button video_mPai;
	private Button video_mBendi;
	private Button video_mCancle;
	private PopupWindow video_popwindow;
	/**
	 * Receives the record and album choices; it stays null until setTakeVideoListener is called.
	 */
	private TakeVideoListener takeVideoListener;

	public interface TakeVideoListener {
		void getByAlbum();
		void takevideo();

		void cancle();
	}

	public VideoPopUpdateHead(Context context, View view) {
		this.context = context;
		this.view = view;
		// Inflated with a null parent, so the popup's size comes from the PopupWindow's
		// FILL_PARENT arguments rather than from a parent layout.
		video_popview = LayoutInflater.from(this.context).inflate(R.layout.pop_upload_video, null);
		video_mPai = (Button) video_popview.findViewById(R.id.btn_video);
		video_mBendi = (Button) video_popview.findViewById(R.id.btn_album);
		video_mCancle = (Button) video_popview.findViewById(R.id.btn_cancel);
		// setFlags replaces all the paint flags with the underline flag, so anti-aliasing has to
		// be switched on again on the next line.
		video_mPai.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		video_mPai.getPaint().setAntiAlias(true);// 抗锯齿
		video_mBendi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		video_mBendi.getPaint().setAntiAlias(true);// 抗锯齿
		video_mCancle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		video_mCancle.getPaint().setAntiAlias(true);// 抗锯齿
		video_mPai.setOnClickListener(this);
		video_mBendi.setOnClickListener(this);
		video_mCancle.setOnClickListener(this);
		// Both dimensions are FILL_PARENT, so the popup covers the whole window and the layout
		// decides where the buttons sit.
		video_popwindow = new PopupWindow(video_popview, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		video_popwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		video_popwindow.setTouchable(true);
		video_popwindow.setOutsideTouchable(false);
		// Focusable lets the popup take key input away from the activity underneath while it is
		// open.
		video_popwindow.setFocusable(true);
	}

	@Override
	public void hide() {
		video_popwindow.dismiss();
	}

	@Override
	public boolean isShow() {
		return video_popwindow.isShowing();
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void show() {
		// The anchor view is used only to reach its window; the popup is placed at the bottom
		// centre with no offset.
		video_popwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The album and record choices leave the popup open, so the listener has to call
			// hide() itself if it wants the popup closed.
			case R.id.btn_album:
				if (context != null) {
					takeVideoListener.getByAlbum();
				}
				break;
			case R.id.btn_cancel:
				// Cancel only dismisses the popup; it does not call any method on the listener.
				hide();
				break;
			case R.id.btn_video:
				if (context != null) {
					takeVideoListener.takevideo();
				}
				break;
			default:
				break;
		}
	}

	public void setTakeVideoListener(TakeVideoListener takeVideoListener) {
		this.takeVideoListener = takeVideoListener;
	}
}
