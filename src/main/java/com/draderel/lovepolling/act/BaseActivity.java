/*
 * Gives each screen a main-thread handler registered for broadcasts, one reused loading dialog and
 * a POST helper. onCreate registers the handler before calling the subclass's create, so create
 * can already receive messages; onDestroy unregisters it and closes the dialog. loadData sends all
 * its requests at once and counts them in pending: the dialog opens with each request and closes
 * only when the last reply or failure arrives. Subclasses override disposeMessage to read
 * successful replies.
 */
package com.draderel.lovepolling.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draderel.lovepolling.F;
import com.draderel.lovepolling.dialog.DialogLoading;
import com.draderel.lovepolling.dialog.ErrorDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mdx.mobile.Frame;
import com.mdx.mobile.dialogs.imple.Loading;
import com.mdx.mobile.dialogs.imple.MsgDialog;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;
import com.mdx.mobile.log.ErrMsg;
import com.mdx.mobile.tasks.MException;

/**
 * Base of the app's screens. Registered in Frame.HANDLES under its class name while it lives, so
 * Frame.HANDLES.sentAll reaches disposeMsg. loadData posts requests to the server and hands each
 * reply to disposeMessage, or a failure to showError (code 98 when the network fails).
 */
public abstract class BaseActivity extends Activity {
	/** Whether loadData shows the loading dialog. */
	public boolean LoadShow = true;
	/** Delivers its messages to disposeMsg on the main thread. */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			disposeMsg(msg.what, msg.obj);
		}
	};
	private Loading loading;
	/**
	 * Requests sent but not yet answered; only done() lowers it, and the dialog closes when it
	 * reaches 0.
	 */
	private int pending;

	public interface EnsureListener {
		void ensure();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keyed by the concrete subclass's fully qualified name, not BaseActivity's.
		Frame.HANDLES.add(getClass().getName(), handler);
		create(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no broadcast reaches a screen being torn down;
		// closing the dialog here keeps it from outliving its window.
		Frame.HANDLES.remove(handler);
		dismissDialog();
		super.onDestroy();
	}

	protected abstract void create(Bundle savedInstanceState);

	protected abstract void saveInstanceState(Bundle outState);

	protected abstract void restoreInstanceState(Bundle savedInstanceState);

	public void dataLoad(int[] types) {
	}

	public void disposeMessage(Son son) throws Exception {
	}

	public void disposeMsg(int type, Object obj) {
	}

	/** Posts each request to http://F.IP:F.Port/method with F.autoPost and its own parameters. */
	public void loadData(Updateone[] ones) {
		for (final Updateone one : ones) {
			RequestParams params = new RequestParams();
			// The login pairs go first, then the request's own pairs, all as POST body fields.
			for (String[] p : F.autoPost) {
				params.addBodyParameter(p[0], p[1]);
			}
			for (String[] p : one.params) {
				params.addBodyParameter(p[0], p[1]);
			}
			if (LoadShow) {
				showProgressDialog("加载中");
			}
			// Each request adds one here; done() in either callback takes it away again.
			pending++;
			new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/" + one.method, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// done() runs before the reply is handled, so the dialog is already
							// closing if disposeMessage fails; an exception from it is rethrown
							// unchecked.
							done();
							try {
								disposeMessage(one.build(responseInfo.result));
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							done();
							int code = error.getExceptionCode();
							// A failure whose exception code is 0 is shown as 98, while an HTTP
							// status such as 500 is shown as it is.
							showError(new MException(code == 0 ? 98 : code, msg));
						}
					});
		}
	}

	private void done() {
		// With three requests in flight the first two answers bring pending to 2 and then 1, and
		// only the third closes the dialog.
		if (--pending == 0) {
			dismissDialog();
		}
	}

	public void showError(MException e) {
		MsgDialog dialog = new ErrorDialog(this);
		dialog.setMsg(new ErrMsg(e.getCode(), e.getMessage()));
		dialog.show();
	}

	public void showProgressDialog(String msg) {
		// One dialog per screen, created on first use and reused; a later call only changes its
		// text.
		if (loading == null) {
			loading = new DialogLoading(this);
		}
		loading.setMessage(msg);
		loading.show();
	}

	public void dismissDialog() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/** A confirm dialog; ok calls listener.ensure(), cancel (default text 取消) only closes it. */
	public void showEnsureAlert(String title, String msg, String ok, String cancel, final EnsureListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// listener must not be null, since it is called here without a check.
						listener.ensure();
					}
				}).setNegativeButton(cancel == null ? "取消" : cancel, null).show();
	}
}
