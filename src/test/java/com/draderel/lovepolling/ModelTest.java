/*
 * Checks the rules the task screens rely on without opening any screen: the weekday and
 * day-of-month helpers, lunar month and day names, the JSON reply models built from live server
 * replies, and the offline store's persistence. The reply tests log in first and, where needed,
 * change the server through call, so the replies hold a known state before the models read them.
 * Failing builds go through assertFails, which expects a JSONException for a reply that lacks a
 * required part.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;

import com.draderel.lovepolling.data.CheckPointDetail;
import com.draderel.lovepolling.data.CheckPointDto;
import com.draderel.lovepolling.data.CheckPointOne;
import com.draderel.lovepolling.data.JsonModel;
import com.draderel.lovepolling.data.LunarCalendar;
import com.draderel.lovepolling.offline.OffLineData;
import com.draderel.lovepolling.offline.OffLineDataManager;
import com.draderel.lovepolling.utils.CalenderUtil;
import com.google.gson.Gson;
import com.mdx.mobile.http.json.JsonData;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the task screens rest on: weekdays, lunar dates, the reply models, the offline store. */
public class ModelTest extends TaskTestBase {
	/**
	 * Noon keeps the instant on the same day whatever time-zone offset is applied; Calendar months
	 * count from 0, hence month - 1.
	 */
	private static long noon(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, 12, 0, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void weekdaysAndLunarDates() {
		// These pin the helper's weekday numbering at three fixed days.
		assertEquals(6, CalenderUtil.getWeekdayOfMonth(noon(2024, 2, 10)));
		assertEquals(0, CalenderUtil.getWeekdayOfMonth(noon(2026, 2, 15)));
		assertEquals(3, CalenderUtil.getWeekdayOfMonth(noon(2025, 1, 29)));
		// 00:30 on 10 March in China, still 9 March in UTC.
		assertEquals(10, CalenderUtil.getDay(1710001800000L));

		LunarCalendar lunar = new LunarCalendar();
		// Each row is a day on which a lunar year begins, so it must name the first month and its
		// first day, and the next day must read as the second.
		for (int[] d : new int[][] { { 2024, 2, 10 }, { 2025, 1, 29 }, { 2026, 2, 17 } }) {
			assertEquals("正月", lunar.getLunarDate(d[0], d[1], d[2], false));
			assertEquals("初一", lunar.getLunarDate(d[0], d[1], d[2], true));
			assertEquals("初二", lunar.getLunarDate(d[0], d[1], d[2] + 1, false));
		}
		// The day before a lunar new year is the 29th of the last month, and a leap month is named
		// with its leap prefix.
		assertEquals("廿九", lunar.getLunarDate(2025, 1, 28, false));
		assertEquals("闰六月", lunar.getLunarDate(2025, 7, 25, false));
		assertEquals("十五", lunar.getLunarDate(2025, 10, 6, false));
	}

	@Test
	public void modelsReadTheServerRepliesAndFailOnMissingParts() throws Exception {
		login("张三");
		// Confirming round 2 of card 3 first makes the day's reply carry a point in state 1 with a
		// check log.
		call("/CheckPoint/CheckPointConfirm", "serialNum", "2,", "cardIds", "3", "currDate", day(0));
		CheckPointDto day = new CheckPointDto();
		day.build(new JSONObject(call("/CheckPoint/GetOneDayTask", "currDate", day(0)).toString()));
		// The second time slot is the 14:00 one, and its first point is card 3.
		assertEquals("14:00", day.check.get(1).TimeTxt);
		CheckPointDto.Check.CheckPoint point = day.check.get(1).checkPoints.get(0);
		assertEquals("空调机房", point.CardName);
		assertEquals(1, point.State);
		assertEquals("2", point.CheckLogs.get(0).LogIndex);
		// A slot without its points, or a point that lacks its other fields, must throw rather
		// than build half a model.
		assertFails(new CheckPointDto(), "{\"data\":[{\"TimeTxt\":\"08:00\"}]}");
		assertFails(new CheckPointDto(), "{\"data\":[{\"TimeTxt\":\"08:00\",\"Points\":[{\"ID\":1}]}]}");

		CheckPointOne rounds = new CheckPointOne();
		rounds.build(new JSONObject(call("/CheckPoint/GetOneTimeTask", "currDate", day(0), "pointid", "3").toString()));
		// Point 3 has three rounds: the confirmed second round reads state 1, and the third
		// round's checkNumber is 3.
		assertEquals(3, rounds.checkPointTwos.size());
		assertEquals(1, rounds.checkPointTwos.get(1).State);
		assertEquals(3, rounds.checkPointTwos.get(2).checkNumber);

		CheckPointDetail detail = new CheckPointDetail();
		detail.build(new JSONObject(call("/CheckPoint/GetCheckPoint", "currDate", day(0), "cardId", "3", "serialNum", "2").toString()));
		assertEquals("综合楼", detail.DepartText);
		assertEquals(1, detail.checkPointState.State);
		assertNotNull(detail.checkPointExpand);
		CheckPointDetail partial = new CheckPointDetail();
		// Fields read before the missing part stay set, so CardName is filled while
		// checkPointState stays null.
		assertFails(partial, "{\"data\":{\"CardName\":\"A\"}}");
		assertEquals("A", partial.CardName);
		assertNull(partial.checkPointState);

		// The month reply is read by Gson, not build; it holds 30 days, and the last is day(0)
		// with hasTask 2.
		JsonModel month = new Gson().fromJson(call("/CheckPoint/GetOneMonthTask", "flag", "1").toString(), JsonModel.class);
		assertEquals(30, month.getData().size());
		assertEquals(day(0), month.getData().get(29).getFullDateTxt());
		assertEquals(2, month.getData().get(29).getHasTask());
		// Gson leaves absent fields at their defaults: null for the date text and 0 for hasTask.
		JsonModel.DataBean blank = new Gson().fromJson("{}", JsonModel.DataBean.class);
		assertNull(blank.getFullDateTxt());
		assertEquals(0, blank.getHasTask());
	}

	/**
	 * Passes only if build throws JSONException. Any other exception still fails the test, and a
	 * build that succeeds fails with the offending JSON.
	 */
	private static void assertFails(JsonData model, String json) throws Exception {
		try {
			model.build(new JSONObject(json));
			fail("built without a required part: " + json);
		} catch (JSONException expected) {
		}
	}

	@Test
	public void offlineStoreKeepsOneCopyAcrossRestarts() throws Exception {
		// Before login, with no copy stored, the store holds nothing.
		OffLineDataManager store = F.getConfigurationManager();
		assertNull(store.getOffLineData());
		login("张三");
		OffLineData copy = storeToday();
		copy.offlineData.get(4).hasModify = true;
		copy.offlineData.get(4).CheckPointState.FeedBackPic = "/sdcard/1.jpg";
		store.setOffLineData(copy);
		// Storing null after a real copy must not wipe what was saved, as the reload below shows.
		store.setOffLineData(null);

		// Clearing the singleton field forces getConfigurationManager to build a new manager,
		// which can only return the copy by reading it back from storage, as after an app restart.
		Field instance = OffLineDataManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		OffLineData back = F.getConfigurationManager().getOffLineData();
		assertNotSame(store, F.getConfigurationManager());
		assertEquals(day(0), back.date);
		assertEquals(6, back.offlineData.size());
		// The edit flag, round number, picture path and name all come back as stored.
		assertTrue(back.offlineData.get(4).hasModify);
		assertEquals(2, back.offlineData.get(4).checkNumber);
		assertEquals("/sdcard/1.jpg", back.offlineData.get(4).CheckPointState.FeedBackPic);
		assertEquals("空调机房", back.offlineData.get(4).CardName);
	}
}
