/*
 * Drives the offline list and detail screens against a copy of today's tasks that storeToday saves
 * in the offline store, with the test server behind them. Edits saved on the detail screen go into
 * the stored copy and are flagged by hasModify, both per item and through F's shared flag. The
 * list uploads only the items that are both ticked and edited, and it empties the store's date
 * once the upload succeeds. The screens share state only through that store, so each test sets the
 * store first and then opens the screens.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.draderel.lovepolling.act.ActTaskDetailsRemark;
import com.draderel.lovepolling.act.CaptureActivity;
import com.draderel.lovepolling.offline.ActOffLineDetail;
import com.draderel.lovepolling.offline.ActOffLineList;
import com.draderel.lovepolling.offline.OffLineData;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The offline list (ActOffLineList) and the offline detail (ActOffLineDetail). */
public class OfflineTest extends TaskTestBase {
	/**
	 * Opened with an explicit intent to the list class.
	 */
	private static ActOffLineList list() {
		return start(ActOffLineList.class, new Intent(app(), ActOffLineList.class));
	}

	/** Toggles a row's tick, as a tap on its checkbox does. */
	private static void tick(ListView rows, int row) {
		// Builds the row's view afresh each time, so the tick must be kept by the adapter, not by
		// the view.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.checkbox).performClick();
	}

	/** 提交 in the header, then the confirm dialog's 确定. */
	private static void submit(ActOffLineList act) {
		act.findViewById(R.id.text_right).performClick();
		// Takes the confirm dialog to be the latest alert shown; its positive button sends the
		// upload.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listUploadsCheckedEditedItems() throws Exception {
		// With nothing stored, the list shows its data error toast and finishes; the controller is
		// torn down so that screen does not linger into the next part.
		ActivityController<ActOffLineList> empty = Robolectric.buildActivity(ActOffLineList.class).setup();
		assertTrue(waitForToast("数据错误"));
		assertTrue(empty.get().isFinishing());
		empty.pause().stop().destroy();

		login("张三");
		OffLineData copy = storeToday();
		OffLineData.offLineDataItem.CheckPointState edited = copy.offlineData.get(1).CheckPointState;
		copy.offlineData.get(1).hasModify = true;
		// State 2 with a remark, bar code and finish time is the edit the upload must carry to the
		// server.
		edited.State = 2;
		edited.FeedBackContent = "离线巡检";
		edited.BarCode = "B2";
		edited.FinishTime = day(0) + " 09:30:00";
		F.getConfigurationManager().setOffLineData(copy);
		// The shared modified flag is set too, as the detail screen does after a save.
		F.setHasModify(app(), true);

		ActOffLineList act = list();
		ListView rows = act.findViewById(R.id.lv_task);
		assertEquals(6, rows.getAdapter().getCount());
		// Row 1 is point 1's second round, labelled with its department and card name.
		assertEquals("第2次巡检", text(rows.getAdapter().getView(1, null, rows), R.id.tv_xianchang));
		assertEquals("动力车间: 1号配电柜", text(rows.getAdapter().getView(1, null, rows), R.id.tv_ups));
		rows.performItemClick(null, 1, 1);
		Intent open = started(act);
		assertEquals(ActOffLineDetail.class.getName(), open.getComponent().getClassName());
		// The detail learns which stored item to edit only from the position extra, spelled
		// postion.
		assertEquals(1, open.getIntExtra("postion", -1));

		// Row 0 is unedited, so ticking it together with row 1 must refuse the whole submit; once
		// it is unticked, only the edited row is sent.
		tick(rows, 0);
		tick(rows, 1);
		submit(act);
		assertTrue(waitForToast("存在没有操作过的任务，请重新选择"));
		tick(rows, 0);
		submit(act);
		assertTrue(waitForToast("上传完毕"));
		assertTrue(act.isFinishing());
		// A successful upload empties the stored copy's date and clears the shared flag, which
		// getHasModify reloads before it is read.
		assertNull(F.getConfigurationManager().getOffLineData().date);
		F.getHasModify(app());
		assertFalse(F.hasModify);

		// The server's record of point 1, round 2 now holds every field of the edit.
		JsonObject stored = round(day(0), 1, 2);
		assertEquals(2, stored.get("State").getAsInt());
		assertEquals("离线巡检", stored.get("FeedBackContent").getAsString());
		assertEquals("B2", stored.get("BarCode").getAsString());
		assertEquals(day(0) + " 09:30:00", stored.get("FinishTime").getAsString());
		// The unedited round ticked in the refused submit was never sent.
		assertEquals(0, round(day(0), 1, 1).get("ID").getAsInt());
	}

	@Test
	public void detailSavesEditIntoStoredCopy() throws Exception {
		login("张三");
		storeToday();
		ActOffLineList act = list();
		ListView rows = act.findViewById(R.id.lv_task);
		// Row 3 is opened through the list, so the detail gets its position from the list's own
		// intent.
		rows.performItemClick(null, 3, 3);
		ActOffLineDetail detail = start(ActOffLineDetail.class, started(act));
		assertEquals("空调机房", text(detail, R.id.tv_name));
		assertEquals("综合楼", text(detail, R.id.tv_location));

		detail.findViewById(R.id.rel_remark).performClick();
		Intent toRemark = started(detail);
		ActTaskDetailsRemark remark = start(ActTaskDetailsRemark.class, toRemark);
		((EditText) remark.findViewById(R.id.et_taskdetails_remark)).setText("风机正常");
		remark.findViewById(R.id.tv_save).performClick();
		// The remark result is handed back by hand, as the system would do after the editor
		// finishes.
		shadowOf(detail).receiveResult(toRemark, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		detail.findViewById(R.id.RL_sacn).performClick();
		// The scan result is given as CaptureActivity.CAPTURE with a result extra, without opening
		// the scanner.
		shadowOf(detail).receiveResult(started(detail), CaptureActivity.CAPTURE, new Intent().putExtra("result", "X1"));
		detail.rb_losting.performClick();
		// Nothing is saved yet, so the list's row 3 is still unmarked.
		assertFalse(red(rows, 3));

		detail.findViewById(R.id.tv_save).performClick();
		assertTrue(detail.isFinishing());
		OffLineData.offLineDataItem item = F.getConfigurationManager().getOffLineData().offlineData.get(3);
		// Save writes state 2, the remark, the bar code and a finish time from today into item 3,
		// and it sets both modified flags.
		assertTrue(item.hasModify);
		assertEquals(2, item.CheckPointState.State);
		assertEquals("风机正常", item.CheckPointState.FeedBackContent);
		assertEquals("X1", item.CheckPointState.BarCode);
		assertTrue(item.CheckPointState.FinishTime.startsWith(day(0)));
		F.getHasModify(app());
		assertTrue(F.hasModify);
		// The CHANGE broadcast makes the list rebuild its rows from the store.
		assertTrue(waitFor(() -> red(rows, 3)));
	}

	@Test
	@Config(shadows = ReadMedia.class)
	public void detailTakesAlbumPictureLeavingItsFile() throws Exception {
		login("张三");
		OffLineData copy = storeToday();
		// Item 3 loses its state, so the detail must cope with a missing CheckPointState and still
		// store the picture path on save.
		copy.offlineData.get(3).CheckPointState = null;
		F.getConfigurationManager().setOffLineData(copy);
		ActOffLineDetail detail = start(ActOffLineDetail.class, new Intent(app(), ActOffLineDetail.class).putExtra("postion", 3));
		assertEquals("空调机房", text(detail, R.id.tv_name));

		File photo = galleryPhoto();
		byte[] bytes = Files.readAllBytes(photo.toPath());
		detail.findViewById(R.id.ig_picture_one).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_album).performClick();
		Intent album = started(detail);
		// A picked file that doesn't exist is refused with a toast.
		shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album" + photo + ".gone")));
		assertTrue(ShadowToast.showedToast("没有选择图片"));
		// The drive uri comes before the album uri, and neither may change the picked photo, whose
		// bytes are compared afterwards.
		shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://drive" + photo)));
		shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album" + photo)));
		assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
		detail.findViewById(R.id.tv_save).performClick();
		String kept = F.getConfigurationManager().getOffLineData().offlineData.get(3).CheckPointState.FeedBackPic;
		// The item keeps a path to a non-empty picture file.
		assertTrue(new File(kept).length() > 0);
	}

	@Test
	public void refusedUploadKeepsStoredItems() throws Exception {
		login("张三");
		OffLineData copy = storeToday();
		// 张三's edits of 1号配电柜 (shared with 李四) and 消防泵房 (his alone), sent after 李四 logs in on the phone.
		copy.offlineData.get(1).hasModify = copy.offlineData.get(2).hasModify = true;
		F.getConfigurationManager().setOffLineData(copy);
		// Logging in as a different user before the upload makes the server refuse one of the
		// points.
		login("李四");
		ActOffLineList act = list();
		ListView rows = act.findViewById(R.id.lv_task);
		tick(rows, 1);
		tick(rows, 2);
		submit(act);
		// The refusal is shown as a toast; the list stays open and the store keeps its date and
		// edited items, so nothing is lost.
		assertTrue(waitForToast("巡检点不存在"));
		assertFalse(act.isFinishing());
		assertEquals(day(0), F.getConfigurationManager().getOffLineData().date);
		assertTrue(F.getConfigurationManager().getOffLineData().offlineData.get(2).hasModify);
	}
}
