// Stand-in for OKHttpManager (an okhttp helper): postAsync posts a form with okhttp3, parses the reply with gson into
// the callback's type argument and calls the callback on the main looper.
package com.silvervine.cat.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OKHttpManager {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	public static abstract class ResultCallback<T> {
		final Type type;

		public ResultCallback() {
			type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/** The first argument is accepted and unused (the caller passes false); tag becomes the request's tag. */
	public static <T> void postAsync(boolean unused, String url, Map<String, String> params,
			final ResultCallback<T> callback, Object tag) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		final Request request = new Request.Builder().url(url).post(form.build()).tag(tag).build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				error(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try (ResponseBody body = response.body()) {
					String text = body.string();
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final T result = new Gson().fromJson(text, callback.type);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							callback.onResponse(result);
						}
					});
				} catch (Exception e) {
					error(request, e, callback);
				}
			}
		});
	}

	private static void error(final Request request, final Exception e, final ResultCallback<?> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onError(request, e);
			}
		});
	}
}
