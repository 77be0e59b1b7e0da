// Stand-in for xUtils 2's HttpHandler: the running request, which can be cancelled.
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {
	private volatile boolean cancelled;
	private volatile Call call;

	public void setCall(Call call) {
		this.call = call;
	}

	public void cancel() {
		cancelled = true;
		if (call != null) {
			call.cancel();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
