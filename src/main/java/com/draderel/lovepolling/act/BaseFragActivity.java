/*
 * Gives fragment-holding screens a main-thread handler that broadcasts can reach only after setId.
 * Unlike BaseActivity it registers nothing in onCreate, and onDestroy unregisters the handler
 * whether or not setId ran.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.mdx.mobile.Frame;

/**
 * Base of the screens that hold fragments. setId registers the screen in Frame.HANDLES under that
 * id, so Frame.HANDLES.sentAll(id, ...) reaches disposeMsg.
 */
public abstract class BaseFragActivity extends FragmentActivity {
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			disposeMsg(msg.what, msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		create(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		Frame.HANDLES.remove(handler);
		super.onDestroy();
	}

	protected abstract void create(Bundle savedInstanceState);

	public void setId(String id) {
		// Call from create or later; the handler then stays registered under id until onDestroy.
		Frame.HANDLES.add(id, handler);
	}

	public void disposeMsg(int type, Object obj) {
	}
}
