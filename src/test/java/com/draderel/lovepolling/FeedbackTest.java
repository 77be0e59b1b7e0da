/*
 * Logs in, opens the frame's feedback tab and fills it the way a user would, then submits and
 * reads what the server recorded. The camera and video screens never run: the test takes the
 * intent the frame started, makes the file itself and hands the frame a result with receiveResult.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActRemarkVideo;
import com.draderel.lovepolling.act.ActRemarkVoice;
import com.draderel.lovepolling.act.ActTaskDetailsRemark;
import com.draderel.lovepolling.act.AgFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The feedback tab: remark, photos, a video clip and a recording, the limit of 3, tap to remove, submit. */
public class FeedbackTest extends AppTest {
	private AgFrame frame;

	/** Taps a tab view, then the given button of the popup it opens; returns the request it started, if any. */
	private IntentForResult pick(int tabView, int popButton) {
		view(frame, tabView).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(popButton).performClick();
		// Null when the button started nothing, as when the photo limit is reached.
		return shadowOf(frame).getNextStartedActivityForResult();
	}

	/** Logs in and opens the frame on its feedback tab. */
	private void feedbackTab() throws Exception {
		login("张三");
		frame = start(AgFrame.class, new Intent());
		view(frame, R.id.linear_remark).performClick();
		assertTrue(waitFor(() -> view(frame, R.id.rel_frag_remark) != null));
	}

	private static void write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	@Test
	public void feedbackReachesServerWithItsFiles() throws Exception {
		// Set up before the tab opens: external storage is reported mounted and MediaScan is
		// registered under the media provider's authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		feedbackTab();

		frame.tv_save.performClick();
		assertTrue(waitForToast("请填写反馈信息"));

		view(frame, R.id.rel_frag_remark).performClick();
		IntentForResult toRemark = shadowOf(frame).getNextStartedActivityForResult();
		ActTaskDetailsRemark remark = start(ActTaskDetailsRemark.class, toRemark.intent);
		((EditText) view(remark, R.id.et_taskdetails_remark)).setText("三号门禁损坏");
		view(remark, R.id.tv_save).performClick();
		// Robolectric does not pass a result between separately built activities, so the remark
		// screen's code and intent are handed to the frame by hand.
		shadowOf(frame).receiveResult(toRemark.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		assertEquals("三号门禁损坏", ((TextView) view(frame, R.id.tv_remark_content)).getText().toString());

		for (int i = 0; i < 3; i++) {
			IntentForResult camera = pick(R.id.ig_task_photo, R.id.btn_photo);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// The frame names the output file in EXTRA_OUTPUT; a 64x48 JPEG is written there as a
			// camera would, and the result carries no data intent.
			Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File photo = new File(out.getPath());
			photo.getParentFile().mkdirs();
			try (FileOutputStream stream = new FileOutputStream(photo)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
			}
			shadowOf(frame).receiveResult(camera.intent, Activity.RESULT_OK, null);
		}
		assertEquals(View.VISIBLE, view(frame, R.id.ig_remark_photo_three).getVisibility());
		// A fourth pick starts no camera and shows the limit toast instead.
		assertNull(pick(R.id.ig_task_photo, R.id.btn_photo));
		assertTrue(ShadowToast.showedToast("上传图片数量最多3个"));
		// Tapping a shown photo removes it; with the second gone, img1 and img3 are what gets
		// sent.
		view(frame, R.id.ig_remark_photo_two).performClick();
		assertEquals(View.GONE, view(frame, R.id.ig_remark_photo_two).getVisibility());

		IntentForResult toVideo = pick(R.id.ig_video, R.id.btn_video);
		assertEquals(ActRemarkVideo.class.getName(), toVideo.intent.getComponent().getClassName());
		File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		write(clip, new byte[] { 1, 2, 3 });
		// The video screen's result is given directly: its result code and a filepath extra naming
		// a 3-byte file.
		shadowOf(frame).receiveResult(toVideo.intent, ActRemarkVideo.RESULT_VIDEO, new Intent().putExtra("filepath", clip.getPath()));
		assertEquals(View.VISIBLE, view(frame, R.id.ig_remark_video_one).getVisibility());

		IntentForResult toVoice = pick(R.id.ig_mp3, R.id.btn_voice);
		ActRemarkVoice voice = start(ActRemarkVoice.class, toVoice.intent);
		view(voice, R.id.ig_control_record).performClick();
		view(voice, R.id.ig_control_stop).performClick();
		view(voice, R.id.btn_finish).performClick();
		// The voice screen runs for real: record, stop and finish give it a result intent with the
		// file path.
		String recorded = shadowOf(voice).getResultIntent().getStringExtra("filepath");
		// The recorder under Robolectric writes nothing: the recording is made here.
		write(new File(recorded), new byte[] { 4, 5 });
		// A duration of 4000 ms is registered for that path, which the frame shows as 4s.
		ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		shadowOf(frame).receiveResult(toVoice.intent, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		assertEquals("4s", ((TextView) view(frame, R.id.tv_remark_voice_one)).getText().toString());

		frame.tv_save.performClick();
		assertTrue(waitForToast("反馈提交成功"));
		assertEquals(1, server.feedbacks().size());
		Map<String, Object> sent = server.feedbacks().get(0);
		assertEquals("1001", sent.get("staffCode"));
		assertEquals("三号门禁损坏", sent.get("content"));
		// Copying into a TreeMap sorts the keys, so the order does not depend on the map the
		// server built.
		assertEquals("[audio1, img1, img3, video1]", new TreeMap<>((Map<?, ?>) sent.get("files")).keySet().toString());
		// After a successful submit the form is cleared: the photo row and the remark text are
		// hidden.
		assertEquals(View.GONE, view(frame, R.id.linear_photo).getVisibility());
		assertEquals(View.GONE, view(frame, R.id.rel_remark_content).getVisibility());
	}

	@Test
	@Config(shadows = ReadMedia.class)
	public void albumPhotoLeavesItsFile() throws Exception {
		feedbackTab();
		File photo = galleryPhoto();
		byte[] bytes = Files.readAllBytes(photo.toPath());
		IntentForResult album = pick(R.id.ig_task_photo, R.id.btn_album);
		// A path with .gone added has no file, so openFile fails and the frame reports that no
		// picture was chosen.
		shadowOf(frame).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album" + photo + ".gone")));
		assertTrue(ShadowToast.showedToast("没有选择图片"));
		// The drive uri offers the picture with no DATA path and the album uri offers it with one;
		// both are added, giving img1 and img2.
		shadowOf(frame).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://drive" + photo)));
		shadowOf(frame).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album" + photo)));
		// Picking from the album leaves the original file byte for byte as it was.
		assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));

		view(frame, R.id.rel_frag_remark).performClick();
		IntentForResult toRemark = shadowOf(frame).getNextStartedActivityForResult();
		// This time the remark is handed back straight away with RESULT_REMARK and its remark
		// extra.
		shadowOf(frame).receiveResult(toRemark.intent, ActTaskDetailsRemark.RESULT_REMARK, new Intent().putExtra("remark", "相册"));
		frame.tv_save.performClick();
		assertTrue(waitForToast("反馈提交成功"));
		assertEquals("[img1, img2]", new TreeMap<>((Map<?, ?>) server.feedbacks().get(0).get("files")).keySet().toString());
	}

	@Test
	public void unreadableRecordingShowsNoLength() throws Exception {
		feedbackTab();
		File empty = new File(app().getCacheDir(), "empty.amr");
		// An empty file has no duration metadata, so the length shown is 0s.
		write(empty, new byte[0]);
		IntentForResult toVoice = pick(R.id.ig_mp3, R.id.btn_voice);
		shadowOf(frame).receiveResult(toVoice.intent, ActRemarkVoice.RESULT_VOICE, new Intent().putExtra("filepath", empty.getPath()));
		assertEquals("0s", ((TextView) view(frame, R.id.tv_remark_voice_one)).getText().toString());
	}
}
