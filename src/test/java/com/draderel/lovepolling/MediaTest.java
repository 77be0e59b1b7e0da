/*
 * Drives the video clip screen and the voice recorder screen under Robolectric, with a stricter
 * shadow of MediaRecorder. The shadow's static fields are shared by every test: broken makes the
 * next prepare fail, and last keeps the most recently prepared recorder, so mountStorage resets
 * both and remounts storage before each test. Each test opens a screen and feeds it touches or
 * clicks. It then reads the result code, the result intent, the toasts and the recorder's final
 * state. Surfaces are never created on their own here, so video() fires the surface callbacks by
 * hand.
 */
package com.draderel.lovepolling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.draderel.lovepolling.act.ActRemarkVideo;
import com.draderel.lovepolling.act.ActRemarkVoice;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** The video clip screen, the voice recorder and its time format. */
@Config(shadows = MediaTest.Recorder.class)
public class MediaTest extends AppTest {
	/** The device's recorder as these screens meet it: prepare opens the output file or fails, start and stop need the state before. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * When set, the next prepare throws before the recorder changes state; it is reset to
		 * false before each test.
		 */
		static boolean broken;
		/**
		 * The last recorder whose prepare succeeded, kept so a test can check that it reached
		 * STATE_RELEASED; null until a prepare succeeds.
		 */
		static Recorder last;

		/**
		 * Throws any Throwable unchecked: the cast to T is erased at runtime, so a checked
		 * IOException can leave prepare, which declares none, just as the device's prepare failure
		 * reaches the screen.
		 */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void raise(Throwable e) throws T {
			throw (T) e;
		}

		@Implementation
		protected void prepare() {
			// Opening the output path read-write creates the file, so the screen finds a real file
			// at its path later; a path that can't be opened fails here.
			try {
				if (broken) throw new IOException("prepare failed");
				new RandomAccessFile(getOutputPath(), "rw").close();
			} catch (IOException e) {
				Recorder.<RuntimeException>raise(e);
			}
			// The state moves to prepared only after the file check, so a failed prepare leaves
			// last unchanged.
			super.prepare();
			last = this;
		}

		@Implementation
		protected void start() {
			// Starting out of order throws, so a screen that starts a recorder without a
			// successful prepare fails the test.
			if (getState() != STATE_PREPARED) throw new IllegalStateException();
			super.start();
		}

		@Implementation
		protected void stop() {
			// Stopping before start or twice throws, which catches a screen stopping a recorder
			// that never ran.
			if (getState() != STATE_RECORDING) throw new IllegalStateException();
			super.stop();
		}
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Recorder.broken = false;
		Recorder.last = null;
	}

	/** Opens the clip screen as the system would: its surface is created, which opens the camera. */
	private ActRemarkVideo video() {
		// Firing surfaceCreated on every registered callback is what makes the screen open its
		// camera.
		ActRemarkVideo act = start(ActRemarkVideo.class, new Intent());
		SurfaceView surface = view(act, R.id.sView);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return act;
	}

	private static void touch(View v, int action) {
		// Down time and event time are equal, so each call is a fresh single event with no meta
		// keys held.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void clipEndsAtSevenSecondsWithItsPath() throws Exception {
		ActRemarkVideo act = video();
		View shoot = view(act, R.id.shoot_button);
		// Taken before the press so the elapsed time covers the whole clip; the screen must finish
		// on its own no sooner than 7000 ms later.
		long began = System.currentTimeMillis();
		touch(shoot, MotionEvent.ACTION_DOWN);
		// Right after the press the timer still reads zero.
		assertEquals("00:00:00", ((TextView) view(act, R.id.tv_time)).getText().toString());
		assertTrue(waitFor(act::isFinishing));
		assertTrue(System.currentTimeMillis() - began >= 7000);
		assertEquals(ActRemarkVideo.RESULT_VIDEO, shadowOf(act).getResultCode());
		String path = shadowOf(act).getResultIntent().getStringExtra("filepath");
		// The file is named by one to four digits plus .mp4 and sits directly in external storage;
		// the directory is compared in canonical form so the same place reached by another path
		// still matches.
		assertTrue(path, new File(path).getName().matches("\\d{1,4}\\.mp4")
				&& new File(path).getParentFile().equals(Environment.getExternalStorageDirectory().getCanonicalFile()));
		assertTrue(ShadowToast.showedToast("录制成功！"));
	}

	@Test
	public void clipStopsOnLiftAndKeepsNoCamera() throws Exception {
		ActRemarkVideo act = video();
		touch(view(act, R.id.shoot_button), MotionEvent.ACTION_DOWN);
		// Lifting before the limit ends the clip at once, and the recorder is released, not just
		// stopped.
		touch(view(act, R.id.shoot_button), MotionEvent.ACTION_UP);
		assertTrue(act.isFinishing());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());

		// Leaving unrecorded destroys the surface, which frees the camera.
		act = video();
		// The camera is read from the private field because the screen exposes it nowhere else.
		Field field = ActRemarkVideo.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(act);
		SurfaceView surface = view(act, R.id.sView);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
		}
		assertTrue(shadowOf(camera).isReleased());

		// Cleared so a recorder left over from the earlier screens can't satisfy the null check
		// below.
		Recorder.last = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		act = video();
		touch(view(act, R.id.shoot_button), MotionEvent.ACTION_DOWN);
		assertTrue(ShadowToast.showedToast("SD卡不存在，请插入SD卡！"));
		// With no card the screen refuses before it prepares any recorder.
		assertNull(Recorder.last);

		// A recorder that fails to prepare records nothing and returns nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Recorder.broken = true;
		act = video();
		touch(view(act, R.id.shoot_button), MotionEvent.ACTION_DOWN);
		touch(view(act, R.id.shoot_button), MotionEvent.ACTION_UP);
		assertTrue(act.isFinishing());
		// The failed clip leaves the result at RESULT_CANCELED, and no path is returned.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
	}

	@Test
	public void voiceFinishesOnlyAfterAStoppedRecording() throws Exception {
		ActRemarkVoice act = start(ActRemarkVoice.class, new Intent());
		// Finish is refused while nothing has been recorded and stopped.
		view(act, R.id.btn_finish).performClick();
		assertEquals("请先结束录音", ShadowToast.getTextOfLatestToast());

		view(act, R.id.ig_control_record).performClick();
		assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
		assertEquals("00:00:00", ((TextView) view(act, R.id.tv_voice_time)).getText().toString());
		// While recording, the stop control is shown in place of record.
		assertEquals(View.VISIBLE, view(act, R.id.ig_control_stop).getVisibility());
		view(act, R.id.btn_finish).performClick();
		assertEquals("请先结束录音", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		// A second take is recorded and stopped, so the path returned below belongs to the latest
		// recording.
		view(act, R.id.ig_control_stop).performClick();
		assertEquals(View.VISIBLE, view(act, R.id.ig_control_record).getVisibility());
		view(act, R.id.ig_control_record).performClick();
		assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
		view(act, R.id.ig_control_stop).performClick();

		// Play hands the recording just made to an audio player.
		view(act, R.id.ig_control_play).performClick();
		Intent player = started(act);
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("audio/*", player.getType());

		view(act, R.id.btn_finish).performClick();
		assertTrue(act.isFinishing());
		assertEquals(ActRemarkVoice.RESULT_VOICE, shadowOf(act).getResultCode());
		String path = shadowOf(act).getResultIntent().getStringExtra("filepath");
		// The voice file is named by one to four digits plus .amr, and the player was given that
		// same file.
		assertTrue(path.matches(".*/\\d{1,4}\\.amr"));
		assertEquals(new File(path).getName(), player.getData().getLastPathSegment());
	}

	@Test
	public void voiceSurvivesFailuresAndFreesTheMicrophone() {
		// Prepare fails, so record and stop must pass without a crash, and finish still has
		// nothing to return.
		Recorder.broken = true;
		ActRemarkVoice act = start(ActRemarkVoice.class, new Intent());
		view(act, R.id.ig_control_record).performClick();
		view(act, R.id.ig_control_stop).performClick();
		view(act, R.id.btn_finish).performClick();
		assertFalse(act.isFinishing());

		// Leaving while recording stops the recorder and the ticker.
		Recorder.broken = false;
		// Built through a controller so the test can drive pause, stop and destroy itself.
		ActivityController<ActRemarkVoice> leaving = Robolectric.buildActivity(ActRemarkVoice.class).setup();
		view(leaving.get(), R.id.ig_control_record).performClick();
		leaving.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
		TextView time = view(leaving.get(), R.id.tv_voice_time);
		// The label is cleared and the clock is moved on 2 seconds; a ticker still running after
		// destroy would write a time back into it.
		time.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", time.getText().toString());

		// With storage unmounted, play opens no player.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		act = start(ActRemarkVoice.class, new Intent());
		view(act, R.id.ig_control_play).performClick();
		assertNull(started(act));
	}

	@Test
	public void recordingTimeFormat() {
		ActRemarkVoice act = start(ActRemarkVoice.class, new Intent());
		// Milliseconds are cut to whole seconds, so 999 gives 0. 3723000 ms is 3723 s, or 1 h 2
		// min 3 s, which gives 01:02:03. 359999999 ms is 99 h 59 min 59 s, the widest two-digit
		// hour.
		assertEquals("00:00:00", act.showTimeCount(999));
		assertEquals("01:02:03", act.showTimeCount(3723000));
		assertEquals("99:59:59", act.showTimeCount(359999999));
		assertEquals("00:00:01", act.showTimeCount(360000000));
	}
}
