/*
 * Drives the login, forgotten-password and change-password screens by typing into their fields and
 * clicking, checking the reminder that each missing or wrong field brings up, in order. Successful
 * changes are then confirmed outside the app by logging in on the server directly with the new and
 * the old password. Each test gets the fresh server and logged-out state that AppTest sets up.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActFindPassword;
import com.draderel.lovepolling.act.ActForgetPassword;
import com.draderel.lovepolling.act.ActLogin;
import com.draderel.lovepolling.act.ActSettingAlterPassword;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.dialog.MyDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Login, the forgotten password and changing the password. */
public class AccountTest extends AppTest {
	private static void type(Activity act, int id, String text) {
		((EditText) view(act, id)).setText(text);
	}

	/** Clicks the view and returns the text of the reminder dialog that it (or the reply) shows. */
	private static String remind(Activity act, int button) {
		// The dialog shown before the click is remembered, so the wait only ends on a newly shown
		// one; an earlier reminder with the same text view would otherwise pass at once.
		Dialog before = ShadowDialog.getLatestDialog();
		view(act, button).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && text() != null));
		return text().getText().toString();
	}

	private static TextView text() {
		// Null when the latest dialog has no reminder text view, which keeps remind waiting.
		return ShadowDialog.getLatestDialog().findViewById(R.id.tv_remind_content);
	}

	/** The server's error code for a login with this password (200 = accepted). */
	private int serverLogin(String user, String password) throws Exception {
		Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/UserCenterApi/Login")
				.post(new FormBody.Builder().add("userName", user).add("password", password).build()).build();
		// Goes through OkHttp straight to the server, so the app's stored login is left alone.
		String body = new OkHttpClient().newCall(request).execute().body().string();
		return new Gson().fromJson(body, JsonObject.class).get("error").getAsInt();
	}

	@Test
	public void loginStoresTheLoginAndOpensTheFrame() {
		ActLogin act = start(ActLogin.class, new Intent());
		type(act, R.id.et_username, "1001");
		type(act, R.id.et_password, "123456");
		view(act, R.id.btn_login).performClick();
		assertTrue(waitFor(act::isFinishing));
		assertEquals(AgFrame.class.getName(), started(act).getComponent().getClassName());
		// Cleared first, so reading 1 back proves getLoginData restored the id from what the login
		// stored.
		F.userId = 0;
		F.getLoginData(app());
		assertEquals(1, F.userId);
		assertFalse(F.verify.isEmpty());
	}

	@Test
	public void reminderDialogFromALayoutAlone() {
		TextView layout = new TextView(app());
		MyDialog dialog = new MyDialog(app(), layout, R.style.mydialog, 0);
		// The layout's root being the dialog's decor view shows that the layout became the
		// dialog's content.
		assertSame(dialog.getWindow().getDecorView(), layout.getRootView());
		assertEquals(Gravity.TOP, dialog.getWindow().getAttributes().gravity);
	}

	@Test
	public void loginRemindersAndRefusal() {
		ActLogin act = start(ActLogin.class, new Intent());
		assertEquals("姓名或者编号不能为空", remind(act, R.id.btn_login));
		type(act, R.id.et_username, "张三");
		assertEquals("密码不能为空", remind(act, R.id.btn_login));
		type(act, R.id.et_password, "654321");
		// Both fields are filled but the server refuses the password: a reminder shows and the
		// screen stays open.
		assertEquals("用户名或密码错误", remind(act, R.id.btn_login));
		assertFalse(act.isFinishing());
		// With IP and port emptied, the reminder asks for the address to be set, and verify stays
		// empty, so no login was stored.
		F.setPortIp(app(), "", "");
		assertEquals("请前往设置 - 后台设置中配置IP", remind(act, R.id.btn_login));
		assertEquals("", F.verify);
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		ActLogin login = start(ActLogin.class, new Intent());
		view(login, R.id.tv_forget_password).performClick();
		ActForgetPassword act = start(ActForgetPassword.class, started(login));
		assertEquals("输入的手机号为空，请联系管理员", remind(act, R.id.btn_get_code));
		type(act, R.id.et_phone, "13900000000");
		assertEquals("该手机号未注册", remind(act, R.id.btn_get_code));
		type(act, R.id.et_phone, "13800000002");
		view(act, R.id.btn_get_code).performClick();
		assertTrue(waitForToast("验证码发送成功"));
		// The server records the code it sent for the number; 12345 is first tried as a wrong one.
		String code = server.verifyCode("13800000002");
		assertNotNull(code);
		type(act, R.id.et_code, "12345");
		assertEquals("验证码错误", remind(act, R.id.btn_next));
		type(act, R.id.et_code, code);
		view(act, R.id.btn_next).performClick();
		assertTrue(waitFor(act::isFinishing));

		// The reset screen is started from the intent that the code screen started when it
		// finished.
		ActFindPassword find = start(ActFindPassword.class, started(act));
		assertEquals("请输入新密码", remind(find, R.id.btn_submit));
		type(find, R.id.et_new_password, "abc999");
		assertEquals("请确认新密码", remind(find, R.id.btn_submit));
		type(find, R.id.et_password_again, "abc998");
		assertEquals("新密码和确认密码不一致", remind(find, R.id.btn_submit));
		type(find, R.id.et_password_again, "abc999");
		view(find, R.id.btn_submit).performClick();
		assertTrue(waitForToast("密码修改成功"));
		assertTrue(find.isFinishing());
		// The new password is accepted on the server and the old one is refused.
		assertEquals(200, serverLogin("李四", "abc999"));
		assertNotEquals(200, serverLogin("李四", "123456"));
	}

	@Test
	public void alteringThePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
		// The screen needs a stored login; login() uses the password 123456, which is why 111111
		// is refused as the old password below.
		login("王五");
		ActSettingAlterPassword act = start(ActSettingAlterPassword.class, new Intent());
		assertEquals("请输入旧密码", remind(act, R.id.btn_alter_submit));
		type(act, R.id.et_alter_password, "111111");
		assertEquals("请输入新密码", remind(act, R.id.btn_alter_submit));
		type(act, R.id.et_alter_password_new, "222222");
		assertEquals("请确认新密码", remind(act, R.id.btn_alter_submit));
		type(act, R.id.et_alter_password_again, "333333");
		assertEquals("新密码和确认密码不一致", remind(act, R.id.btn_alter_submit));
		type(act, R.id.et_alter_password_again, "222222");
		assertEquals("原密码错误", remind(act, R.id.btn_alter_submit));
		type(act, R.id.et_alter_password, "123456");
		view(act, R.id.btn_alter_submit).performClick();
		assertTrue(waitForToast("密码修改成功"));
		assertTrue(act.isFinishing());
		assertEquals(200, serverLogin("王五", "222222"));
		assertNotEquals(200, serverLogin("王五", "123456"));
	}
}
