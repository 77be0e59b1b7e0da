/*
 * Scans a bar code with the camera and returns its text. onCreate builds the view in code and
 * waits for the surface; surfaceCreated opens and starts the camera, and onPreviewFrame decodes
 * every frame, once as delivered and once turned a quarter, until the first text found ends the
 * screen. closeCamera is the only place the camera is released: after a failed open, when the
 * surface goes, or once there is a result.
 */
package com.draderel.lovepolling.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描条码：相机预览的每一帧交给 ZXing 解码，第一个解出的文字作为 "result" 以 CAPTURE 返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** The result code the scan comes back with; the text is in the extra "result". */
	public static final int CAPTURE = 12;

	private Camera camera;
	/**
	 * One reader reused for every frame; decodeWithState keeps the TRY_HARDER hint set once in
	 * onCreate.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);

		FrameLayout root = new FrameLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		TextView hint = new TextView(this);
		hint.setText("将条码放入取景框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		hint.setPadding(0, 0, 0, 60);
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Throws when the permission is refused or the camera is busy; the catch releases
			// whatever was opened and leaves the screen.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Only the shown preview turns; the frames passed to onPreviewFrame keep the sensor's
			// layout.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			closeCamera();
			Toast.makeText(this, "请前往设置允许拍照权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released whenever the surface goes, for example when the screen is left,
		// and surfaceCreated opens it again.
		closeCamera();
	}

	/**
	 * One preview frame (NV21, the camera's preview size): on the first text decoded, returns it
	 * as extra "result" with result code CAPTURE and finishes.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// The preview is shown turned a quarter, so a bar code held across the screen lies
			// along the frame's columns; try the frame turned too.
			text = decode(rotate(data, size.width, size.height), size.height, size.width);
		}
		if (text != null) {
			// Removing the callback first stops further frames from producing a second result
			// while the screen finishes.
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(CAPTURE, intent);
			finish();
		}
	}

	private String decode(byte[] data, int width, int height) {
		// The crop is the whole frame and only its first width*height bytes, the luminance plane,
		// are read, so the rotated copy without colour data is enough.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset clears the state decodeWithState keeps, so each frame starts fresh whether
			// decoding worked or not.
			reader.reset();
		}
	}

	/** The luminance plane turned a quarter clockwise. */
	private static byte[] rotate(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) goes to row x, column height-1-y of an image height pixels
				// wide: with width 4 and height 2, pixel (0, 0) lands at index 1, the right end of
				// the first row.
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		return rotated;
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
