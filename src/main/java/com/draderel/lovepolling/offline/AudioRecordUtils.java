/*
 * Probes the microphone by briefly recording, and warns the user when that fails.
 */
package com.draderel.lovepolling.offline;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Toast;

/**
 * Whether the microphone can record, found by starting an AudioRecord.
 */
public class AudioRecordUtils {

	private static final int SAMPLE_RATE = 44100;

	/**
	 * Starts and stops a short AudioRecord. True when it reached the recording state; otherwise
	 * tells the user to allow recording and returns false.
	 */
	public static boolean isHasPermission(Context context) {
		// A negative size for unsupported settings makes the constructor throw, which the catch
		// turns into false.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = null;
		boolean canRecord = false;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
			// The state check also catches a start that returns without throwing but does not
			// record.
			canRecord = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
			audioRecord.stop();
		} catch (Exception e) {
			canRecord = false;
		} finally {
			if (audioRecord != null) {
				// Released on every path so the microphone is free again for the real recording.
				audioRecord.release();
			}
		}
		if (!canRecord) {
			Toast.makeText(context, "请前往设置允许录音权限", Toast.LENGTH_SHORT).show();
		}
		return canRecord;
	}
}
