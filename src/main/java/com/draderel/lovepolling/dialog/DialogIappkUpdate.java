/*
 * Downloads a new APK inside the dialog, shows its progress and installs it once the file is
 * complete. The constructor records the version and type, then resolves the source url and target
 * path in setNetFile, then fills in the texts and buttons. Pressing update reveals the progress
 * area and the stop button and calls startDownLoad. Its callback moves the bar, retries failures
 * up to maxRetries and installs on success. Stopping calls the overridden cancel, which aborts any
 * running transfer, and sends the update type to ActLauch handlers.
 */
package com.draderel.lovepolling.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mdx.mobile.Frame;
import com.mdx.mobile.dialogs.MDialog;
import com.mdx.mobile.http.Temp;
import com.mdx.mobile.log.MLog;
import com.mdx.mobile.log.ToastShow;
import com.mdx.mobile.utils.AbAppUtil;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.act.ActLauch;
import com.xcecs.wifi.version.protobuf.AppVersion;

import java.io.File;

public class DialogIappkUpdate extends MDialog {
	private AppVersion.Msg_App_Version app_Version;
	private TextView text_maininfo, text_detailinfo, update_now, update_stop;
	private ProgressBar mProgress;
	private HttpUtils httpUtils;
	/**
	 * Both stay empty when there is no version or the target file cannot be resolved, and the
	 * update button then refuses to download.
	 */
	private String downloadUrl = "", targetFilePath = "";
	private HttpHandler<File> loadHandler;
	public static final String DOWNLOAD = "/download";
	private View mPress_layout;
	private final int maxRetries = 5;
	/**
	 * Numbers the current attempt from 1. With maxRetries 5, a run of failures makes attempts 1 to
	 * 5 and then gives up.
	 */
	private int retriedTimes = 1;
	private static final int CONNECT_TIMEOUT = 15000;
	public static final int UPDATE_TYPE_FORCE = 1;
	public static final int UPDATE_TYPE_CHOOSE = 4;
	private int update_type = UPDATE_TYPE_FORCE;

	public DialogIappkUpdate(Activity activity, AppVersion.Msg_App_Version update, int type) {
		super(activity, R.style.Dialog);
		app_Version = update;
		update_type = type;
		setNetFile();
		httpUtils = new HttpUtils(CONNECT_TIMEOUT);
		// The views used here are assigned only in create(), so they must exist before this line.
		// The version must be non-null, because it is read directly.
		text_detailinfo.setText("更新内容：\n" + app_Version.getInfo());
		text_maininfo.setText("最新版本为" + app_Version.getName() + ",是否立即更新？");
		update_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every type, UPDATE_TYPE_CHOOSE included, falls into the same download branch.
				switch (update_type) {
				case UPDATE_TYPE_FORCE:
				default:
					// An empty path means Temp.getDpath returned no file, which is reported as the
					// storage card being unavailable.
					if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(targetFilePath)) {
						Toast.makeText(getContext(), "当前SD卡不可用", Toast.LENGTH_LONG).show();
						return;
					}
					mPress_layout.setVisibility(View.VISIBLE);
					update_now.setVisibility(View.GONE);
					update_stop.setVisibility(View.VISIBLE);
					startDownLoad();
					break;
				}
			}
		});
		update_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
				dismiss();
				// Force sends 1 and every other type sends 4, matching the two type constants.
				switch (update_type) {
				case UPDATE_TYPE_FORCE:
					Frame.HANDLES.sentAll(ActLauch.class.getName(), 1, null);
					break;
				case UPDATE_TYPE_CHOOSE:
				default:
					Frame.HANDLES.sentAll(ActLauch.class.getName(), 4, null);
				}
			}
		});
	}

	@Override
	@SuppressLint("Override")
	public void create() {
		setContentView(R.layout.dialog_update_iappk);
		text_maininfo = (TextView) findViewById(R.id.force_update_maininfo);
		text_detailinfo = (TextView) findViewById(R.id.force_update_detail_info);
		update_now = (TextView) findViewById(R.id.force_id_update_now);
		update_stop = (TextView) findViewById(R.id.force_id_update_cancel);
		update_stop.setVisibility(View.GONE);
		mPress_layout = findViewById(R.id.updatepress);
		mProgress = (ProgressBar) findViewById(R.id.progress);
	}

	private void setNetFile() {
		// Leaves both fields empty when there is no version or a download handle already exists.
		if (app_Version == null || loadHandler != null) {
			return;
		}
		Log.e("setNetFile", System.currentTimeMillis() + "");
		this.downloadUrl = app_Version.getUpdateUrl();
		// The file name is the package name, a dash, the version name and ".apk". For example,
		// "com.draderel.lovepolling" with version "2.1" gives "com.draderel.lovepolling-2.1.apk"
		// in the DOWNLOAD folder.
		File targetFile = Temp.getDpath(getContext().getPackageName() + "-" + app_Version.getName() + ".apk", DOWNLOAD);
		if (targetFile != null)
			targetFilePath = targetFile.getAbsolutePath();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startDownLoad() {
		// The true and false arguments ask xUtils to resume a partial file and not rename it, so a
		// retry continues from the bytes already saved. Each retry replaces loadHandler, so
		// cancel() always stops the latest attempt.
		loadHandler = httpUtils.download(downloadUrl, targetFilePath, true, false, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Dividing as doubles before the int cast keeps the fraction. For example,
				// 3,000,000 of 12,000,000 bytes gives 0.25 × 100 = 25.
				mProgress.setProgress((int) (((double) current / (double) total) * 100));
				// Any progress resets the count, so only consecutive failures use up the retry
				// limit.
				retriedTimes = 1;
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 416 is the HTTP status for an unsatisfiable range. With resuming on, it is
				// treated as the file already being complete, so the code goes straight to
				// installing.
				if (error.getExceptionCode() == 416) {
					mProgress.setProgress(100);
					ToastShow.Toast(getContext(), "文件已下载");
					cancel();
					dismiss();
					AbAppUtil.install(getContext(), targetFilePath);
				} else {
					MLog.D("文件下载错误：" + msg + " ---code =" + error.getExceptionCode());
					// With retriedTimes at 1 to 4 another attempt starts. At 5 the dialog gives up
					// and closes.
					if (retriedTimes < maxRetries) {
						ToastShow.Toast(getContext(), "重新连接中……");
						retriedTimes++;
						startDownLoad();
					} else {
						ToastShow.Toast(getContext(), "请检查网络……");
						cancel();
						dismiss();
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				ToastShow.Toast(getContext(), "下载成功");
				AbAppUtil.install(getContext(), targetFilePath);
				cancel();
				dismiss();
			}
		});
	}

	/**
	 * 取消更新
	 */
	@Override
	public void cancel() {
		// Only a handle that is still running is cancelled, and the dialog then closes as usual
		// through super.cancel.
		if (loadHandler != null && !loadHandler.isCancelled()) {
			loadHandler.cancel();
		}
		super.cancel();
	}
}
