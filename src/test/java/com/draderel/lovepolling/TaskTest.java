/*
 * Tests the task calendar and timeline shown in AgFrame's two fragments, both logged out with demo
 * data and logged in against the local server. It also covers adapter row recycling, the offline
 * copy saved with the day's tasks, reloads after a round is confirmed, and cleanup once the frame
 * is destroyed. Calendar grids put blank cells before the first day so each day sits under its
 * weekday, and pad computes that count so grid positions can be mapped to dates. Server state is
 * changed by calling /CheckPoint/CheckPointConfirm; the screen is then made to reload, and the
 * timeline's finish list is checked.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActTaskList;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.adapter.AdaFinishTime;
import com.draderel.lovepolling.adapter.AdaTaskServicer;
import com.draderel.lovepolling.data.CheckPointDto;
import com.draderel.lovepolling.data.CalendarModel;
import com.draderel.lovepolling.data.JsonModel;
import com.draderel.lovepolling.frag.FragMyTask;
import com.draderel.lovepolling.frag.FragTaskTrace;
import com.draderel.lovepolling.offline.ActOffLineList;
import com.draderel.lovepolling.offline.OffLineData;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My tasks (FragMyTask) and the task trace (FragTaskTrace) inside AgFrame. */
public class TaskTest extends TaskTestBase {
	/** Blank cells before the first of the days shown: its weekday, Sunday 0. */
	private static int pad(int daysShown) {
		// getValue gives Monday 1 through Sunday 7, so % 7 turns Sunday into 0 and leaves Saturday
		// at 6. For example, with 30 days shown the first day is today minus 29; if that is a
		// Wednesday, pad is 3 and that day sits at grid position 3.
		return LocalDate.now().minusDays(daysShown - 1).getDayOfWeek().getValue() % 7;
	}

	private static boolean finishShown(ListView timeline) {
		// A fresh row 0 is built each time, so the result reflects the adapter's current data
		// rather than a view already on screen.
		View row = timeline.getAdapter().getView(0, null, timeline);
		return row.findViewById(R.id.lv_finish_time).getVisibility() == View.VISIBLE;
	}

	@Test
	public void loggedOutShowsDemoCalendarAndTimeline() {
		AgFrame frame = start(AgFrame.class, new Intent());
		GridView calendar = view(frame, R.id.gv_calendar);
		ListAdapter cells = calendar.getAdapter();
		int pad = pad(30);
		for (int i = 0; i < pad; i++) {
			// Padding cells carry time 0.
			assertEquals(0, ((CalendarModel) cells.getItem(i)).getTime());
		}
		assertEquals(LocalDate.now().minusDays(29).getDayOfMonth(), ((CalendarModel) cells.getItem(pad)).getDay());
		assertEquals(LocalDate.now().getDayOfMonth(), ((CalendarModel) cells.getItem(pad + 29)).getDay());
		// In the demo grid the total cell count is a multiple of 7, so the last week is filled
		// out.
		assertEquals(0, cells.getCount() % 7);
		calendar.performItemClick(null, pad, pad);
		// Clicking the first real day shows its date in the header with dots in place of dashes.
		assertEquals(day(-29).replace('-', '.'), text(frame, R.id.tv_show_date));

		ListView timeline = view(frame, R.id.lv_task);
		String[] times = { "06:00", "07:00", "09:00", "11:00" };
		// These are the expected sizes of each demo row's servicer list and finish-time list, in
		// the order of the times above.
		int[] servicers = { 2, 2, 3, 2 }, finishes = { 2, 2, 2, 1 };
		for (int i = 0; i < times.length; i++) {
			View row = timeline.getAdapter().getView(i, null, timeline);
			assertEquals(times[i], text(row, R.id.tv_time));
			assertTall(row.findViewById(R.id.lv_servicer), servicers[i], R.id.tv_scene, "现场1: 服务器1");
			assertTall(row.findViewById(R.id.lv_finish_time), finishes[i], R.id.tv_finish_time, "09:00");
		}
	}

	/** The list holds rows showing the text, and is as tall as its rows and dividers. */
	private static void assertTall(ListView list, int rows, int id, String shown) {
		assertEquals(rows, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(shown, text(first, id));
		// measure(0, 0) passes UNSPECIFIED for both sides, giving the row's natural height.
		first.measure(0, 0);
		assertTrue(first.getMeasuredHeight() > 0);
		// The list's fixed height must equal the rows plus the gaps between them. For example, 3
		// rows of 40 px with a 1 px divider need 3*40 + 2*1 = 122 px.
		assertEquals(rows * first.getMeasuredHeight() + (rows - 1) * list.getDividerHeight(), list.getLayoutParams().height);
	}

	@Test
	public void timelineRowsRecycledShowTheirOwnState() throws Exception {
		List<CheckPointDto.Check.CheckPoint> points = new ArrayList<>();
		// One point is made per state. The state-1 point sits at position 3 and is later drawn
		// into rows first built for states 3, 0 and 2.
		for (int state : new int[] { 3, 0, 2, 1 }) {
			points.add(new CheckPointDto.Check.CheckPoint(new JSONObject("{State:" + state + ",DepartText:a,CardName:b,ParaCheckTime:'08:00',CheckLogs:[]}")));
		}
		AdaTaskServicer servicer = new AdaTaskServicer(app(), points);
		TextView fresh = servicer.getView(3, null, null).findViewById(R.id.tv_scene);
		for (int before = 0; before < 3; before++) {
			// Reusing a row built for another state must reset the text color, paint flags and
			// background, so no styling carries over from the earlier point.
			View row = servicer.getView(3, servicer.getView(before, null, null), null);
			TextView scene = row.findViewById(R.id.tv_scene);
			assertEquals(fresh.getCurrentTextColor(), scene.getCurrentTextColor());
			assertEquals(fresh.getPaintFlags(), scene.getPaintFlags());
			assertFalse(row.findViewById(R.id.linear_seriver).getBackground() instanceof ColorDrawable);
		}
		TextView struck = servicer.getView(2, null, null).findViewById(R.id.tv_scene);
		// State 2 differs from the plain row only by adding strike-through.
		assertEquals(fresh.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG, struck.getPaintFlags());

		View finish = new AdaFinishTime(app(), Arrays.asList(new CheckPointDto.Check.CheckPoint.CheckLogs())).getView(0, null, null);
		// An empty CheckLogs entry hides its time with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, finish.findViewById(R.id.tv_finish_time).getVisibility());
	}

	@Test
	public void loggedInLoadsMonthDayAndOfflineCopyThenReloads() throws Exception {
		login("张三");
		AgFrame frame = start(AgFrame.class, new Intent());
		GridView calendar = view(frame, R.id.gv_calendar);
		ListView timeline = view(frame, R.id.lv_task);
		// The month, the day's tasks and the offline copy arrive separately, so the wait covers
		// all three.
		assertTrue(waitFor(() -> calendar.getAdapter().getCount() > 0 && timeline.getAdapter().getCount() > 0
				&& F.getConfigurationManager().getOffLineData() != null));
		int pad = pad(30);
		// The logged-in grid has no trailing padding: it holds exactly pad + 30 cells, unlike the
		// demo grid.
		assertEquals(pad + 30, calendar.getAdapter().getCount());
		assertEquals(day(-29), ((JsonModel.DataBean) calendar.getAdapter().getItem(pad)).getFullDateTxt());
		View today = calendar.getAdapter().getView(pad + 29, null, calendar);
		// Day numbers are shown with two digits.
		assertEquals(String.format("%02d", LocalDate.now().getDayOfMonth()), text(today, R.id.tvtext));
		assertEquals(View.VISIBLE, today.findViewById(R.id.img_task_off).getVisibility());
		assertEquals(day(0), text(frame, R.id.tv_show_date));

		assertEquals(2, timeline.getAdapter().getCount());
		View row = timeline.getAdapter().getView(0, null, timeline);
		assertEquals("08:00", text(row, R.id.tv_time));
		assertEquals("2", text(row, R.id.tv_task_count));
		FragMyTask frag = (FragMyTask) frame.fragments.get(0);
		// The adapter serves the fragment's own list objects, not copies of them.
		assertSame(frag.mList.get(1), timeline.getAdapter().getItem(1));
		assertFalse(finishShown(timeline));

		OffLineData copy = F.getConfigurationManager().getOffLineData();
		assertEquals(day(0), copy.date);
		assertEquals(6, copy.offlineData.size());
		screenshot(frame, "my_tasks");

		call("/CheckPoint/CheckPointConfirm", "serialNum", "1,", "cardIds", "1", "currDate", day(0));
		// After a round is confirmed for today, the refresh button reloads the list, and row 0
		// then shows its finish list.
		frame.tv_refresh1.performClick();
		assertTrue(waitFor(() -> finishShown(timeline)));

		// Position pad + 28 is yesterday, which has no confirmed rounds yet.
		calendar.performItemClick(null, pad + 28, pad + 28);
		assertEquals(day(-1), text(frame, R.id.tv_show_date));
		assertTrue(waitFor(() -> !finishShown(timeline)));

		call("/CheckPoint/CheckPointConfirm", "serialNum", "1,2,", "cardIds", "1", "currDate", day(-1));
		// The UPDATA local broadcast alone must make the frame reload the selected day.
		LocalBroadcastManager.getInstance(frame).sendBroadcast(new Intent("com.draderel.lovepolling.UPDATA"));
		assertTrue(waitFor(() -> finishShown(timeline)));
	}

	@Test
	public void monthOfTwentyEightDaysFillsTheCalendar() throws Exception {
		StringBuilder days = new StringBuilder();
		for (int i = -27; i <= 0; i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			// This builds 28 days ending today. WeekTxt runs from 1 for Sunday to 7 for Saturday.
			days.append(i == -27 ? "" : ",").append("{FullDateTxt:'" + d + "',WeekTxt:'" + (d.getDayOfWeek().getValue() % 7 + 1) + "',HasTask:0}");
		}
		login("张三");
		// The server answers only the month request with data and returns an error for every other
		// path.
		HttpServer month = replying(path -> path.endsWith("GetOneMonthTask") ? "{error:200,errorMsg:'',data:[" + days + "]}" : "{error:500,errorMsg:'无任务',data:''}");
		F.setPortIp(app(), "127.0.0.1", "" + month.getAddress().getPort());
		GridView calendar = view(start(AgFrame.class, new Intent()), R.id.gv_calendar);
		// The grid is sized by the days the server returns, not by a fixed 30.
		assertTrue(waitFor(() -> calendar.getAdapter().getCount() == pad(28) + 28));
		assertEquals(day(-27), ((JsonModel.DataBean) calendar.getAdapter().getItem(pad(28))).getFullDateTxt());
		month.stop(0);
	}

	@Test
	public void unsentOfflineEditsAskForUpload() throws Exception {
		login("张三");
		OffLineData copy = storeToday();
		// Marking an entry as edited, and setting the modify flag, makes AgFrame ask for an upload
		// and open ActOffLineList.
		copy.offlineData.get(0).hasModify = true;
		F.getConfigurationManager().setOffLineData(copy);
		F.setHasModify(app(), true);
		AgFrame frame = start(AgFrame.class, new Intent());
		assertTrue(waitForToast("有尚未上传的离线任务，请先上传"));
		assertEquals(ActOffLineList.class.getName(), started(frame).getComponent().getClassName());
		// The stored copy keeps its edit, so the frame did not overwrite it with a fresh download.
		assertTrue(F.getConfigurationManager().getOffLineData().offlineData.get(0).hasModify);
	}

	@Test
	public void staleLoginShowsServerMessage() throws Exception {
		login("张三");
		String old = F.verify;
		login("张三");
		// The earlier verify is put back, making the frame's requests carry an outdated login.
		F.setLogin(app(), F.userId, old);
		start(AgFrame.class, new Intent());
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_remind_content) != null));
		assertEquals("登录已失效，请重新登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_remind_content));
	}

	@Test
	public void traceLoadsWeekAndOpensTaskList() throws Exception {
		login("张三");
		AgFrame frame = start(AgFrame.class, new Intent());
		view(frame, R.id.linear_task_frace).performClick();
		FragTaskTrace trace = (FragTaskTrace) frame.fragments.get(1);
		// The trace fragment's view may not exist right after the tab click, hence the wait.
		assertTrue(waitFor(() -> trace.getView() != null));
		GridView calendar = trace.getView().findViewById(R.id.gv_calendar);
		ListView tasks = trace.getView().findViewById(R.id.lv_task);
		assertTrue(waitFor(() -> calendar.getAdapter().getCount() > 0 && tasks.getCount() == 2));
		int pad = pad(7);
		// The week grid holds pad plus 7 cells, with no trailing padding.
		assertEquals(pad + 7, calendar.getAdapter().getCount());
		assertEquals(day(-6), ((JsonModel.DataBean) calendar.getAdapter().getItem(pad)).getFullDateTxt());
		assertEquals(day(0), text(trace.getView(), R.id.tv_show_date));

		// Another day: the list shows that day's rows, here with the rounds done on it.
		call("/CheckPoint/CheckPointConfirm", "serialNum", "1,2,", "cardIds", "1", "currDate", day(-3));
		// Position pad + 3 is the day three days back, where two rounds were just confirmed.
		calendar.performItemClick(null, pad + 3, pad + 3);
		assertTrue(waitFor(() -> tasks.getCount() == 2 && finishShown(tasks)));
		tasks.performItemClick(null, 1, 1);
		Intent next = started(frame);
		assertEquals(ActTaskList.class.getName(), next.getComponent().getClassName());
		assertEquals(day(-3), next.getStringExtra("date"));
		assertEquals("14:00", next.getStringExtra("timeNode"));
		// Clicking row 1 passes the selected date, that row's time node and its id to ActTaskList.
		assertEquals("3", next.getStringExtra("id"));
	}

	@Test
	public void destroyedFrameLeavesNoHourlyReload() throws Exception {
		login("张三");
		ActivityController<AgFrame> frame = Robolectric.buildActivity(AgFrame.class).setup();
		view(frame.get(), R.id.linear_task_frace).performClick();
		assertTrue(waitFor(() -> frame.get().fragments.get(1).getView() != null && F.getConfigurationManager().getOffLineData() != null));
		// The frame is taken through its full teardown, then the main looper is advanced a minute.
		frame.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Past the views' own delayed work, nothing of the frame's stays scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
