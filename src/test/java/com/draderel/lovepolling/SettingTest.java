/*
 * Tests the settings screen and the screens it opens, against the local server. It covers the
 * reminder toggle, whose state the server keeps, and which entries open which activity when logged
 * in or out. It also covers logout, the rule for uploading offline edits, the server address form,
 * the function introduction page, and my info, including a stale login. Login and address values
 * live in static fields of F and are written through F's setters. Several tests therefore
 * overwrite those fields and reload them from storage, to prove what was actually saved.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActFunctionIntroduction;
import com.draderel.lovepolling.act.ActLogin;
import com.draderel.lovepolling.act.ActMyInfo;
import com.draderel.lovepolling.act.ActSetting;
import com.draderel.lovepolling.act.ActSettingAlterPassword;
import com.draderel.lovepolling.act.ActSettingBackground;
import com.draderel.lovepolling.offline.ActOffLineList;
import com.draderel.lovepolling.offline.OffLineData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings, the server address, the function introduction and my info. */
public class SettingTest extends AppTest {
	private static String text(android.app.Activity act, int id) {
		return ((TextView) view(act, id)).getText().toString();
	}

	/** Clicks the entry and returns the class name of the activity it starts. */
	private static String opens(ActSetting act, int id) {
		view(act, id).performClick();
		Intent next = started(act);
		// Returns null when the click started nothing. Otherwise the started intent must be
		// explicit, or getComponent() would be null here.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void reminderFollowsTheServerAndEntriesOpen() throws Exception {
		login("李四");
		ActSetting act = start(ActSetting.class, new Intent());
		assertEquals("1.0", text(act, R.id.tv_version));
		// The "off" button turns the reminder on, and the two buttons then swap visibility to show
		// the current state.
		view(act, R.id.btn_remind_false).performClick();
		assertTrue(waitForToast("任务提醒已开启"));
		assertEquals(View.VISIBLE, view(act, R.id.btn_remind_true).getVisibility());
		assertEquals(View.GONE, view(act, R.id.btn_remind_false).getVisibility());

		ActSetting again = start(ActSetting.class, new Intent());
		// A fresh screen must read the reminder state back from the server, so the check waits for
		// the async reply.
		assertTrue("the server keeps the reminder on", waitFor(() -> view(again, R.id.btn_remind_true).getVisibility() == View.VISIBLE));
		view(again, R.id.btn_remind_true).performClick();
		assertTrue(waitForToast("任务提醒已关闭"));
		assertEquals(View.VISIBLE, view(again, R.id.btn_remind_false).getVisibility());

		assertEquals(ActMyInfo.class.getName(), opens(again, R.id.rel_my_info));
		assertEquals(ActSettingAlterPassword.class.getName(), opens(again, R.id.rel_alter_pwd));
		assertEquals(ActFunctionIntroduction.class.getName(), opens(again, R.id.rel_introduction));
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		login("张三");
		ActSetting act = start(ActSetting.class, new Intent());
		assertEquals(ActLogin.class.getName(), opens(act, R.id.btn_login_out));
		assertTrue(act.isFinishing());
		// Junk values are set and then reloaded from storage. This proves logout cleared the
		// stored login, not just the in-memory fields.
		F.verify = "x";
		F.getLoginData(app());
		assertEquals("", F.verify);
		assertEquals(0, F.userId);
		// A new settings screen hides the logout button when no one is logged in.
		assertEquals(View.GONE, view(start(ActSetting.class, new Intent()), R.id.btn_login_out).getVisibility());
	}

	@Test
	public void loggedOutEntriesAskForALogin() {
		ActSetting act = start(ActSetting.class, new Intent());
		for (int id : new int[] { R.id.rel_my_info, R.id.rel_alter_pwd, R.id.rel_introduction, R.id.btn_remind_false }) {
			// The reset makes the latest toast belong to this click alone. Each of these entries
			// must start nothing and ask for a login.
			ShadowToast.reset();
			assertNull(opens(act, id));
			assertEquals("您尚未登录，请先登录", ShadowToast.getTextOfLatestToast());
		}
		// The server address entry opens even without a login.
		assertEquals(ActSettingBackground.class.getName(), opens(act, R.id.rel_background));
	}

	@Test
	public void offlineUploadOnlyForTodaysEditedCopy() {
		// F.currentData is fixed so that "today" in the upload rule does not depend on the clock.
		F.currentData = "2025-03-10";
		OffLineData data = new OffLineData();
		data.date = "2025-03-09";
		F.getConfigurationManager().setOffLineData(data);
		ActSetting act = start(ActSetting.class, new Intent());
		// Before any edit is flagged, the stored copy alone is not enough to open the upload list.
		assertNull(opens(act, R.id.upload_offline));
		assertEquals("没有离线任务", ShadowToast.getTextOfLatestToast());
		F.setHasModify(app(), true);
		assertNull("yesterday's copy is not uploaded", opens(act, R.id.upload_offline));
		data.date = "2025-03-10";
		F.getConfigurationManager().setOffLineData(data);
		// Only a copy dated the same as F.currentData, with edits flagged, opens ActOffLineList.
		assertEquals(ActOffLineList.class.getName(), opens(act, R.id.upload_offline));
	}

	@Test
	public void serverAddressIsCheckedAndStored() {
		ActSetting setting = start(ActSetting.class, new Intent());
		view(setting, R.id.rel_background).performClick();
		ActSettingBackground act = start(ActSettingBackground.class, started(setting));
		// The port field is prefilled with the port currently in use.
		assertEquals(String.valueOf(server.port()), text(act, R.id.et_service_setting));
		((EditText) view(act, R.id.et_service_ip)).setText("");
		// An empty IP is reported before the port is looked at.
		view(act, R.id.btn_sure_setting).performClick();
		assertEquals("服务器IP不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(act, R.id.et_service_ip)).setText("10.0.0.2");
		((EditText) view(act, R.id.et_service_setting)).setText("");
		view(act, R.id.btn_sure_setting).performClick();
		assertEquals("服务器端口不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(act, R.id.et_service_setting)).setText("9000");
		view(act, R.id.btn_sure_setting).performClick();
		// Saving valid values sends the user to log in again and closes the form.
		assertEquals(ActLogin.class.getName(), started(act).getComponent().getClassName());
		assertTrue(act.isFinishing());
		// The fields are cleared and reloaded to prove the new address was written to storage.
		F.IP = F.Port = "";
		F.getPortIp(app());
		assertEquals("10.0.0.2", F.IP);
		assertEquals("9000", F.Port);
	}

	@Test
	public void functionIntroductionLoadsTheServersPage() throws Exception {
		login("张三");
		ActSetting setting = start(ActSetting.class, new Intent());
		view(setting, R.id.rel_introduction).performClick();
		ActFunctionIntroduction act = start(ActFunctionIntroduction.class, started(setting));
		assertEquals("功能介绍", text(act, R.id.tv_title_center));
		WebView web = view(act, R.id.web_function);
		// The page url is the server base joined with the function description path.
		assertEquals("http://127.0.0.1:" + server.port() + "/FuncIntroductionApi/FunctionDescription", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void myInfoShowsTheUserOrTheServersRefusal() throws Exception {
		login("李四");
		ActSetting setting = start(ActSetting.class, new Intent());
		view(setting, R.id.rel_my_info).performClick();
		Intent intent = started(setting);
		ActMyInfo act = start(ActMyInfo.class, intent);
		assertTrue(waitFor(() -> text(act, R.id.et_info_name).equals("李四")));
		assertEquals("1002", text(act, R.id.et_info_number));
		// The server field shows the base address currently in use.
		assertEquals("http://127.0.0.1:" + server.port(), text(act, R.id.et_info_server));

		String stale = F.verify;
		login("李四");
		// A second login replaced the verify value. Putting the earlier one back makes the next
		// request carry an outdated verify, which ActMyInfo reports as a toast.
		F.setLogin(app(), F.userId, stale);
		start(ActMyInfo.class, intent);
		assertTrue(waitForToast("登录已失效，请重新登录"));
	}
}
