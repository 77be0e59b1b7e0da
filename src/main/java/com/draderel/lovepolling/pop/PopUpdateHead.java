/*
 * Shows a full-screen popup with three underlined buttons: take a photo, pick from the album, or
 * cancel. Photo and album clicks go to the TakePhotoListener given to setTakePhotoListener, which
 * must be set before the popup is shown; cancel only dismisses the window. show places the popup
 * in the window of the view passed to the constructor.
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
 * 图片采集弹窗：拍照或从相册选择
 * 
 */
public class PopUpdateHead implements CanShow, OnClickListener {

	private Context context;
	private View view;
	private View popview;
	private Button mPai;
	private Button mBendi;
	private Button mCancle;
	private PopupWindow popwindow;
	private TakePhotoListener takePhotoListener;

	/**
	 * Callbacks for the popup buttons. Nothing in this class calls cancle(); the cancel button
	 * only hides the window.
	 */
	public interface TakePhotoListener {
		void getByAlbum();
		void takePhoto();

		void cancle();
	}

	public PopUpdateHead(Context context, View view) {
		this.context = context;
		this.view = view;
		popview = LayoutInflater.from(this.context).inflate(R.layout.pop_update_head, null);
		mPai = (Button) popview.findViewById(R.id.btn_photo);
		mBendi = (Button) popview.findViewById(R.id.btn_album);
		mCancle = (Button) popview.findViewById(R.id.btn_cancel);
		// setFlags replaces all paint flags with the underline, so anti-aliasing has to be
		// switched back on after it.
		mPai.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mPai.getPaint().setAntiAlias(true);// 抗锯齿
		mBendi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mBendi.getPaint().setAntiAlias(true);// 抗锯齿
		mCancle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mCancle.getPaint().setAntiAlias(true);// 抗锯齿
		mPai.setOnClickListener(this);
		mBendi.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		// Matching the parent both ways makes the popup cover the whole window, leaving no outside
		// to touch.
		popwindow = new PopupWindow(popview, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A background lets the focused popup close itself on the back key.
		popwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(false);
		// Focus sends key events, back included, to the popup while it shows.
		popwindow.setFocusable(true);
	}

	@Override
	public void hide() {
		popwindow.dismiss();
	}

	@Override
	public boolean isShow() {
		return popwindow.isShowing();
	}

	/**
	 * Required by CanShow; the type has no effect here.
	 */
	@Override
	public void setType(int type) {
	}

	@Override
	public void show() {
		// At the bottom centre of the window holding `view`, which must be attached.
		popwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Photo and album clicks leave the popup open; the callers hide it once a picture arrives.
		switch (v.getId()) {
			case R.id.btn_album:
				if (context != null) {
					takePhotoListener.getByAlbum();
				}
				break;
			case R.id.btn_cancel:
				hide();
				break;
			case R.id.btn_photo:
				if (context != null) {
					takePhotoListener.takePhoto();
				}
				break;
			default:
				break;
		}
	}

	public void setTakePhotoListener(TakePhotoListener takePhotoListener) {
		// Replaces any earlier listener; the popup keeps only one.
		this.takePhotoListener = takePhotoListener;
	}
}
