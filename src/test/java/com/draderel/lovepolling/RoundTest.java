/*
 * Drives the task list, the task detail, the remark editor and the barcode scanner against the
 * test server. The tests check both what the screens show and what round reads back from the
 * server afterwards. The detail flows follow a user's path: open the screen, hand each
 * sub-screen's result back with receiveResult, then save and read the stored round. Some tests use
 * a small server from replying to send bad or partial replies, switching F's port or address and
 * back so later calls reach the usual server. The scanner test builds a camera frame that holds an
 * EAN-13 code and feeds it through the preview callback.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draderel.lovepolling.act.ActMyTaskDetail;
import com.draderel.lovepolling.act.ActTaskDetailsRemark;
import com.draderel.lovepolling.act.ActTaskList;
import com.draderel.lovepolling.act.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task list, the task detail, the remark editor and the barcode scanner. */
public class RoundTest extends TaskTestBase {
	/** The detail screen of point 1's second round today, as the task list opens it. */
	private ActMyTaskDetail detail() {
		// The extras are strings; the screen loads its data after opening, so the helper waits
		// until the card name arrives.
		ActMyTaskDetail act = start(ActMyTaskDetail.class, new Intent(app(), ActMyTaskDetail.class)
				.putExtra("date", day(0)).putExtra("cardId", "1").putExtra("serialNum", "1"));
		assertTrue(waitFor(() -> "1号配电柜".equals(text(act, R.id.tv_name))));
		return act;
	}

	@Test
	public void taskListConfirmsTickedRounds() throws Exception {
		login("张三");
		Intent intent = new Intent(app(), ActTaskList.class).putExtra("date", day(0)).putExtra("timeNode", "08:00").putExtra("id", "1");
		// It loads on create and again on resume; tick only once both have come.
		ActivityController<ActTaskList> controller = Robolectric.buildActivity(ActTaskList.class, intent).create();
		ListView list = controller.get().findViewById(R.id.lv_task_list);
		// The first adapter comes from the load on create, and the one from resume then replaces
		// it.
		assertTrue(waitFor(() -> list.getAdapter() != null));
		ListAdapter first = list.getAdapter();
		ActTaskList act = controller.start().resume().visible().get();
		assertTrue(waitFor(() -> list.getAdapter() != first));
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("第2次巡检", text(second, R.id.tv_xianchang));
		assertEquals("动力车间: 1号配电柜", text(second, R.id.tv_ups));
		// Before the confirm, the second round is not marked.
		assertFalse(red(list, 1));

		View finish = act.findViewById(R.id.tv_finish);
		finish.performClick();
		// Finishing with nothing ticked is refused.
		assertTrue(waitForToast("请选择需要完成的任务"));

		boolean[] told = { false };
		// A local receiver on the update action records that the confirm was announced.
		LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				told[0] = true;
			}
		}, new IntentFilter("com.draderel.lovepolling.UPDATA"));
		second.findViewById(R.id.checkbox).performClick();
		finish.performClick();
		assertTrue(waitForToast("已确认完成1次巡检"));
		// Only the ticked round is marked afterwards.
		assertTrue(waitFor(() -> told[0] && red(list, 1)));
		assertFalse(red(list, 0));
		// A marked row's view reused for the unmarked row 0 must have its background reset to
		// white, so recycled views don't carry the mark.
		View recycled = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, recycled, list);
		assertEquals(Color.WHITE, ((ColorDrawable) recycled.findViewById(R.id.rel_tasklist).getBackground()).getColor());
		// The server marks only round 2 as confirmed, with state 1; round 1 stays at 0.
		assertEquals(0, round(day(0), 1, 1).get("State").getAsInt());
		assertEquals(1, round(day(0), 1, 2).get("State").getAsInt());

		// Opening a row passes its date, card id and serial number as string extras.
		list.performItemClick(null, 1, 1);
		Intent next = started(act);
		assertEquals(ActMyTaskDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(day(0), next.getStringExtra("date"));
		assertEquals("1", next.getStringExtra("cardId"));
		assertEquals("1", next.getStringExtra("serialNum"));
	}

	@Test
	public void taskListEndsLoadingOnUnreadableReply() throws Exception {
		// This server answers every path with text that isn't JSON.
		HttpServer bad = replying(path -> "<html>");
		String port = F.Port;
		F.Port = "" + bad.getAddress().getPort();
		login("张三");
		ActTaskList act = start(ActTaskList.class, new Intent(app(), ActTaskList.class).putExtra("date", day(0)).putExtra("timeNode", "08:00").putExtra("id", "1"));
		Dialog loading = ShadowDialog.getLatestDialog();
		// The unreadable reply must still dismiss the loading dialog.
		assertTrue(waitFor(() -> !loading.isShowing()));

		F.Port = port;
		// With the usual server back, a reload fills the list; the port is then switched again so
		// that only the confirm meets the bad reply.
		act.onUpLoad();
		ListView list = act.findViewById(R.id.lv_task_list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		F.Port = "" + bad.getAddress().getPort();
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).performClick();
		act.findViewById(R.id.tv_finish).performClick();
		// The confirm's bad reply shows a network error toast and leaves the loading dialog
		// closed.
		assertTrue(waitForToast("网络异常"));
		assertFalse(loading.isShowing());
		// Stopped with no delay so its port is freed.
		bad.stop(0);
	}

	@Test
	public void detailSavesRoundWithRemarkAndPhoto() throws Exception {
		// Registers MediaScan under the MediaStore authority, so the screen's MediaStore calls
		// reach it.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		login("张三");
		// Round 2 of point 1 gets state 2 and bar code OLD, which the detail must show when it
		// opens.
		call("/CheckPoint/UpdateCheckPoint", "currDate", day(0), "cardId", "1", "serialNum", "2", "state", "2", "BarCode", "OLD");
		ActMyTaskDetail act = detail();
		assertEquals("动力车间", text(act, R.id.tv_location));
		assertEquals("OLD", text(act, R.id.tv_scan));
		// State 2 is shown by the losting button being checked.
		assertTrue(act.rb_losting.isChecked());

		View save = act.findViewById(R.id.tv_save);
		save.performClick();
		// Without a remark, the save is refused.
		assertTrue(waitForToast("请填写反馈信息"));

		act.findViewById(R.id.rel_remark).performClick();
		Intent toRemark = started(act);
		ActTaskDetailsRemark remark = start(ActTaskDetailsRemark.class, toRemark);
		((EditText) remark.findViewById(R.id.et_taskdetails_remark)).setText("门已锁好");
		remark.findViewById(R.id.tv_save).performClick();
		shadowOf(act).receiveResult(toRemark, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		assertEquals("门已锁好", text(act, R.id.tv_remark_content));
		// Choosing missing changes the state to 3, as the stored round shows below.
		act.rb_missing.performClick();

		act.findViewById(R.id.ig_picture_one).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.btn_photo).performClick();
		Intent camera = started(act);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the path the screen put in EXTRA_OUTPUT, so the test writes a 200
		// by 200 blue JPEG there.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera returns no data intent, so the screen must read the photo from its own output
		// path; the picture menu closes.
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		assertFalse(pop.isShowing());

		save.performClick();
		assertTrue(waitForToast("任务详情更新成功"));
		assertTrue(act.isFinishing());
		JsonObject stored = round(day(0), 1, 2);
		assertEquals(3, stored.get("State").getAsInt());
		assertEquals("门已锁好", stored.get("FeedBackContent").getAsString());
		assertEquals("OLD", stored.get("BarCode").getAsString());
		// The uploaded picture is fetched from the server by its stored path and must match the
		// photo byte for byte.
		Request get = new Request.Builder().url("http://127.0.0.1:" + server.port() + stored.get("FeedBackPic").getAsString()).build();
		assertArrayEquals(Files.readAllBytes(photo.toPath()), new OkHttpClient().newCall(get).execute().body().bytes());
	}

	@Test
	@Config(shadows = ReadMedia.class)
	public void detailTakesAlbumPictureLeavingItsFile() throws Exception {
		login("张三");
		// A round the server sends without its CheckPointState.
		HttpServer bare = replying(path -> "{'error':200,'errorMsg':'','data':{'CardName':'1号配电柜'}}");
		// The detail loads from the bare server; after that, the address points back so that the
		// save reaches the usual server.
		F.setPortIp(app(), "127.0.0.1", "" + bare.getAddress().getPort());
		ActMyTaskDetail act = detail();
		bare.stop(0);
		// The partial reply still ends loading.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		F.setPortIp(app(), "127.0.0.1", "" + server.port());

		File photo = galleryPhoto();
		byte[] bytes = Files.readAllBytes(photo.toPath());
		act.findViewById(R.id.ig_picture_one).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_album).performClick();
		Intent album = started(act);
		shadowOf(act).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album" + photo + ".gone")));
		assertTrue(ShadowToast.showedToast("没有选择图片"));
		// A picture from the drive provider also closes the menu.
		shadowOf(act).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://drive" + photo)));
		assertFalse(pop.isShowing());
		shadowOf(act).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album" + photo)));
		assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
		// The remark is set on the field directly, because a save without one is refused.
		act.remark = "已拍照";
		act.findViewById(R.id.tv_save).performClick();
		assertTrue(waitForToast("任务详情更新成功"));
		// The save uploaded the album picture, so the stored round has a picture path.
		assertFalse(round(day(0), 1, 2).get("FeedBackPic").getAsString().isEmpty());
	}

	@Test
	public void remarkEditorReturnsText() {
		// The editor opens with the existing remark from the content extra and returns the edit
		// under remark with RESULT_REMARK.
		ActTaskDetailsRemark act = start(ActTaskDetailsRemark.class,
				new Intent(app(), ActTaskDetailsRemark.class).putExtra("content", "旧备注"));
		EditText edit = act.findViewById(R.id.et_taskdetails_remark);
		assertEquals("旧备注", edit.getText().toString());
		edit.setText("新备注");
		act.findViewById(R.id.tv_save).performClick();
		assertTrue(act.isFinishing());
		assertEquals(ActTaskDetailsRemark.RESULT_REMARK, shadowOf(act).getResultCode());
		assertEquals("新备注", shadowOf(act).getResultIntent().getStringExtra("remark"));
	}

	@Test
	public void scannerDecodesFrameIntoDetail() throws Exception {
		login("张三");
		ActMyTaskDetail detail = detail();
		detail.findViewById(R.id.RL_sacn).performClick();
		Intent toScan = started(detail);
		CaptureActivity scan = start(CaptureActivity.class, toScan);
		// The preview surface is the first child of the layout's root view.
		SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		// The frame size follows the camera's preview size, so the decoder reads the frame at the
		// dimensions it expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;

		// A YUV 4:2:0 preview frame holds w*h luma bytes plus half as many chroma bytes; an
		// all-white frame holds no code, so the scanner stays open.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(scan.isFinishing());

		// A bar code held across the turned preview: its bars run along the frame's rows.
		BitMatrix code = new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, h, w);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				frame[y * w + x] = code.get(y, x) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The decoded number finishes the scanner with CAPTURE, and the detail shows it once the
		// result is passed back.
		assertTrue(scan.isFinishing());
		assertEquals(CaptureActivity.CAPTURE, shadowOf(scan).getResultCode());
		shadowOf(detail).receiveResult(toScan, CaptureActivity.CAPTURE, shadowOf(scan).getResultIntent());
		assertEquals("6901234567892", text(detail, R.id.tv_scan));
	}
}
