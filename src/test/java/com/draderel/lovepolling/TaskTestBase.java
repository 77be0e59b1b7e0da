/*
 * Gives each task-screen test a fixed clock and shared helpers. Before each test the default zone
 * becomes Asia/Shanghai and SystemClock is set, and after the test the earlier zone is put back.
 * The helpers post forms straight to the local server with F.userId and F.verify and turn the
 * replies into Gson trees. Other helpers read what the screens show: a TextView's text, or whether
 * a list row is red.
 */
package com.draderel.lovepolling;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draderel.lovepolling.offline.OffLineData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;

/** The task screens' tests: the app's own zone (GMT+8, as its screens compute today) and direct calls to the server. */
abstract class TaskTestBase extends AppTest {
	/**
	 * The default zone found before the test, which restoreTime puts back.
	 */
	private TimeZone zone;

	@Before
	public void chinaTime() throws Exception {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		// The framework's clock (android.text.format.Time) starts at 1970, while the app's own code and the server
		// read the real one: set it to 01:00 today in China, an hour when the UTC date is still yesterday.
		SystemClock.setCurrentTimeMillis(LocalDate.now().atTime(1, 0).atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
	}

	@After
	public void restoreTime() {
		TimeZone.setDefault(zone);
	}

	/**
	 * A yyyy-MM-dd date counted from today in the default zone, so after chinaTime it is the date
	 * in China; day(-1) is yesterday.
	 */
	protected static String day(int fromToday) {
		return LocalDate.now().plusDays(fromToday).toString();
	}

	/**
	 * Throws if id is not found under parent or does not name a TextView.
	 */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Posts to the server as the logged-in user; returns its reply. */
	protected JsonObject call(String path, String... pairs) throws Exception {
		FormBody.Builder form = new FormBody.Builder().add("userId", String.valueOf(F.userId)).add("verify", F.verify);
		// The pairs alternate name and value; an odd count reads past the end of the array.
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(pairs[i], pairs[i + 1]);
		}
		Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(form.build()).build();
		// The reply's error field is not checked, so a failed call comes back as an ordinary
		// reply.
		String body = new OkHttpClient().newCall(request).execute().body().string();
		return new Gson().fromJson(body, JsonObject.class);
	}

	/** Stores today's offline copy from the server, as the task screen does. */
	protected OffLineData storeToday() throws Exception {
		OffLineData copy = new Gson().fromJson(call("/CheckPoint/GetOneDayOffLineTask", "currDate", day(0)).get("data"), OffLineData.class);
		F.getConfigurationManager().setOffLineData(copy);
		return copy;
	}

	/** Whether a task list row (item_task_list) shows the red background of a done or edited round. */
	protected static boolean red(ListView list, int row) {
		// A null convertView makes the adapter build a fresh row, so rows that are off screen can
		// be checked too.
		Object background = list.getAdapter().getView(row, null, list).findViewById(R.id.rel_tasklist).getBackground();
		return background instanceof ColorDrawable
				&& ((ColorDrawable) background).getColor() == app().getResources().getColor(R.color.red);
	}

	/** The server's record of one round: GetCheckPoint's CheckPointState. */
	protected JsonObject round(String date, int point, int serial) throws Exception {
		return call("/CheckPoint/GetCheckPoint", "currDate", date, "cardId", "" + point, "serialNum", "" + serial)
				.getAsJsonObject("data").getAsJsonObject("CheckPointState");
	}
}
