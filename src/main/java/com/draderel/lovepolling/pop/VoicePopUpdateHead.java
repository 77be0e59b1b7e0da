/*
 * Shows a full-screen bottom popup with three buttons for getting a voice recording: record one,
 * pick one from the album, or cancel. The constructor builds the whole popup once, and show() and
 * hide() only toggle it. Button clicks go to onClick, which hands the record and album choices to
 * a TakevoiceListener set from outside. setTakevoiceListener must be called before the first
 * record or album click.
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
 * 语音采集弹窗
 * 
 */
public class VoicePopUpdateHead implements CanShow, OnClickListener {

	private Context context;
	private View view;
	/**
	 * Inflated popup content; it owns the three buttons and is the view the PopupWindow displays.
	 */
	private View voice_popview;
	private Button voice_mPai;
	private Button voice_mBendi;
	private Button voice_mCancle;
	private PopupWindow voice_popwindow;
	/**
	 * Receives the record and album choices; it stays null until setTakevoiceListener is called.
	 */
	private TakevoiceListener takevoiceListener;

	public interface TakevoiceListener {
		void getByAlbum();
		void takevoice();

		void cancle();
	}

	public VoicePopUpdateHead(Context context, View view) {
		this.context = context;
		this.view = view;
		// Inflated with a null parent, so the popup's size comes from the PopupWindow's
		// FILL_PARENT arguments rather than from a parent layout.
		voice_popview = LayoutInflater.from(this.context).inflate(R.layout.pop_upload_voice, null);
		voice_mPai = (Button) voice_popview.findViewById(R.id.btn_voice);
		voice_mBendi = (Button) voice_popview.findViewById(R.id.btn_album);
		voice_mCancle = (Button) voice_popview.findViewById(R.id.btn_cancel);
		// setFlags replaces all the paint flags with the underline flag, so anti-aliasing has to
		// be switched on again on the next line.
		voice_mPai.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		voice_mPai.getPaint().setAntiAlias(true);// 抗锯齿
		voice_mBendi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		voice_mBendi.getPaint().setAntiAlias(true);// 抗锯齿
		voice_mCancle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		voice_mCancle.getPaint().setAntiAlias(true);// 抗锯齿
		voice_mPai.setOnClickListener(this);
		voice_mBendi.setOnClickListener(this);
		voice_mCancle.setOnClickListener(this);
		// Both dimensions are FILL_PARENT, so the popup covers the whole window and the layout
		// decides where the buttons sit.
		voice_popwindow = new PopupWindow(voice_popview, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		voice_popwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		voice_popwindow.setTouchable(true);
		voice_popwindow.setOutsideTouchable(false);
		// Focusable lets the popup take key input away from the activity underneath while it is
		// open.
		voice_popwindow.setFocusable(true);
	}

	@Override
	public void hide() {
		voice_popwindow.dismiss();
	}

	@Override
	public boolean isShow() {
		return voice_popwindow.isShowing();
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void show() {
		// The anchor view is used only to reach its window; the popup is placed at the bottom
		// centre with no offset.
		voice_popwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The album and record choices leave the popup open, so the listener has to call
			// hide() itself if it wants the popup closed.
			case R.id.btn_album:
				if (context != null) {
					takevoiceListener.getByAlbum();
				}
				break;
			case R.id.btn_cancel:
				// Cancel only dismisses the popup; it does not call any method on the listener.
				hide();
				break;
			case R.id.btn_voice:
				if (context != null) {
					takevoiceListener.takevoice();
				}
				break;
			default:
				break;
		}
	}

	public void setTakevoiceListener(TakevoiceListener takevoiceListener) {
		this.takevoiceListener = takevoiceListener;
	}
}
