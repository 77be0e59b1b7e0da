/*
 * Shows one locally stored checkpoint record for editing while offline, then saves it back into
 * the shared offline data set. create picks the item by the "postion" index and wires the
 * listeners, and refreshUi copies the item's saved state into the radio buttons, scan text, remark
 * and two images. The photo, album, remark and scan screens are opened with
 * startActivityForResult. onActivityResult writes their results into state, FeedBackPic, Pic and
 * the text views. Clicking save copies those values into the item, stamps a finish time, persists
 * the whole set through F's configuration manager, broadcasts a change and closes the screen.
 */
package com.draderel.lovepolling.offline;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.http.file.FilePar;
import com.mdx.mobile.widget.UILImageView;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.act.ActTaskDetailsRemark;
import com.draderel.lovepolling.act.BaseActivity;
import com.draderel.lovepolling.act.CaptureActivity;
import com.draderel.lovepolling.data.MyTaskDataBaseHelper;
import com.draderel.lovepolling.pop.PopUpdateHead;
import com.draderel.lovepolling.utils.BtimapUtils;
import com.draderel.lovepolling.widget.HeaderLayout;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.TextUtils;

/**
 * Lifecycle callbacks and view clicks all run on the main thread, so onClick, onActivityResult and
 * refreshUi share the fields below without locking.
 */
public class ActOffLineDetail extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	@ViewInject(R.id.RL_sacn)
    private RelativeLayout rl_sacn;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_location)
	private TextView tv_location;

    @ViewInject(R.id.tv_save)
    private TextView tv_save;
	@ViewInject(R.id.rel_remark)
	private RelativeLayout rel_remark;
	@ViewInject(R.id.rel_remark_content)
	private RelativeLayout rel_remark_content;

	@ViewInject(R.id.ig_pictrue_add)
	private ImageView ig_picture_add;
	@ViewInject(R.id.ig_picture_one)
	private UILImageView ig_picture_one;
	@ViewInject(R.id.ig_picture_three)
	private UILImageView ig_picture_three;
	@ViewInject(R.id.ig_picture_two)
	private UILImageView ig_picture_two;
	@ViewInject(R.id.linear_parent)
	private LinearLayout linear_parent;
	@ViewInject(R.id.ig_detail_image)
	private UILImageView ig_detail_image;
	private PopUpdateHead pop;//更换图片弹出框

	@ViewInject(R.id.radio_group)
	private RadioGroup radioGroup;
	@ViewInject(R.id.rb_going)
	public RadioButton rb_going;
	@ViewInject(R.id.rb_losting)
	public RadioButton rb_losting;
	@ViewInject(R.id.rb_missing)
	public RadioButton  rb_missing;
    @ViewInject(R.id.tv_remark_content)
    private TextView tv_remark_content;
    public String remark = "";

	/**
	 * photos holds a bitmap decoded to fit a target view; upload holds the bitmap that is
	 * displayed and written to logoPath.
	 */
	private Bitmap photos,upload;
	/**
	 * Always set to saveDir/blogo.jpg, so each new picture overwrites the previous copy there.
	 */
	private String logoPath;
	/**
	 * onActivityResult creates this folder on demand with mkdir, which makes only the last level.
	 */
	private final String saveDir = Environment
			.getExternalStorageDirectory() + "/school";
	/**
	 * Name of the camera output file in the external storage root. It is kept in a field because
	 * the camera result arrives later, and onActivityResult rebuilds the path from it.
	 */
	String fileName = null;
	private FilePar mFilePar;
	/**
	 * Path saved as CheckPointState.FeedBackPic. It is loaded from the record or set by a new
	 * picture while flag is "remark".
	 */
	String FeedBackPic = null;
	/**
	 * Path saved as CheckPointState.ServiceAddress. It is loaded from the record or set by a new
	 * picture while flag is "TopPicture".
	 */
	String Pic = null;
    /**
     * onClick sets this just before the picture popup opens, and onActivityResult reads it to pick
     * which image and path a new picture updates. While it is empty, a result updates neither.
     */
    String flag = "";
    String scaninfo = null;
	private int width, height; // 获取窗口的宽与高
    /**
     * Holds 1, 2 or 3 to match the checked radio button and is saved as CheckPointState.State. It
     * stays 1 when the record has no state or another value.
     */
    public int state = 1;
    @ViewInject(R.id.tv_scan)
    private TextView tv_scan;
	public String date;
	public String cardId;
	public OffLineData offLineData;
	public OffLineData.offLineDataItem offLineDataItem;
	MyTaskDataBaseHelper  myTaskDataBaseHelper;
	/**
	 * Index into offLineData.offlineData, read from the "postion" extra; save writes back to the
	 * same index.
	 */
	int mDataPostion ;
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_mytask_detail);
		// The @ViewInject fields are null until this runs, so it must follow setContentView and
		// come before any view is touched.
		ViewUtils.inject(this);
		F.getHasModify(getApplicationContext());
		view_head.setTitle(this, "任务详情");
		view_head.setBack();
		tv_save.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_save.getPaint().setAntiAlias(true);//抗锯齿
		// getInt returns 0 when the key is absent, so a missing index opens the first item; the
		// extras bundle itself must be present.
		mDataPostion = getIntent().getExtras().getInt("postion");
		offLineData = F.getConfigurationManager().getOffLineData();
		// This is the same object held in offLineData's list, so the list that save persists is
		// the one being edited.
		offLineDataItem = offLineData.offlineData.get(mDataPostion);
		// init runs before refreshUi, so the setChecked calls there already fire the listeners,
		// which set state to the same value.
		initPopView();
		init();
		ig_picture_add.setVisibility(View.GONE);
		ig_picture_one.setVisibility(View.VISIBLE);
		// ig_picture_add, ig_picture_two and ig_picture_three get this listener, but onClick has
		// no case for their ids, so their clicks fall to default.
		rl_sacn.setOnClickListener(this);
		ig_picture_add.setOnClickListener(this);
		ig_picture_one.setOnClickListener(this);
		ig_picture_three.setOnClickListener(this);
		ig_picture_two.setOnClickListener(this);
		ig_detail_image.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        rel_remark.setOnClickListener(this);
		getWindowInfo();
		refreshUi(offLineDataItem);

	}

    /**
     * 刷新UI
     * @param checkPointDetail
     */
	private void refreshUi(OffLineData.offLineDataItem checkPointDetail) {
		// A null item or a null CheckPointState leaves the layout defaults in place and state at
		// 1.
		if(checkPointDetail != null){
            tv_location.setText(checkPointDetail.DepartText);
            tv_name.setText(checkPointDetail.CardName);
            if(checkPointDetail.CheckPointState  != null) {
			if(checkPointDetail.CheckPointState.State == 1){
				state = 1;
				rb_going.setChecked(true);
				rb_losting.setChecked(false);
				rb_missing.setChecked(false);
			}else if(checkPointDetail.CheckPointState.State == 2){
				state = 2;
				rb_going.setChecked(false);
				rb_losting.setChecked(true);
				rb_missing.setChecked(false);
			}else if(checkPointDetail.CheckPointState.State == 3){
				state = 3;
				rb_going.setChecked(false);
				rb_losting.setChecked(false);
				rb_missing.setChecked(true);
			}
			// When BarCode is empty, tv_scan keeps its layout text, and save writes that text back
			// as BarCode.
			if(!TextUtils.isEmpty(checkPointDetail.CheckPointState.BarCode)){
				tv_scan.setText(checkPointDetail.CheckPointState.BarCode);
			}
			if(!TextUtils.isEmpty(checkPointDetail.CheckPointState.FeedBackContent)){
			    rel_remark_content.setVisibility(View.VISIBLE);
				tv_remark_content.setText(checkPointDetail.CheckPointState.FeedBackContent);
			}else{
                rel_remark_content.setVisibility(View.GONE);
            }
			if(!TextUtils.isEmpty(checkPointDetail.CheckPointState.FeedBackPic)){
				ig_picture_one.setVisibility(View.VISIBLE);
				Bitmap bitmap =getLoacalBitmap(checkPointDetail.CheckPointState.FeedBackPic);
				ig_picture_one.setImageBitmap(bitmap);
				// Keeping the stored path means save writes it back unchanged unless a new picture
				// replaces it.
				FeedBackPic = checkPointDetail.CheckPointState.FeedBackPic;
			}else{
				ig_picture_one.setImageDrawable(getResources().getDrawable(R.drawable.ig_picture_add));
			}
			// ServiceAddress holds the local file path of the top picture, which is read like
			// FeedBackPic.
			if(!TextUtils.isEmpty(checkPointDetail.CheckPointState.ServiceAddress)){
			  Bitmap bitmap=getLoacalBitmap(checkPointDetail.CheckPointState.ServiceAddress);
				ig_detail_image.setImageBitmap(bitmap);
				Pic = checkPointDetail.CheckPointState.ServiceAddress;
			}else{
				ig_detail_image.setImageDrawable(getResources().getDrawable(R.drawable.btn_share_email));
			}
            }
		}

	}
	/**
	 * Opens the file at the given path and decodes it. Any IOException, including a missing file,
	 * yields null, and BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

    /**
     * 设置checked事件监听
     */
	public void init(){

		// Each listener acts only on being checked, because the previously checked button also
		// fires with false and must not overwrite state.
		rb_going.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					state = 1;
				}
			}
		});
		rb_missing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					state = 3;
				}
			}
		});
		rb_losting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					state = 2;
				}
			}
		});
	}

    /**
     * 初始化弹出框
     */
    private void initPopView() {
        // The popup's take-photo button leads to request 0 and its album button to request 1.
        // Cancel does nothing and leaves flag as it was.
        pop = new PopUpdateHead(this, linear_parent);
        pop.setTakePhotoListener(new PopUpdateHead.TakePhotoListener() {
            @Override
            public void takePhoto() {
                onTakePhoto();
            }
            @Override
            public void getByAlbum() {
                onLocation();
            }

            @Override
            public void cancle() {

            }

        });
    }
    /**
     * 照相
     */
    public void onTakePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Math.random()*10000 truncated gives 0 to 9999, so 0.12345 becomes "1234.jpg". A repeated
        // name overwrites the older file.
        fileName = String.valueOf((int) (Math.random() * 10000)) + ".jpg";
        Uri imageUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), fileName));
        // With EXTRA_OUTPUT the camera writes the image to this file, which is why case 0 reads
        // the file rather than the returned intent.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 0);
    }
	/**
	 * 获取本地
	 */
	public void onLocation() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 is also used by the remark screen. onActivityResult tells them apart by
		// resultCode: the photo branch runs only for RESULT_OK, and the remark branch only for
		// ActTaskDetailsRemark.RESULT_REMARK.
		startActivityForResult(openAlbumIntent, 1);

	}
	/**
	 * Empty, so fileName, flag and the picked paths are not kept if the activity is recreated.
	 */
	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Writes every edited value into the item at mDataPostion before persisting. A null
		// CheckPointState is created first so the assignments below have a target.
		case R.id.tv_save:
                F.setHasModify(this.getApplication(),true);
                offLineData.offlineData.get(mDataPostion).hasModify = true;
                if (offLineData.offlineData.get(mDataPostion).CheckPointState == null) {
                    offLineData.offlineData.get(mDataPostion).CheckPointState = new OffLineData.offLineDataItem.CheckPointState();
                }
                offLineData.offlineData.get(mDataPostion).CheckPointState.FeedBackPic = FeedBackPic;
                offLineData.offlineData.get(mDataPostion).CheckPointState.ServiceAddress = Pic;
                offLineData.offlineData.get(mDataPostion).CheckPointState.State = state;
                // The remark reaches the record through tv_remark_content's text, not through the
                // remark field.
                offLineData.offlineData.get(mDataPostion).CheckPointState.FeedBackContent = tv_remark_content.getText().toString();
                offLineData.offlineData.get(mDataPostion).CheckPointState.BarCode = tv_scan.getText().toString();
                Date nowdate = new Date();
                // Uses the device's local time on a 24-hour clock, down to seconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                offLineData.offlineData.get(mDataPostion).CheckPointState.FinishTime = dateFormat.format(nowdate);

                // Saves the whole list, not only this item. The local broadcast lets receivers
                // registered for that action refresh, and finish returns to the calling screen.
                F.getConfigurationManager().setOffLineData(offLineData);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.draderel.lovepolling.CHANGE"));
			    finish();

			break;
		case R.id.ig_detail_image:
            // flag must be set before pop.show, because the resulting picture is routed by it.
            flag ="TopPicture";
				pop.show();
			break;
		case R.id.RL_sacn:
			 Intent i = new Intent();
			 i.setClass(this, CaptureActivity.class);
             // The scan result is matched by resultCode CaptureActivity.CAPTURE, not by this
             // request code.
             startActivityForResult(i, 11);
             break;
		case R.id.rel_remark:
			Intent intent = new Intent();
			intent.setClass(this, ActTaskDetailsRemark.class);
			startActivityForResult(intent,1);
			break;
		case R.id.ig_picture_one:
            flag = "remark";
				pop.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


	/**
	 * Returns true at the first network from getAllNetworkInfo that is CONNECTED. It returns false
	 * when there is no ConnectivityManager or no network is connected.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		boolean result = false;
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results are handled only in this branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
                // photos is sized to ig_detail_image even when flag is "remark"; the views are
                // given upload.
                photos = BtimapUtils.decodeSampledBitmapFromFile(Environment.getExternalStorageDirectory() + "/" + fileName,ig_detail_image.getWidth() ,ig_detail_image.getHeight());
				upload = BtimapUtils.decodeSampledBitmapFromFile1(Environment.getExternalStorageDirectory() + "/" + fileName,10);
				File dir = new File(saveDir);
				if (!dir.exists()){
					dir.mkdir();
				}
				// mFilePar wraps upload encoded as a quality-100 JPEG under the name "Logo".
				mFilePar = new FilePar("Logo", Bitmap2Bytes(upload));
				logoPath = saveDir+"/blogo.jpg";
                if(flag.equals("remark")){

                 // The stored path is the camera file in the storage root, not the blogo.jpg copy.
                 FeedBackPic = Environment.getExternalStorageDirectory() + "/" + fileName;
                 ig_picture_one.setVisibility(View.VISIBLE);
                 ig_picture_one.setImageBitmap(upload);
                }else if(flag.equals("TopPicture")){
                    Pic = Environment.getExternalStorageDirectory() + "/" + fileName;
                    ig_detail_image.setImageBitmap(upload);
                }
                saveImage(upload, logoPath);
                pop.hide();
                break;
			case 1:
				// With no data, nothing changes and the popup stays open.
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri == null) {
						F.showToast(ActOffLineDetail.this, "没有选择图片");
						break;
					}
					// 这才是得到的真实路径
					ContentResolver resolver = getContentResolver();
					Bitmap photo = null;
					try {
						photo = MediaStore.Images.Media.getBitmap(resolver,
								originalUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (photo == null) {
						F.showToast(ActOffLineDetail.this, "没有选择图片");
						break;
					}
					// Looks up the picked image's file path through the DATA column. oldPath stays
					// null when the cursor is null or empty, or lacks that column.
					final String[] filePathColumn_image = { MediaStore.Images.Media.DATA };
					final Cursor cursor_image = getContentResolver().query(
							originalUri, filePathColumn_image, null, null, null);
					String oldPath = null;
					if (cursor_image != null) {
						final int columnIndex_image = cursor_image
								.getColumnIndex(filePathColumn_image[0]);
						if (cursor_image.moveToFirst() && columnIndex_image >= 0) {
							oldPath = cursor_image.getString(columnIndex_image);
						}
						cursor_image.close();
					}
                    photos = BtimapUtils.decodeSampledBitmapFromFile(oldPath,ig_picture_one.getWidth() ,ig_picture_one.getHeight());
					// Only pictures wider or taller than 500 pixels are shrunk. A 1000x600 photo
					// becomes 500x300, while a 400x300 photo is used as is.
					if(photo.getHeight()>500||photo.getWidth()>500){
						upload = zoomBitmap2(photo,photo.getWidth(),photo.getHeight());
					}else{
					    upload=photo;
					}
					File dirs = new File(saveDir);
					if (!dirs.exists())
						dirs.mkdir();
					logoPath = saveDir+"/blogo.jpg";
					// Re-encodes the picked image at JPEG quality 60 into a new file of saveDir, which
					// is stored and uploaded; the album's own file stays as it was.
					String newPath = saveDir + "/" + System.currentTimeMillis() + ".jpg";
					saveImage(photo, newPath);
                    if(flag.equals("remark")){
                        FeedBackPic =newPath;
                        ig_picture_one.setVisibility(View.VISIBLE);
                        ig_picture_one.setImageBitmap(upload);
                    }else if(flag.equals("TopPicture")){
                        Pic =newPath;
                        ig_detail_image.setImageBitmap(upload);
                    }
						saveImage(upload, logoPath);
						pop.hide();

				}
				break;
			}
		}else if (resultCode == ActTaskDetailsRemark.RESULT_REMARK) {
			// The remark screen also uses request code 1 and is told apart by this resultCode. A
			// null remark counts as empty, which hides the remark row; data must be non-null here.
			remark = data.getExtras().getString("remark");
           if (remark == null)
                remark = "";
            if (!remark.equals("")) {
                rel_remark_content.setVisibility(View.VISIBLE);
				tv_remark_content.setText(remark);

			}else{
                rel_remark_content.setVisibility(View.GONE);

            }
		}else if (resultCode == CaptureActivity.CAPTURE){
            // A null result leaves the previous scan text in place.
            scaninfo = data.getExtras().getString("result");
            if(scaninfo != null){
	            tv_scan.setText(scaninfo);
            }
        }
	}
	/**
	 * Encodes the whole bitmap as a quality-100 JPEG in memory; bm must not be null.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //get byte array result
		return baos.toByteArray();
	}

	/** 将Bitmap 图片保存到本地路径，并返回是否成功 */
	public static boolean saveImage(Bitmap photo, String spath) {
		boolean saved= false;
		try {
			File file = new File(spath);
			file.delete();
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			try {
				photo.compress(Bitmap.CompressFormat.JPEG, 60, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			saved =true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}
	/**
	 * Fits the shorter side to 300 pixels and keeps the aspect ratio. For 1000x600, h = 300 and w
	 * = 300*1000/600 = 500.
	 */
	public static Bitmap zoomBitmap2(Bitmap bitmap,int width,int height){
		int w;
		int h;
		if(width>height){
			h = 300;
			w = (int) (h * ((double) bitmap.getWidth()/ bitmap.getHeight()));
		}else{
			w = 300;
			h = (int) (w * ((double) bitmap.getHeight()/ bitmap.getWidth()));
		}
	    Matrix matrix = new Matrix();
		// Scale factors are taken against the passed width and height. Callers pass the bitmap's
		// own size, so the result is exactly w by h, here 0.5 and 0.5 giving 500x300.
		float scaleWidth = (float) w / width;
	    float scaleHeight = (float) h / height;
	    matrix.postScale(scaleWidth, scaleHeight);   
		// Crops from 0,0 with the passed width and height, so these must not exceed the bitmap's
		// own size.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 获取窗口的大小
	 */
	private void getWindowInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Display size in pixels; zoomBitmap2 does not use these fields, because its parameters
		// have the same names.
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

 	}
