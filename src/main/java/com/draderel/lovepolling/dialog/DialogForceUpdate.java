/*
 * Shows a mandatory update prompt whose working button opens the version's update url and then
 * sends ActLauch.EXIT_CODE to ActLauch handlers. Both constructors go through init, which records
 * the version and builds the layout in mcreate. create() stays empty. The cancel button is wired
 * to send the same exit code, but it is hidden when the view is built. The back key is consumed,
 * so the user can only update or leave the prompt up.
 */
package com.draderel.lovepolling.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mdx.mobile.Frame;
import com.mdx.mobile.dialogs.MDialog;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.act.ActLauch;
import com.draderel.lovepolling.data.ConfigEntity;

public class DialogForceUpdate extends MDialog {
	private ConfigEntity app_Version;
	private TextView text_maininfo, text_detailinfo, update_now, update_stop;
	private ProgressBar mProgress;

	@SuppressLint("Override")
	public DialogForceUpdate(Context mContext, ConfigEntity update) {
		super(mContext, R.style.Dialog);
		init(update, 1);
	}

	/**
	 * Built with no version, the update button has no url and does nothing when pressed.
	 */
	public DialogForceUpdate(Context mContext, int type) {
		super(mContext, R.style.Dialog);
		init(null, type);
	}

	@Override
	public void create() {
	}

	private void init(ConfigEntity update, int type) {
		this.app_Version = update;
		mcreate();
	}

	public void mcreate() {
		setContentView(R.layout.dialog_update_force);
		text_maininfo = (TextView) findViewById(R.id.force_update_maininfo);
		text_detailinfo = (TextView) findViewById(R.id.force_update_detail_info);
		update_now = (TextView) findViewById(R.id.force_id_update_now);
		update_stop = (TextView) findViewById(R.id.force_id_update_cancel);
		// Hidden from the start, so its listener has no effect while the view stays gone.
		update_stop.setVisibility(View.GONE);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		// A dialog made from a type alone has no version: no details, and no url to open.
		text_detailinfo.setText("更新内容：\n" + (app_Version == null ? "" : app_Version.getUpdateInfo()));
		text_maininfo.setText("是否立即更新？");
		update_now.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The null check keeps a type-only dialog from reading a url it does not have.
				if (app_Version != null) {
					update(app_Version.getUpdateUrl());
				}
			}
		});
		update_stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Frame.HANDLES.sentAll(ActLauch.class.getName(), ActLauch.EXIT_CODE, null);
			}
		});
	}

	private void update(String updateUrl) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(updateUrl));
		intent.setAction(Intent.ACTION_VIEW);
		getContext().startActivity(intent);
		// The exit code follows startActivity, so the url is already handed off when ActLauch
		// receives it.
		Frame.HANDLES.sentAll(ActLauch.class.getName(), ActLauch.EXIT_CODE, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true eats the back key, which keeps the forced dialog on screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
