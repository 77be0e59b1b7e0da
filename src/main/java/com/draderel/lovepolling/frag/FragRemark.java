/*
 * Collects a feedback remark with up to three photos, three videos and three audio clips, then
 * posts them to the server as one multipart request. Three popups start camera, gallery or
 * recorder screens through startActivityForResult. onActivityResult decodes each reply, fills the
 * first hidden slot of that kind and keeps its file path in the matching img, video or audio
 * field. Slot visibility is the shared state: a GONE view is free, a VISIBLE one is filled,
 * tapping a filled slot frees it, and upLoad attaches only the paths of VISIBLE slots. The remark
 * text comes back from ActTaskDetailsRemark and must be non-empty before upLoad sends anything; a
 * reply with code 200 clears every slot and path.
 */
package com.draderel.lovepolling.frag;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.http.file.FilePar;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.act.ActRemarkVideo;
import com.draderel.lovepolling.act.ActRemarkVoice;
import com.draderel.lovepolling.act.ActTaskDetailsRemark;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.offline.AudioRecordUtils;
import com.draderel.lovepolling.offline.VersionUtils;
import com.draderel.lovepolling.pop.PopUpdateHead;
import com.draderel.lovepolling.pop.VideoPopUpdateHead;
import com.draderel.lovepolling.pop.VoicePopUpdateHead;
import com.draderel.lovepolling.utils.BtimapUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by AgFrame: create casts the activity to it and borrows its tv_save button, so
 * any other host throws a ClassCastException at start-up.
 */
public class FragRemark extends BaseFragment implements View.OnClickListener {
	private AgFrame agFrame;
	private LayoutInflater layoutInflater;
	private PopUpdateHead pop;
	private VideoPopUpdateHead video_pop;
	private VoicePopUpdateHead voice_pop;
	private View dialogView;
	private static int REQUEST = 1;
	/**
	 * Request code for the recorder screen. Its reply is recognised by the
	 * ActRemarkVoice.RESULT_VOICE result code rather than by this value, which the video gallery
	 * pick also uses.
	 */
	private static int REQUEST_TO_VOICE = 2;
	private String logoPath;
	/**
	 * Folder under external storage that holds re-encoded gallery photos; it is created with mkdir
	 * on demand, one level only.
	 */
	private String saveDir = Environment.getExternalStorageDirectory() + "/school";
	/**
	 * Set by onTakePhoto and read back in the camera branch of onActivityResult, because the
	 * camera writes the full image to exactly this name.
	 */
	public static String fileName = "";
	private FilePar mFilePar;
	/**
	 * Screen pixel size, filled by getWindowInfo during create.
	 */
	private int width;
	private int height;
	/**
	 * Clip length in milliseconds as text; getPlayTime writes it and the voice branches parse it
	 * right after.
	 */
	String duration;
	public TextView tv_save;
	@ViewInject(R.id.ig_remark_photo_one)
	private ImageView ig_remark_photo_one;
	@ViewInject(R.id.ig_remark_photo_two)
	private ImageView ig_remark_photo_two;
	@ViewInject(R.id.ig_remark_photo_three)
	private ImageView ig_remark_photo_three;
	@ViewInject(R.id.ig_task_photo)
	private ImageView ig_task_photo;
	@ViewInject(R.id.ig_video)
	private ImageView ig_video;
	@ViewInject(R.id.ig_mp3)
	private ImageView ig_mp3;
	@ViewInject(R.id.ig_remark_video_one)
	private ImageView ig_remark_video_one;
	@ViewInject(R.id.ig_remark_video_two)
	private ImageView ig_remark_video_two;
	@ViewInject(R.id.ig_remark_video_three)
	private ImageView ig_remark_video_three;
	@ViewInject(R.id.reL_remark_voice_one)
	private RelativeLayout reL_remark_voice_one;
	@ViewInject(R.id.reL_remark_voice_two)
	private RelativeLayout reL_remark_voice_two;
	@ViewInject(R.id.reL_remark_voice_three)
	private RelativeLayout reL_remark_voice_three;
	@ViewInject(R.id.tv_remark_voice_one)
	private TextView tv_remark_voice_one;
	@ViewInject(R.id.tv_remark_voice_two)
	private TextView tv_remark_voice_two;
	@ViewInject(R.id.tv_remark_voice_three)
	private TextView tv_remark_voice_three;
	@ViewInject(R.id.rel_remark_content)
	private RelativeLayout rel_remark_content;
	@ViewInject(R.id.tv_remark_content)
	private TextView tv_remark_content;
	@ViewInject(R.id.rel_frag_remark)
	private RelativeLayout rel_frag_remark;
	@ViewInject(R.id.linear_parent)
	private LinearLayout linear_parent;
	@ViewInject(R.id.linear_photo)
	private LinearLayout linear_photo;
	@ViewInject(R.id.linear_video)
	private LinearLayout linear_video;
	@ViewInject(R.id.linear_voice)
	private LinearLayout linear_voice;
	private Bitmap photos;
	/**
	 * Bitmap shown in a photo slot and handed to mFilePar; scaled down for gallery picks.
	 */
	private Bitmap upload;
	public List<File> list_voice;
	public List<File> list_video;
	public File file_video_one;
	public File file_video_two;
	public File file_video_three;
	public File file_voice_one;
	public File file_voice_two;
	public File file_voice_three;
	/**
	 * Slot paths are read by upLoad only while their slot is VISIBLE; freeing a slot keeps the old
	 * path until a new pick overwrites it or a successful upload resets it to "".
	 */
	String img1;
	String img2;
	String img3;
	String video1;
	String video2;
	String video3;
	String audio1;
	String audio2;
	String audio3;
	/**
	 * Text returned by the remark editor; upLoad refuses to send while it is empty.
	 */
	String remark;
	private File audioFile;
	/**
	 * JSON text sent as the "content" part, built by upLoad from remark.
	 */
	String json_remark;

	@Override
	protected void create(Bundle savedInstanceState) {
		// The layout must be set before inject so the @ViewInject fields are bound before any of
		// them is used below.
		setContentView(R.layout.frag_remrak);
		ViewUtils.inject(this, contextView);
		// These F calls run before any upload, which later reads F.userId, F.verify, F.IP and
		// F.Port.
		F.getLoginData(getActivity().getApplicationContext());
		F.getPortIp(getActivity().getApplicationContext());
		F.setAutoPost();
		agFrame = (AgFrame) getActivity();
		getActivity().getLayoutInflater();
		layoutInflater = LayoutInflater.from(getActivity());
		getWindowInfo();
		// The save button belongs to the host activity's layout, so tapping it starts the upload
		// from here.
		tv_save = agFrame.tv_save;
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upLoad();
			}
		});
		// Popups are built before the click listeners are attached, because the picker buttons
		// call their show methods.
		initPopView();
		initVideoPopView();
		initVoicePopView();
		list_voice = new ArrayList<File>();
		list_video = new ArrayList<File>();
		// All slot views and picker buttons share the one onClick switch.
		ig_task_photo.setOnClickListener(this);
		ig_video.setOnClickListener(this);
		ig_mp3.setOnClickListener(this);
		ig_remark_video_one.setOnClickListener(this);
		ig_remark_video_two.setOnClickListener(this);
		ig_remark_video_three.setOnClickListener(this);
		reL_remark_voice_one.setOnClickListener(this);
		reL_remark_voice_two.setOnClickListener(this);
		reL_remark_voice_three.setOnClickListener(this);
		ig_remark_photo_one.setOnClickListener(this);
		ig_remark_photo_two.setOnClickListener(this);
		ig_remark_photo_three.setOnClickListener(this);
		rel_frag_remark.setOnClickListener(this);
	}

	/**
	 * Both photo choices refuse with a toast when all three photo slots are already VISIBLE;
	 * cancel does nothing.
	 */
	private void initPopView() {
		pop = new PopUpdateHead(getActivity(), linear_parent);
		pop.setTakePhotoListener(new PopUpdateHead.TakePhotoListener() {

			@Override
			public void takePhoto() {
				// Camera access is probed first; without it the user is told to grant the
				// permission and nothing opens.
				if (isCameraCanUse()) {
					if ((ig_remark_photo_one.getVisibility() != View.GONE) && (ig_remark_photo_two.getVisibility() != View.GONE)
							&& (ig_remark_photo_three.getVisibility() != View.GONE)) {
						F.showToast(getActivity(), "上传图片数量最多3个");
					} else {
						onTakePhoto();
					}
				} else {
					F.showToast(getActivity(), "请前往设置允许拍照权限");
				}

			}

			@Override
			public void getByAlbum() {
				if ((ig_remark_photo_one.getVisibility() != View.GONE) && (ig_remark_photo_two.getVisibility() != View.GONE)
						&& (ig_remark_photo_three.getVisibility() != View.GONE)) {
					F.showToast(getActivity(), "上传图片数量最多3个");
				} else {
					onLocation();
				}

			}

			@Override
			public void cancle() {

			}
		});
	}

	/**
	 * Probes the camera by opening it and writing its own parameters back; any exception,
	 * including the NullPointerException when Camera.open finds no back camera, counts as no
	 * access. The camera is released afterwards so the capture screen started next can open it.
	 */
	public boolean isCameraCanUse() {
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			canUse = false;
		}
		if (mCamera != null) {
			mCamera.release();
		}
		return canUse;
	}

	/**
	 * Recording goes to ActRemarkVideo with request code 7; its reply is matched by the
	 * RESULT_VIDEO result code, not by that number.
	 */
	private void initVideoPopView() {
		video_pop = new VideoPopUpdateHead(getActivity(), linear_parent);
		video_pop.setTakeVideoListener(new VideoPopUpdateHead.TakeVideoListener() {

			@Override
			public void takevideo() {
				if (isCameraCanUse()) {
					if ((ig_remark_video_one.getVisibility() != View.GONE) && (ig_remark_video_two.getVisibility() != View.GONE)
							&& (ig_remark_video_three.getVisibility() != View.GONE)) {
						F.showToast(getActivity(), "上传视频数量最多3个");
					} else {
						Intent intent = new Intent(getActivity(), ActRemarkVideo.class);
						startActivityForResult(intent, 7);
					}
				} else {
					F.showToast(getActivity(), "请前往设置允许拍照权限");
				}
			}

			@Override
			public void getByAlbum() {
				if ((ig_remark_video_one.getVisibility() != View.GONE) && (ig_remark_video_two.getVisibility() != View.GONE)
						&& (ig_remark_video_three.getVisibility() != View.GONE)) {
					F.showToast(getActivity(), "上传视频数量最多3个");
				} else {
					onVideoLocation();
				}

			}

			@Override
			public void cancle() {

			}
		});
	}

	/**
	 * Recording only starts when AudioRecordUtils.isHasPermission is true; unlike the photo and
	 * video popups, no toast appears when it is false.
	 */
	private void initVoicePopView() {
		voice_pop = new VoicePopUpdateHead(getActivity(), linear_parent);
		voice_pop.setTakevoiceListener(new VoicePopUpdateHead.TakevoiceListener() {

			@Override
			public void takevoice() {
				if (AudioRecordUtils.isHasPermission(getActivity())) {
					if ((reL_remark_voice_one.getVisibility() != View.GONE) && (reL_remark_voice_two.getVisibility() != View.GONE)
							&& (reL_remark_voice_three.getVisibility() != View.GONE)) {
						F.showToast(getActivity(), "上传录音数量最多3个");
					} else {
						Intent intent = new Intent(getActivity(), ActRemarkVoice.class);
						startActivityForResult(intent, REQUEST_TO_VOICE);
					}
				}
			}

			@Override
			public void getByAlbum() {
				if ((reL_remark_voice_one.getVisibility() != View.GONE) && (reL_remark_voice_two.getVisibility() != View.GONE)
						&& (reL_remark_voice_three.getVisibility() != View.GONE)) {
					F.showToast(getActivity(), "上传录音数量最多3个");
				} else {
					onVoiceLocation();
				}

			}

			@Override
			public void cancle() {

			}
		});
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Tapping a filled slot frees it; the enclosing row is hidden only once all three slots of
	 * that kind are GONE.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the remark editor with the current text, so it starts pre-filled; its reply is
		// matched by RESULT_REMARK in onActivityResult.
		case R.id.rel_frag_remark:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ActTaskDetailsRemark.class);
			intent.putExtra("flag", "FragRemark");
			intent.putExtra("content", tv_remark_content.getText().toString());
			startActivityForResult(intent, 8);
			break;
		case R.id.ig_remark_photo_one:
			// After one slot is hidden the check looks at all three; with slot two or three still
			// VISIBLE the photo row stays.
			ig_remark_photo_one.setVisibility(View.GONE);
			if ((ig_remark_photo_one.getVisibility() == View.GONE) && (ig_remark_photo_two.getVisibility() == View.GONE)
					&& (ig_remark_photo_three.getVisibility() == View.GONE)) {
				linear_photo.setVisibility(View.GONE);
			}
			break;
		case R.id.ig_remark_photo_two:
			ig_remark_photo_two.setVisibility(View.GONE);
			if ((ig_remark_photo_one.getVisibility() == View.GONE) && (ig_remark_photo_two.getVisibility() == View.GONE)
					&& (ig_remark_photo_three.getVisibility() == View.GONE)) {
				linear_photo.setVisibility(View.GONE);
			}
			break;
		case R.id.ig_remark_photo_three:
			ig_remark_photo_three.setVisibility(View.GONE);
			if ((ig_remark_photo_one.getVisibility() == View.GONE) && (ig_remark_photo_two.getVisibility() == View.GONE)
					&& (ig_remark_photo_three.getVisibility() == View.GONE)) {
				linear_photo.setVisibility(View.GONE);
			}
			break;
		case R.id.ig_remark_video_one:
			ig_remark_video_one.setVisibility(View.GONE);
			if ((ig_remark_video_one.getVisibility() == View.GONE) && (ig_remark_video_two.getVisibility() == View.GONE)
					&& (ig_remark_video_three.getVisibility() == View.GONE)) {
				linear_video.setVisibility(View.GONE);
			}
			break;
		case R.id.ig_remark_video_two:
			ig_remark_video_two.setVisibility(View.GONE);
			if ((ig_remark_video_one.getVisibility() == View.GONE) && (ig_remark_video_two.getVisibility() == View.GONE)
					&& (ig_remark_video_three.getVisibility() == View.GONE)) {
				linear_video.setVisibility(View.GONE);
			}
			break;
		case R.id.ig_remark_video_three:
			ig_remark_video_three.setVisibility(View.GONE);
			if ((ig_remark_video_one.getVisibility() == View.GONE) && (ig_remark_video_two.getVisibility() == View.GONE)
					&& (ig_remark_video_three.getVisibility() == View.GONE)) {
				linear_video.setVisibility(View.GONE);
			}
			break;
		case R.id.reL_remark_voice_one:
			reL_remark_voice_one.setVisibility(View.GONE);
			if ((reL_remark_voice_one.getVisibility() == View.GONE) && (reL_remark_voice_two.getVisibility() == View.GONE)
					&& (reL_remark_voice_three.getVisibility() == View.GONE)) {
				linear_voice.setVisibility(View.GONE);
			}
			break;
		case R.id.reL_remark_voice_two:
			reL_remark_voice_two.setVisibility(View.GONE);
			if ((reL_remark_voice_one.getVisibility() == View.GONE) && (reL_remark_voice_two.getVisibility() == View.GONE)
					&& (reL_remark_voice_three.getVisibility() == View.GONE)) {
				linear_voice.setVisibility(View.GONE);
			}
			break;
		case R.id.reL_remark_voice_three:
			reL_remark_voice_three.setVisibility(View.GONE);
			if ((reL_remark_voice_one.getVisibility() == View.GONE) && (reL_remark_voice_two.getVisibility() == View.GONE)
					&& (reL_remark_voice_three.getVisibility() == View.GONE)) {
				linear_voice.setVisibility(View.GONE);
			}
			break;
		case R.id.ig_task_photo:
			pop.show();
			break;
		case R.id.ig_video:
			video_pop.show();
			break;
		case R.id.ig_mp3:
			voice_pop.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照
	 */
	public void onTakePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Random name in the range 0 to 9999; for example Math.random() of 0.12345 gives
		// "1234.jpg" in the external storage root.
		fileName = String.valueOf((int) (Math.random() * 10000)) + ".jpg";
		// 指定存储路径，这样就可以保存原图了
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
		// With EXTRA_OUTPUT the camera writes the full image to this file, and the result branch
		// decodes it from the same path.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(openCameraIntent, 0);

	}

	/**
	 * 打开本地相册获取图片
	 */
	public void onLocation() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 is handled by the gallery photo branch of onActivityResult.
		startActivityForResult(openAlbumIntent, 1);
	}

	/**
	 * 打开本地相册获取视频
	 */
	public void onVideoLocation() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
		// Request code 2 is handled by the video branch, which resolves the returned Uri to a file
		// path.
		startActivityForResult(openAlbumIntent, 2);
	}

	/**
	 * 打开本地相册获取录音
	 */
	public void onVoiceLocation() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "audio/*");
		// Request code 3 is handled by the audio branch, which reads the clip length before
		// labelling the slot.
		startActivityForResult(openAlbumIntent, 3);
	}

	/**
	 * Replies are dispatched twice: RESULT_OK replies by request code, and replies from this app's
	 * own screens by their custom result codes; a cancelled reply matches neither and is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Both bitmaps are decoded from the file the camera just wrote, built from the
				// same fileName set in onTakePhoto.
				photos = BtimapUtils.decodeSampledBitmapFromFile(Environment.getExternalStorageDirectory() + "/" + fileName,
						ig_remark_photo_one.getLayoutParams().width, ig_remark_photo_one.getLayoutParams().height);
				upload = BtimapUtils.decodeSampledBitmapFromFile1(Environment.getExternalStorageDirectory() + "/" + fileName, 10);
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				mFilePar = new FilePar("Logo", Bitmap2Bytes(upload));
				// Slots fill in the order one, two, three, taking the first GONE one; if slot two
				// was freed while one and three are filled, the new photo goes to slot two.
				if ((ig_remark_photo_one.getVisibility() == View.GONE) || (ig_remark_photo_two.getVisibility() == View.GONE)
						|| (ig_remark_photo_three.getVisibility() == View.GONE)) {
					linear_photo.setVisibility(View.VISIBLE);
					if (ig_remark_photo_one.getVisibility() == View.GONE) {
						ig_remark_photo_one.setVisibility(View.VISIBLE);
						img1 = Environment.getExternalStorageDirectory() + "/" + fileName;
						ig_remark_photo_one.setImageBitmap(upload);
					} else if (ig_remark_photo_two.getVisibility() == View.GONE) {
						ig_remark_photo_two.setVisibility(View.VISIBLE);
						img2 = Environment.getExternalStorageDirectory() + "/" + fileName;
						ig_remark_photo_two.setImageBitmap(upload);
					} else if (ig_remark_photo_three.getVisibility() == View.GONE) {
						ig_remark_photo_three.setVisibility(View.VISIBLE);
						img3 = Environment.getExternalStorageDirectory() + "/" + fileName;
						ig_remark_photo_three.setImageBitmap(upload);
					}
				}
				saveImage(upload, logoPath);
				pop.hide();
				break;
			case 1:
				// A missing Uri or a bitmap that cannot be loaded shows the same "no image chosen"
				// toast and returns before any slot changes.
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri == null) {
						F.showToast(getActivity(), "没有选择图片");
						return;
					}
					ContentResolver resolver = getActivity().getContentResolver();
					Bitmap photo = null;
					Bitmap pic = null;
					try {
						photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (photo == null) {
						F.showToast(getActivity(), "没有选择图片");
						return;
					}
					pic = photo;
					// The DATA column gives a file path for the sampled decode; oldPath stays null
					// when the cursor is null, empty or lacks the column.
					String[] filePathColumn_image = { MediaStore.Images.Media.DATA };
					Cursor cursor_image = getActivity().getContentResolver().query(originalUri, filePathColumn_image, null, null, null);
					String oldPath = null;
					if (cursor_image != null) {
						int columnIndex_image = cursor_image.getColumnIndex(filePathColumn_image[0]);
						if (cursor_image.moveToFirst() && columnIndex_image >= 0) {
							oldPath = cursor_image.getString(columnIndex_image);
						}
						cursor_image.close();
					}
					photos = BtimapUtils.decodeSampledBitmapFromFile(oldPath, ig_remark_photo_one.getWidth(), ig_remark_photo_one.getHeight());
					// Pictures within 500 by 500 are kept as they are; larger ones are scaled so
					// their shorter side becomes 300, e.g. 4000 by 3000 becomes 400 by 300.
					if ((pic.getHeight() <= 500) && (pic.getWidth() <= 500)) {
						upload = pic;
					} else {
						upload = zoomBitmap2(pic, pic.getWidth(), pic.getHeight());
					}
					File dirs = new File(saveDir);
					if (!dirs.exists()) {
						dirs.mkdir();
					}
					mFilePar = new FilePar("Logo", Bitmap2Bytes(upload));
					logoPath = saveDir + "/blogo.jpg";
					// 压缩后的图片另存到saveDir再上传，相册里的原图不动
					String newPath = saveDir + "/" + System.currentTimeMillis() + ".jpg";
					// The full-size bitmap, not the scaled one, is written here at JPEG quality
					// 60, and this copy is the file that upLoad later attaches.
					saveImage(photo, newPath);
					if ((ig_remark_photo_one.getVisibility() == View.GONE) || (ig_remark_photo_two.getVisibility() == View.GONE)
							|| (ig_remark_photo_three.getVisibility() == View.GONE)) {
						linear_photo.setVisibility(View.VISIBLE);
						if (ig_remark_photo_one.getVisibility() == View.GONE) {
							ig_remark_photo_one.setVisibility(View.VISIBLE);
							img1 = newPath;
							ig_remark_photo_one.setImageBitmap(upload);
						} else if (ig_remark_photo_two.getVisibility() == View.GONE) {
							ig_remark_photo_two.setVisibility(View.VISIBLE);
							img2 = newPath;
							ig_remark_photo_two.setImageBitmap(upload);
						} else if (ig_remark_photo_three.getVisibility() == View.GONE) {
							ig_remark_photo_three.setVisibility(View.VISIBLE);
							img3 = newPath;
							ig_remark_photo_three.setImageBitmap(upload);
						}
					}
					// logoPath is a fixed name, so each gallery pick overwrites the previous
					// scaled copy.
					saveImage(upload, logoPath);
					pop.hide();
				}
				break;
			case 2:
				if (data != null) {
					Uri videooriginalUri = data.getData();
					if (videooriginalUri == null) {
						F.showToast(getActivity(), "没有选择视频");
						return;
					}
					// Built from the Uri text and passed to mFilePar; the slot itself keeps the
					// resolved filePath instead.
					File file = new File(String.valueOf(videooriginalUri));
					MediaMetadataRetriever media = new MediaMetadataRetriever();// 创建media
																				// 对象
					String filePath = VersionUtils.getImageAbsolutePath(getActivity(), videooriginalUri);// 设置获取视频缩略图路径
					// The retriever reads the resolved path, and getFrameAtTime with no argument
					// returns a representative frame used as the slot thumbnail.
					media.setDataSource(filePath);
					Bitmap bitmap = media.getFrameAtTime();
					// release is wrapped because it can be declared to throw IOException; a
					// failure there is only logged.
					try {
						media.release();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if ((ig_remark_video_one.getVisibility() == View.GONE) || (ig_remark_video_two.getVisibility() == View.GONE)
							|| (ig_remark_video_three.getVisibility() == View.GONE)) {
						linear_video.setVisibility(View.VISIBLE);
						if (ig_remark_video_one.getVisibility() == View.GONE) {
							ig_remark_video_one.setVisibility(View.VISIBLE);
							video1 = filePath;
							ig_remark_video_one.setImageBitmap(bitmap);
						} else if (ig_remark_video_two.getVisibility() == View.GONE) {
							ig_remark_video_two.setVisibility(View.VISIBLE);
							video2 = filePath;
							ig_remark_video_two.setImageBitmap(bitmap);
						} else if (ig_remark_video_three.getVisibility() == View.GONE) {
							ig_remark_video_three.setVisibility(View.VISIBLE);
							video3 = filePath;
							ig_remark_video_three.setImageBitmap(bitmap);
						}
					} else {
						// When all three video slots are filled the pick is dropped with a limit
						// toast, though the popup still closes.
						F.showToast(getActivity(), "上传视频数量最多3个");
					}
					mFilePar = new FilePar("Logo", file);
					video_pop.hide();
				}
				break;
			case 3:
				if (data != null) {
					Uri voiceoriginalUri = data.getData();
					if (voiceoriginalUri == null) {
						F.showToast(getActivity(), "没有选音频");
						return;
					}
					String filePath_voice = VersionUtils.getImageAbsolutePath(getActivity(), voiceoriginalUri);
					// getPlayTime must run first because the slot label is parsed from duration;
					// e.g. "65432" ms becomes 65432 / 1000 = "65s".
					getPlayTime(filePath_voice);
					// The voice row is made VISIBLE before the slot check, so it shows even when
					// all three slots are already filled.
					linear_voice.setVisibility(View.VISIBLE);
					if ((reL_remark_voice_one.getVisibility() == View.GONE) || (reL_remark_voice_two.getVisibility() == View.GONE)
							|| (reL_remark_voice_three.getVisibility() == View.GONE)) {
						if (reL_remark_voice_one.getVisibility() == View.GONE) {
							reL_remark_voice_one.setVisibility(View.VISIBLE);
							audio1 = filePath_voice;
							tv_remark_voice_one.setText(Integer.parseInt(duration) / 1000 + "s");
						} else if (reL_remark_voice_two.getVisibility() == View.GONE) {
							reL_remark_voice_two.setVisibility(View.VISIBLE);
							audio2 = filePath_voice;
							tv_remark_voice_two.setText(Integer.parseInt(duration) / 1000 + "s");
						} else if (reL_remark_voice_three.getVisibility() == View.GONE) {
							reL_remark_voice_three.setVisibility(View.VISIBLE);
							audio3 = filePath_voice;
							tv_remark_voice_three.setText(Integer.parseInt(duration) / 1000 + "s");
						}
					}
					voice_pop.hide();

				}
				break;

			default:
				break;
			}

		} else if (resultCode == ActRemarkVoice.RESULT_VOICE) {
			voice_pop.hide();
			String filepath = data.getExtras().getString("filepath");// 得到新Activity
																		// 关闭后返回的数据
			getPlayTime(filepath);
			linear_voice.setVisibility(View.VISIBLE);
			if ((reL_remark_voice_one.getVisibility() == View.GONE) || (reL_remark_voice_two.getVisibility() == View.GONE)
					|| (reL_remark_voice_three.getVisibility() == View.GONE)) {
				if (reL_remark_voice_one.getVisibility() == View.GONE) {
					reL_remark_voice_one.setVisibility(View.VISIBLE);
					audio1 = filepath;
					tv_remark_voice_one.setText(Integer.parseInt(duration) / 1000 + "s");
				} else if (reL_remark_voice_two.getVisibility() == View.GONE) {
					reL_remark_voice_two.setVisibility(View.VISIBLE);
					audio2 = filepath;
					tv_remark_voice_two.setText(Integer.parseInt(duration) / 1000 + "s");
				} else if (reL_remark_voice_three.getVisibility() == View.GONE) {
					reL_remark_voice_three.setVisibility(View.VISIBLE);
					audio3 = filepath;
					tv_remark_voice_three.setText(Integer.parseInt(duration) / 1000 + "s");
				}
			}
		} else if (resultCode == ActRemarkVideo.RESULT_VIDEO) {
			String filepath = data.getExtras().getString("filepath");// 得到新Activity 关闭后返回的数据
			MediaMetadataRetriever media = new MediaMetadataRetriever();// 创建media
																		// 对象
			media.setDataSource(filepath);
			Bitmap bitmap = media.getFrameAtTime();
			try {
				media.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			linear_video.setVisibility(View.VISIBLE);
			if ((ig_remark_video_one.getVisibility() == View.GONE) || (ig_remark_video_two.getVisibility() == View.GONE)
					|| (ig_remark_video_three.getVisibility() == View.GONE)) {
				if (ig_remark_video_one.getVisibility() == View.GONE) {
					ig_remark_video_one.setVisibility(View.VISIBLE);
					video1 = filepath;
					ig_remark_video_one.setImageBitmap(bitmap);
				} else if (ig_remark_video_two.getVisibility() == View.GONE) {
					ig_remark_video_two.setVisibility(View.VISIBLE);
					video2 = filepath;
					ig_remark_video_two.setImageBitmap(bitmap);
				} else if (ig_remark_video_three.getVisibility() == View.GONE) {
					ig_remark_video_three.setVisibility(View.VISIBLE);
					video3 = filepath;
					ig_remark_video_three.setImageBitmap(bitmap);
				}
			} else {
				F.showToast(getActivity(), "上传视频数量最多3个");
			}
			video_pop.hide();
		} else if (resultCode == ActTaskDetailsRemark.RESULT_REMARK) {
			// 拿到传进来的数据
			remark = data.getExtras().getString("remark");
			if (!TextUtils.isEmpty(remark)) {
				rel_remark_content.setVisibility(View.VISIBLE);
				tv_remark_content.setText(remark);
			} else {
				rel_remark_content.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Encodes at JPEG quality 100 into memory; the bytes feed FilePar for captured and picked
	 * photos.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Deletes any existing file at spath and writes the bitmap as JPEG at quality 60; any
	 * exception is printed and reported as false instead of being thrown.
	 */
	public static boolean saveImage(Bitmap photo, String spath) {
		boolean saved = false;
		try {
			File file = new File(spath);
			file.delete();
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			bos.flush();
			bos.close();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}

	// 设置分辨率
	public static Bitmap zoomBitmap2(Bitmap bitmap, int picWidth, int picHeight) {
		int w;
		int h;
		if (picWidth > picHeight) {
			h = 300;
			w = (int) (h * (((double) bitmap.getWidth()) / bitmap.getHeight()));
		} else {
			w = 300;
			h = (int) (w * (((double) bitmap.getHeight()) / bitmap.getWidth()));
		}
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / picWidth);
		float scaleHeight = ((float) h / picHeight);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, picWidth, picHeight, matrix, true);
	}

	/**
	 * Reads the full display size in pixels into width and height.
	 */
	private void getWindowInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	/**
	 * Leaves the clip length in milliseconds in duration for the caller to parse.
	 */
	private void getPlayTime(String path) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// A file whose length cannot be read counts as 0 ms, never as null or the previous file's length.
		duration = "0";
		try {
			// A null path skips setDataSource; whether extractMetadata then throws or returns
			// null, duration stays "0".
			if (path != null) {
				mmr.setDataSource(path);
			}
			String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (time != null) {
				duration = time;
			}
		} catch (Exception ex) {
			Log.e("TAG", "MediaMetadataRetriever exception " + ex);
		} finally {
			try {
				// The retriever is released in finally, so it is freed even when reading the
				// metadata throws.
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends nothing and shows a toast while remark is empty. Otherwise it builds a multipart POST
	 * with userId, verify, the JSON content and one file part per VISIBLE slot. The progress
	 * dialog opens before the request is built and every callback branch dismisses it.
	 */
	public void upLoad() {
		if (TextUtils.isEmpty(remark)) {
			F.showToast(getActivity(), "请填写反馈信息");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", String.valueOf(F.userId));
			params.addBodyParameter("verify", F.verify);
			showProgressDialog("加载中");

			// For a remark of "ok" the content part becomes {"feedBackContent":"ok"}.
			JSONObject obj = new JSONObject();
			try {
				obj.put("feedBackContent", remark);
				json_remark = obj.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.addBodyParameter("content", json_remark);
			// Visibility alone decides which files are sent; with only photo slot two VISIBLE,
			// only an "img2" part is added.
			if (ig_remark_photo_one.getVisibility() == View.VISIBLE) {
				File file = new File(img1);
				params.addBodyParameter("img1", file);
			}
			if (ig_remark_photo_two.getVisibility() == View.VISIBLE) {
				File file = new File(img2);
				params.addBodyParameter("img2", file);
			}
			if (ig_remark_photo_three.getVisibility() == View.VISIBLE) {
				File file = new File(img3);
				params.addBodyParameter("img3", file);
			}
			if (ig_remark_video_one.getVisibility() == View.VISIBLE) {
				File file = new File(video1);
				params.addBodyParameter("video1", file);
			}
			if (ig_remark_video_two.getVisibility() == View.VISIBLE) {
				File file = new File(video2);
				params.addBodyParameter("video2", file);
			}
			if (ig_remark_video_three.getVisibility() == View.VISIBLE) {
				File file = new File(video3);
				params.addBodyParameter("video3", file);
			}
			if (reL_remark_voice_one.getVisibility() == View.VISIBLE) {
				File file = new File(audio1);
				params.addBodyParameter("audio1", file);
			}
			if (reL_remark_voice_two.getVisibility() == View.VISIBLE) {
				File file = new File(audio2);
				params.addBodyParameter("audio2", file);
			}
			if (reL_remark_voice_three.getVisibility() == View.VISIBLE) {
				File file = new File(audio3);
				params.addBodyParameter("audio3", file);
			}
			HttpUtils http = new HttpUtils();
			// The URL takes the host and port from F.IP and F.Port and always posts to
			// /FeedBackApi/AddFeedBack.
			http.send(HttpRequest.HttpMethod.POST, "" + "http://" + F.IP + ":" + F.Port + "" + "/FeedBackApi/AddFeedBack", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					F.showToast(getActivity(), "网络异常");
					dismissDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject object;
					try {
						object = new JSONObject(responseInfo.result);
						int errorcode = object.getInt("error");
						String errormsg = object.getString("errorMsg");
						object.getString("data");
						// Only code 200 counts as success; it clears every slot, row and path, so
						// the next upload needs a new remark.
						if (errorcode == 200) {
							dismissDialog();
							F.showToast(getActivity(), "反馈提交成功");
							linear_photo.setVisibility(View.GONE);
							ig_remark_photo_one.setVisibility(View.GONE);
							ig_remark_photo_two.setVisibility(View.GONE);
							ig_remark_photo_three.setVisibility(View.GONE);
							linear_video.setVisibility(View.GONE);
							ig_remark_video_one.setVisibility(View.GONE);
							ig_remark_video_two.setVisibility(View.GONE);
							ig_remark_video_three.setVisibility(View.GONE);
							linear_voice.setVisibility(View.GONE);
							reL_remark_voice_one.setVisibility(View.GONE);
							reL_remark_voice_two.setVisibility(View.GONE);
							reL_remark_voice_three.setVisibility(View.GONE);
							rel_remark_content.setVisibility(View.GONE);
							remark = "";
							img1 = "";
							img2 = "";
							img3 = "";
							video1 = "";
							video2 = "";
							video3 = "";
							audio1 = "";
							audio2 = "";
							audio3 = "";
						} else {
							// Any other code shows the server's errorMsg and keeps the form so it
							// can be sent again.
							F.showToast(getActivity(), errormsg);
							dismissDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						F.showToast(getActivity(), "网络异常");
						dismissDialog();
					}
				}
			});

		}

	}
}
