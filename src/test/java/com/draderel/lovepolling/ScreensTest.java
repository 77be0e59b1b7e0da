/*
 * Exercises screens and widgets against the local server inherited from AppTest, using its helpers
 * to start activities, find views, read started intents and wait for toasts. The update dialog is
 * driven through its force-update button in three cases: a fresh download that installs, a repeat
 * request for a complete file, and a package that cannot be fetched. ActHtml5 is checked for each
 * flag value, several screens by title alone, and ActRegister.ToProof on boundary lengths and
 * characters. The image views are fed a PNG that the test first uploads to the server as a
 * feedback photo, then read back over the network and from the disk cache.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActAccountPwd;
import com.draderel.lovepolling.act.ActEquipmentDetail;
import com.draderel.lovepolling.act.ActHtml5;
import com.draderel.lovepolling.act.ActMore;
import com.draderel.lovepolling.act.ActRegister;
import com.draderel.lovepolling.dialog.DialogIappkUpdate;
import com.draderel.lovepolling.dialog.DialogLoading;
import com.draderel.lovepolling.share.WXEntryActivity;
import com.draderel.lovepolling.widget.ItemHeadLayout;
import com.draderel.lovepolling.widget.flowpager.MD5;
import com.draderel.lovepolling.widget.flowpager.MImageView;
import com.mdx.mobile.widget.UILImageView;
import com.xcecs.wifi.version.protobuf.AppVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The apk download dialog, ActHtml5, the plain screens and ActRegister's rule, WXEntryActivity, the image views. */
public class ScreensTest extends AppTest {
	private String base() {
		// Every url in these tests is built from the server's port, so the tests follow whatever
		// port the server got.
		return "http://127.0.0.1:" + server.port();
	}

	private static String title(Activity act) {
		return ((TextView) view(act, R.id.tv_title_center)).getText().toString();
	}

	private DialogIappkUpdate update(Activity host, String version, String url) {
		// Builds a forced-update dialog for the given version and url, shows it and presses
		// "update now" at once, so every call starts a download attempt. The dialog is returned so
		// its views can be checked.
		DialogIappkUpdate dialog = new DialogIappkUpdate(host, new AppVersion.Msg_App_Version(version, "修复问题", url), DialogIappkUpdate.UPDATE_TYPE_FORCE);
		dialog.show();
		dialog.findViewById(R.id.force_id_update_now).performClick();
		return dialog;
	}

	@Test
	public void apkDownloadRetriesAndInstalls() {
		ActMore host = start(ActMore.class, new Intent());
		String apk = base() + "/Upload/app/lovepolling-1.0.apk";
		update(host, "1.0", apk);
		// External storage is not yet marked mounted, so this attempt stops at a toast and
		// downloads nothing.
		assertEquals("当前SD卡不可用", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DialogIappkUpdate dialog = update(host, "1.0", apk);
		assertEquals("最新版本为1.0,是否立即更新？", ((TextView) dialog.findViewById(R.id.force_update_maininfo)).getText().toString());
		assertTrue(waitForToast("下载成功"));
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
		assertFalse(dialog.isShowing());
		Intent install = started(host);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the saved file on disk, and that file must hold all 65536
		// bytes that were served.
		assertEquals(65536, new File(install.getData().getPath()).length());

		// The whole file is there: the server answers 416 and it is installed at once.
		update(host, "1.0", apk);
		assertTrue(waitForToast("文件已下载"));
		// The second install uses the same file uri as the first, so the existing file was reused
		// rather than fetched again.
		assertEquals(install.getData(), started(host).getData());

		// A package the server lacks: four retries, then the dialog gives up.
		ShadowToast.reset();
		DialogIappkUpdate missing = update(host, "9.9", base() + "/Upload/app/none.apk");
		assertTrue(waitForToast("请检查网络……"));
		// The count pins how many toasts the failed download produces, so any change in its number
		// of attempts shows up here.
		assertEquals(5, ShadowToast.shownToastCount());
		assertFalse(missing.isShowing());
		// A download that failed sends no install intent.
		assertNull(started(host));
	}

	@Test
	public void html5LoadsUrlOrTextAndGoesBack() {
		String url = base() + "/FuncIntroductionApi/FunctionDescription";
		// Flag 0 loads "url" as a page address in the WebView.
		Intent intent = new Intent(app(), ActHtml5.class).putExtra("title", "功能介绍").putExtra("flag", 0).putExtra("url", url);
		ActHtml5 page = start(ActHtml5.class, intent);
		assertEquals("功能介绍", ((ItemHeadLayout) view(page, R.id.header)).title.getText().toString());
		assertEquals(url, shadowOf((WebView) view(page, R.id.webview)).getLastLoadedUrl());

		// Flag 2 treats the "url" extra as HTML text, loaded with a base URL rather than navigated
		// to. The same intent is reused, so the title extra carries over.
		ActHtml5 text = start(ActHtml5.class, intent.putExtra("flag", 2).putExtra("url", "<p>巡检须知</p>"));
		assertEquals("<p>巡检须知</p>", shadowOf((WebView) view(text, R.id.webview)).getLastLoadDataWithBaseURL().data);
		view(text, R.id.btn_back).performClick();
		assertTrue(text.isFinishing());

		// Flag 1 with an id asks the server for the page: its loading dialog shows, whenever the reply comes.
		start(ActHtml5.class, intent.putExtra("flag", 1).putExtra("id", "7").putExtra("jiekou", "GetActivityDetail"));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof DialogLoading));
	}

	@Test
	public void plainScreensOpenWithTheirTitles() {
		assertEquals("更多", title(start(ActMore.class, new Intent())));
		assertEquals("修改密码", title(start(ActAccountPwd.class, new Intent())));
		assertEquals("设备详情", title(start(ActEquipmentDetail.class, new Intent())));
		ActRegister register = start(ActRegister.class, new Intent());
		assertEquals("注册", title(register));
		// WXEntryActivity finishes itself at once when started with an empty intent.
		assertTrue(start(WXEntryActivity.class, new Intent()).isFinishing());

		// ToProof: 6 to 20 letters, digits or underscores.
		assertTrue(register.ToProof("ab_123"));
		assertTrue(register.ToProof("Abcdefghij0123456789"));
		// Five and twenty-one characters lie one step outside the range on each side, so these two
		// fail on length alone.
		assertFalse(register.ToProof("ab_12"));
		assertFalse(register.ToProof("Abcdefghij0123456789x"));
		assertFalse(register.ToProof("ab-123"));
		// Non-ASCII letters are rejected even though the length fits.
		assertFalse(register.ToProof("巡检员123456"));
	}

	/** Puts a 40x30 PNG on the server as a feedback photo and returns its url. */
	private String servedImage() throws Exception {
		// Logging in fills F.userId and F.verify, which the upload form must carry.
		login("张三");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40x30 bitmap is used. Its width is checked after loading, to show that the
		// served image is the one displayed.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userId", String.valueOf(F.userId))
				.addFormDataPart("verify", F.verify).addFormDataPart("content", "{\"feedBackContent\":\"图\"}")
				.addFormDataPart("img1", "shot.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
		// The post goes straight through OkHttp, bypassing the app, only to place a file on the
		// server. The response is closed unread.
		new OkHttpClient().newCall(new Request.Builder().url(base() + "/FeedBackApi/AddFeedBack").post(body).build()).execute().close();
		// The server records each feedback with a map from form field to stored path. The path for
		// img1 is appended to base() to form the image url.
		return base() + ((Map<?, ?>) server.feedbacks().get(0).get("files")).get("img1");
	}

	@Test
	public void imageViewsLoadFromServerAndCache() throws Exception {
		String url = servedImage();
		ActEquipmentDetail host = start(ActEquipmentDetail.class, new Intent());
		UILImageView image = view(host, R.id.equipment_image);
		image.setUrlObj(url);
		// UILImageView loads asynchronously, so the drawable only appears after waiting.
		assertTrue(waitFor(() -> image.getDrawable() != null));
		assertEquals(40, image.getDrawable().getIntrinsicWidth());

		MImageView first = new MImageView(host);
		first.setPath(url);
		assertTrue(waitFor(() -> first.getDrawable() != null));
		// The cache file name is the MD5 of the url plus ".png", under lovepolling/flowpager on
		// external storage. The test rebuilds that path to prove the first view wrote the file.
		File cached = new File(Environment.getExternalStorageDirectory(), "lovepolling/flowpager/" + MD5.getMD5(url) + ".png");
		assertTrue(cached.exists());

		// The next view finds the file in the cache and shows it at once.
		MImageView next = new MImageView(host);
		AtomicReference<Uri> shown = new AtomicReference<>();
		next.setOnImageLoadFinishListener(shown::set);
		next.setPath(url);
		// The listener has already fired with the cached file's uri before setPath returns, so the
		// image came from disk and not from the network.
		assertEquals(Uri.fromFile(cached), shown.get());
		assertNotNull(next.getDrawable());
	}
}
