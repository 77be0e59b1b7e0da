// Stand-in for xUtils 2's HttpUtils: send (GET, or POST as form / multipart) and download (progress, resume by Range, cancel),
// done with okhttp3; every callback is posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
	private static final OkHttpClient BASE = new OkHttpClient();
	private final OkHttpClient client;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		client = BASE.newBuilder().connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(connTimeout, TimeUnit.MILLISECONDS).build();
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		Request.Builder builder = new Request.Builder().url(url);
		if (method == HttpRequest.HttpMethod.POST) {
			builder.post(body(params));
		}
		final HttpHandler<String> handler = new HttpHandler<String>();
		Call call = client.newCall(builder.build());
		handler.setCall(call);
		// xUtils calls the callback's onStart before a request goes out; this stub never does, so
		// the first call a callback gets is onLoading, onSuccess or onFailure.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				failure(handler, callBack, 0, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (ResponseBody body = response.body()) {
					final int code = response.code();
					if (code >= 300) {
						failure(handler, callBack, code, response.message());
						return;
					}
					success(handler, callBack, new ResponseInfo<String>(body.string(), code));
				} catch (IOException e) {
					failure(handler, callBack, 0, String.valueOf(e.getMessage()));
				}
			}
		});
		return handler;
	}

	/**
	 * Downloads url into target. With autoResume an existing partial file is continued with a Range
	 * request (a server answering 416 means it is complete). autoRename is accepted and ignored: the
	 * file keeps the name it is given.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final File file = new File(target);
		final long start = autoResume && file.exists() ? file.length() : 0;
		Request.Builder builder = new Request.Builder().url(url);
		if (start > 0) {
			builder.header("Range", "bytes=" + start + "-");
		}
		Call call = client.newCall(builder.build());
		handler.setCall(call);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				failure(handler, callBack, 0, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (ResponseBody body = response.body()) {
					int code = response.code();
					if (code >= 300) {
						failure(handler, callBack, code, response.message());
						return;
					}
					boolean append = code == 206;
					long done = append ? start : 0;
					long length = body.contentLength();
					final long total = length < 0 ? -1 : done + length;
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long shown = 0;
					try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							if (handler.isCancelled()) {
								return;
							}
							out.write(buf, 0, n);
							done += n;
							long now = System.currentTimeMillis();
							if (now - shown >= 200) {
								shown = now;
								loading(handler, callBack, total, done);
							}
						}
					}
					loading(handler, callBack, total, done);
					success(handler, callBack, new ResponseInfo<File>(file, code));
				} catch (IOException e) {
					failure(handler, callBack, 0, String.valueOf(e.getMessage()));
				}
			}
		});
		return handler;
	}

	private static RequestBody body(RequestParams params) {
		if (params == null || params.files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			if (params != null) {
				for (String[] p : params.texts) {
					form.add(p[0], p[1] == null ? "" : p[1]);
				}
			}
			return form.build();
		}
		MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (String[] p : params.texts) {
			multi.addFormDataPart(p[0], p[1] == null ? "" : p[1]);
		}
		for (Object[] f : params.files) {
			File file = (File) f[1];
			multi.addFormDataPart((String) f[0], file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
		}
		return multi.build();
	}

	private static <T> void success(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		post(new Runnable() {
			public void run() {
				// A cancelled handler drops the result without a call; xUtils instead calls the
				// callback's onCancelled.
				if (!handler.isCancelled()) {
					callBack.onSuccess(info);
				}
			}
		});
	}

	private static <T> void failure(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final int code, final String msg) {
		post(new Runnable() {
			public void run() {
				if (!handler.isCancelled()) {
					callBack.onFailure(new HttpException(code, msg), msg);
				}
			}
		});
	}

	private static <T> void loading(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final long total, final long current) {
		post(new Runnable() {
			public void run() {
				if (!handler.isCancelled()) {
					callBack.onLoading(total, current, false);
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
