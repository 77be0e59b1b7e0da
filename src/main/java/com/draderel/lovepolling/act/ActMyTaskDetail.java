/*
 * Shows and edits one checkpoint of a patrol task. On creation it reads date, cardId and serialNum
 * from the launching intent, fetches the checkpoint from the server and fills in the location,
 * name, barcode, state buttons, remark and images. The user can pick a state, scan a barcode, edit
 * the remark in another screen and attach a top or feedback photo from the camera or album. The
 * `flag` field, set before the photo popup opens, decides which image a returned photo fills; the
 * chosen file paths are kept in `Pic` and `FeedBackPic`. Saving posts everything back with the
 * current time and closes the screen on success.
 */
package com.draderel.lovepolling.act;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.http.file.FilePar;
import com.mdx.mobile.widget.UILImageView;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.data.CheckPointDetail;
import com.draderel.lovepolling.data.MyTaskDataBaseHelper;
import com.draderel.lovepolling.pop.PopUpdateHead;
import com.draderel.lovepolling.utils.BtimapUtils;
import com.draderel.lovepolling.widget.HeaderLayout;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActMyTaskDetail extends  BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	// 顶部大图
	@ViewInject(R.id.ig_detail_image)
	private UILImageView ig_detail_image;
	@ViewInject(R.id.linear_parent)
	private LinearLayout linear_parent;
	private int width;
	private int height;
	// 小图
	@ViewInject(R.id.ig_picture_one)
	private UILImageView ig_picture_one;
	@ViewInject(R.id.ig_picture_two)
	private UILImageView ig_picture_two;
	@ViewInject(R.id.ig_picture_three)
	private UILImageView ig_picture_three;
	//添加
	@ViewInject(R.id.ig_pictrue_add)
	private ImageView ig_picture_add;
	@ViewInject(R.id.rb_going)
	public RadioButton rb_going;
	@ViewInject(R.id.rb_losting)
	public RadioButton rb_losting;
	@ViewInject(R.id.rb_missing)
	public RadioButton rb_missing;
	@ViewInject(R.id.radio_group)
	private RadioGroup radioGroup;
	@ViewInject(R.id.tv_save)
	private TextView tv_save;
	@ViewInject(R.id.rel_remark)
	private RelativeLayout rel_remark;
	@ViewInject(R.id.RL_sacn)
	private RelativeLayout rl_sacn;
	
	/**
	 * Feedback text that must be non-empty before saving is allowed; it is filled from the server
	 * response or from the remark screen.
	 */
	public  String remark ="";
	public String  date;
	public String  cardId ; 
	//给定文件路径
	private final String saveDir = Environment.getExternalStorageDirectory()+ "/school"; 
	private PopUpdateHead pop;
	/**
	 * Name of the camera output file in the external storage root; `onTakePhoto` chooses it and
	 * result 0 rebuilds the full path from it.
	 */
	String fileName =null;
	/**
	 * Local path of the feedback image to upload; while it is null, no `FeedBackPic` part is sent.
	 */
	String FeedBackPic =null;
	/**
	 * Local path of the top image to upload; while it is null, no `Pic` part is sent.
	 */
	String Pic =null;
	private Bitmap photos;
	/**
	 * State sent on save: 1 for `rb_going`, 2 for `rb_losting`, 3 for `rb_missing`; it starts at
	 * 1.
	 */
	public int state=1;
	private Bitmap upload;
	private FilePar mFilePar;
	private String logoPath;
	/**
	 * Target for the next photo: "remark" fills `ig_picture_one`, "TopPicture" fills the header
	 * image, and any other value only saves the blogo file.
	 */
	String flag = "";
	@ViewInject(R.id.rel_remark_content)
	private RelativeLayout rel_remark_content;
	@ViewInject(R.id.tv_remark_content)
	private TextView tv_remark_content;
	@ViewInject(R.id.tv_location)
	private TextView tv_location;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_scan)
	private TextView tv_scan;
	MyTaskDataBaseHelper myTaskDataBaseHelper;
	SQLiteDatabase db;
	/**
	 * Arrives as text and is parsed with `Integer.valueOf` before every request, so it must be a
	 * decimal number; the server always receives it plus one, e.g. "0" is sent as "1".
	 */
	public  String serialNum ="";
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_mytask_detail);
		ViewUtils.inject(this);
		view_head.setTitle(this, "任务详情");
		view_head.setBack();
		
		tv_save.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_save.getPaint().setAntiAlias(true);//抗锯齿
		
		// The intent must carry extras; `date`, `cardId` and `serialNum` are sent unchanged in
		// both requests.
		date = getIntent().getExtras().getString("date");
		cardId = getIntent().getExtras().getString("cardId");
		serialNum = getIntent().getExtras().getString("serialNum");
		
		
		//获取本地的数据 
		myTaskDataBaseHelper  = new MyTaskDataBaseHelper(getApplicationContext(), "taskdetail_table", null, 1);
		// The readable database stays open for the life of the screen and is closed in
		// `onDestroy`.
		db = myTaskDataBaseHelper.getReadableDatabase();
		initPopView();
		// Listeners are attached before the request is sent, so when the response checks a radio
		// button, `state` is set through the listener as well as directly.
		init();
		
		//网络请求
		onUpLoad();
		
		// The separate add button is hidden; `ig_picture_one` shows the add icon and opens the
		// photo popup itself.
		ig_picture_add.setVisibility(View.GONE);
		
		ig_picture_one.setVisibility(View.VISIBLE);
		ig_picture_one.setImageDrawable(getResources().getDrawable(R.drawable.ig_picture_add));
		rl_sacn.setOnClickListener(this);
		ig_picture_add.setOnClickListener(this);
		ig_picture_one.setOnClickListener(this);
		ig_picture_three.setOnClickListener(this);
		ig_picture_two.setOnClickListener(this);
		ig_detail_image.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		rel_remark.setOnClickListener(this);
		
		
		//获取屏幕的  动态获取宽度 和 高度
		getWindowInfo();

		
		
	}

	/**
	 * Keeps `state` in step with the radio selection. Each listener acts only when its button
	 * becomes checked, so the other button being unchecked never overwrites the value.
	 */
	public void init() {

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
	private void initPopView() {
		// The popup is anchored to `linear_parent`; the camera choice returns with request code 0
		// and the album choice with request code 1.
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

	public void onTakePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Random name from 0 to 9999 plus ".jpg", e.g. "4821.jpg"; the camera writes the full-size
		// picture to that file.
		fileName = String.valueOf((int)(Math.random()*10000))+".jpg";
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), fileName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 0);
	}

	public void onLocation() {
		//从本地相册选择图片
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(openAlbumIntent, 1);
	}


	@Override
	protected void saveInstanceState(Bundle outState) {

	}
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		
	}

	
	//网络请求
	public void  onUpLoad(){
		// Loads the checkpoint by posting the credentials, date, card and next serial number;
		// every branch of the callback dismisses the progress dialog.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		params.addBodyParameter("currDate",date);
		params.addBodyParameter("cardId", cardId);
		params.addBodyParameter("serialNum", ""+(Integer.valueOf(serialNum)+1));
		showProgressDialog("加载中");
	   HttpUtils  http = new  HttpUtils();
	   http.send(HttpRequest.HttpMethod.POST, "http://"+F.IP+":"+F.Port+"/CheckPoint/GetCheckPoint", params, new  RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			F.showToast(ActMyTaskDetail.this, "网络异常");
			dismissDialog();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject object  = new JSONObject(responseInfo.result);
				int  errorcode  = object.getInt("error");
				String errormsg  = object.getString("errorMsg");
				// The value is discarded; reading it only requires the "data" key, and a missing
				// key throws `JSONException`, which shows the network error.
				object.getString("data");
				// 200 means success; any other code shows the server's `errorMsg` as a toast.
				if (errorcode==200) {
					CheckPointDetail  details  = new CheckPointDetail();
					try {
						// A failure inside `build` is only logged, so the screen is filled with
						// whatever fields were set before it.
						details.build(object);
					} catch (Exception e) {
						e.printStackTrace();
					}
					tv_location.setText(details.DepartText);
					tv_name.setText(details.CardName);
					if (details.checkPointExpand!=null) {
						if (details.checkPointExpand.CheckPic!=null&&!TextUtils.isEmpty(details.checkPointExpand.CheckPic)) {
							// `CheckPic` is a server path that is appended to the host and port.
							ig_detail_image.setUrlObj("http://"+F.IP+":"+F.Port+details.checkPointExpand.CheckPic);
						} 
					}
					
					if (details.checkPointState!=null) {
						tv_scan.setText(details.checkPointState.BarCode);
						// Each server state checks its own button; any value other than 1, 2 or 3
						// leaves the buttons and `state` as they were.
						if (details.checkPointState.State == 1) {
							state=1;
							rb_going.setChecked(true);
							rb_losting.setChecked(false);
							rb_missing.setChecked(false);
						} else if (details.checkPointState.State ==2) {
							state=2;
							rb_going.setChecked(false);
							rb_losting.setChecked(true);
							rb_missing.setChecked(false);
						} else if (details.checkPointState.State ==3) {
							state=3;
							rb_going.setChecked(false);
							rb_losting.setChecked(false);
							rb_missing.setChecked(true);
						}
						if (!TextUtils.isEmpty(details.checkPointState.FeedBackContent)) {
							// Seeding `remark` from the server lets an unchanged remark pass the
							// check in the save click.
							remark = details.checkPointState.FeedBackContent;
							rel_remark_content.setVisibility(View.VISIBLE);
							tv_remark_content.setText(details.checkPointState.FeedBackContent);
						}else {
							rel_remark_content.setVisibility(View.GONE);
						}
						
						if (details.checkPointState!=null) {
							if (details.checkPointState.FeedBackPic!=null&&!TextUtils.isEmpty(details.checkPointState.FeedBackPic)) {
								ig_picture_one.setUrlObj("http://"+F.IP+":"+F.Port+details.checkPointState.FeedBackPic);
							} 
						}
						
						
					}
					dismissDialog();
				} else {
					dismissDialog();
					F.showToast(ActMyTaskDetail.this, errormsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissDialog();
				F.showToast(ActMyTaskDetail.this, "网络异常");
			}
		}
	});
		
	}
	
	
    //网络请求
	public  void  onUpdateCheckPoint(){
		// Sends the edited checkpoint; image files are attached only when a photo was chosen on
		// this screen.
		showProgressDialog("保存中");
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		params.addBodyParameter("currDate",date);
		params.addBodyParameter("cardId", cardId);
		params.addBodyParameter("fedBackContent", remark);
		params.addBodyParameter("serialNum", ""+(Integer.valueOf(serialNum)+1));
		
		params.addBodyParameter("flag","onLine");
		params.addBodyParameter("BarCode",tv_scan.getText().toString());
		Date  nowdate  = new  Date();
		// Finish time is the device's local time, formatted as year-month-day hour:minute:second.
		params.addBodyParameter("FinishTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nowdate));
		if (Pic!=null) {
			File file = new File(Pic);
			params.addBodyParameter("Pic",file);
		}
		if (FeedBackPic!=null) {
			File file = new  File(FeedBackPic);
			params.addBodyParameter("FeedBackPic",file);
		}
		// `state` is sent as the text "1", "2" or "3", following the last selection.
		params.addBodyParameter("state", String.valueOf(state));
		
		HttpUtils  http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://"+F.IP+":"+F.Port+"/CheckPoint/UpdateCheckPoint", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				F.showToast(ActMyTaskDetail.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					int  errorcode  = object.getInt("error");
					String errormsg  = object.getString("errorMsg");
					object.getString("data");
					if (errorcode ==200) {
						dismissDialog();
						F.showToast(ActMyTaskDetail.this,"任务详情更新成功");
						// Pending uploads and the remark are cleared before the screen closes.
						FeedBackPic = null;
						Pic = null;
						remark ="";
						ig_picture_one.setVisibility(View.GONE);
						finish();
					} else {
						dismissDialog();
						F.showToast(ActMyTaskDetail.this,errormsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog();
					F.showToast(ActMyTaskDetail.this, "网络异常");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// Saving needs a remark; without one, nothing is sent and the user is asked to fill it
			// in.
			if (TextUtils.isEmpty(remark)) {
				F.showToast(this, "请填写反馈信息");
			} else {
				if (isNetworkAvailable(this)) {
					onUpdateCheckPoint();
				} else {
					Toast.makeText(getApplicationContext(), "网络不佳", Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case R.id.ig_detail_image:
			flag = "TopPicture";
			pop.show();
			break;
		case R.id.RL_sacn:
			Intent  i=  new  Intent();
			i.setClass(this, CaptureActivity.class);
			// Request code 11 has no case; the scan reply is recognised by
			// `CaptureActivity.CAPTURE` as its result code.
			startActivityForResult(i, 11);
			break;
		case R.id.rel_remark:
			Intent intent = new Intent();
			intent.setClass(this,	ActTaskDetailsRemark.class);
			// The current remark is passed on for editing; the edited text comes back under
			// `ActTaskDetailsRemark.RESULT_REMARK`.
			intent.putExtra("content",tv_remark_content.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.ig_picture_one:
			flag = "remark";
			pop.show();
			break;
		case R.id.ig_pictrue_add:
			flag = "remark";
			pop.show();
			break;
		}
	}
	
	
	public boolean isNetworkAvailable(Activity activity)
	{
		// Returns true as soon as any network from `getAllNetworkInfo` is `CONNECTED`; it returns
		// false when the service is missing, the list is empty or nothing is connected.
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		} else
		{
			// 获取网络连接管理的对象
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			
			if (networkInfo != null && networkInfo.length > 0)
			{
				for (int i = 0; i < networkInfo.length; i++)
				{
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album replies are matched by request code only when they end in `RESULT_OK`;
		// the remark and scan replies are matched by their own result codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Both bitmaps are decoded from the camera file: `photos` is sized to the header
				// view, and `upload` is decoded with parameter 10 and is the one shown and saved.
				photos = BtimapUtils.decodeSampledBitmapFromFile(
						Environment.getExternalStorageDirectory()+"/"+fileName, ig_detail_image.getWidth(),
						ig_detail_image.getHeight());
				
				upload = BtimapUtils.decodeSampledBitmapFromFile1(
						Environment.getExternalStorageDirectory()+"/"+fileName, 10);
				
				
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				mFilePar = new FilePar("Logo", Bitmap2Bytes(upload));
				logoPath = saveDir + "/blogo.jpg";
				// For camera photos, the uploaded path is the camera file itself and not the
				// decoded bitmap.
				if (flag.equals("remark")) {
					FeedBackPic = Environment
							.getExternalStorageDirectory()+"/"+fileName;
					ig_picture_one.setVisibility(View.VISIBLE);
					ig_picture_one.setImageBitmap(upload);
				} else if (flag.equals("TopPicture")) {
					Pic = Environment
							.getExternalStorageDirectory()+"/"+fileName;
					ig_detail_image.setImageBitmap(upload);
				}
				// Every new photo overwrites blogo.jpg in `saveDir`.
				saveImage(upload, logoPath);
				pop.hide();
				break;
			case 1:
				// A cancelled or empty pick leaves the images and paths unchanged.
				if (data != null) {
					Uri originalUri = data.getData(); // 获得图片的uri
					if (originalUri == null) {
						F.showToast(this, "没有选择图片");
					} else {
						ContentResolver resolver = this.getContentResolver();
						Bitmap photo = null;
						try {
							photo = MediaStore.Images.Media
									.getBitmap(resolver, originalUri); // 显得到bitmap图片
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (photo == null) {
							F.showToast(this, "没有选择图片");
							break;
						}

						String[] filePathColumn_image = new String[] { MediaStore.Images.Media.DATA };
						// Looks up the file path through the DATA column; `oldPath` stays null
						// when the cursor is missing, empty or lacks that column.
						Cursor cursor_image = getContentResolver().query(originalUri,
								filePathColumn_image, null, null, null);
						String oldPath = null;
						if (cursor_image != null) {
							int columnIndex_image = cursor_image
									.getColumnIndex(filePathColumn_image[0]);
							if (cursor_image.moveToFirst() && columnIndex_image >= 0) {
								oldPath = cursor_image.getString(columnIndex_image);
							}
							cursor_image.close();
						}

						photos = BtimapUtils.decodeSampledBitmapFromFile(oldPath,
								ig_picture_one.getWidth(),
								ig_picture_one.getHeight());
						// Photos wider or taller than 500 px are scaled down by `zoomBitmap2` to
						// 300 px on the shorter side; e.g. 2000x1000 becomes 600x300, and smaller
						// photos are used as they are.
						if (photo.getHeight() > 500 || photo.getWidth() > 500) {
							upload = zoomBitmap2(photo, photo.getWidth(),
									photo.getHeight());
						} else {
							upload = photo;
						}
						
						
						File dirs = new File(saveDir);
						if (!dirs.exists()) {
							dirs.mkdir();
						}
						logoPath = saveDir + "/blogo.jpg";
						// 压缩后的图片另存到saveDir再上传，相册里的原图不动
						String newPath = saveDir + "/" + System.currentTimeMillis() + ".jpg";
						// The full-size `photo`, not the scaled `upload`, is written at JPEG
						// quality 60 to the path that will be uploaded.
						saveImage(photo, newPath);
						if (flag.equals("remark")) {
							FeedBackPic = newPath;
							ig_picture_one.setVisibility(View.VISIBLE);
							ig_picture_one.setImageBitmap(upload);
						} else if (flag.equals("TopPicture")) {
							Pic = newPath;
							ig_detail_image.setImageBitmap(upload);
						}

						saveImage(upload, logoPath);
						pop.hide();
					}
				}
				break;
			}
		} else if (resultCode == ActTaskDetailsRemark.RESULT_REMARK) {
			// This reply must carry extras; a null remark becomes "" so that `equals` can be
			// called and the remark panel is hidden.
			remark = data.getExtras().getString("remark");
			if (remark == null) {
				remark = "";
			}
			if (!remark.equals("")) {
				rel_remark_content.setVisibility(View.VISIBLE);
				tv_remark_content.setText(remark);
			} else {
				rel_remark_content.setVisibility(View.GONE);
			}
		}else if (resultCode  ==CaptureActivity.CAPTURE) {
			// The scanned text replaces the barcode label, which is sent as `BarCode` on save.
			scaninfo = data.getExtras().getString("result");
			if (scaninfo!=null) {
				tv_scan.setText(scaninfo);
			}
		}
	}


	String scaninfo = null;
	  public static byte[] Bitmap2Bytes(Bitmap bm) {
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // Encodes the bitmap as JPEG at quality 100 into memory.
		    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		    return baos.toByteArray();
		}
	

	//将文件保存到sdcard中
	public static boolean saveImage(Bitmap photo, String spath) {
		// Deletes any old file, then writes the bitmap as JPEG at quality 60. It returns false on
		// any exception and true otherwise, and garbage collection is requested either way.
		try {
			boolean result = false;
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
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
		} finally {
			System.gc();
		}

		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
	
	/**
	 * 图片压缩 直接压缩
	 * **/
	
	public static Bitmap zoomBitmap2(Bitmap bitmap, int width, int height) {
		// Sets the shorter side to 300 px and the longer side in proportion; e.g. 800x1200 gives
		// w=300 and h=450. Callers pass the bitmap's own size, so the scale factors match the
		// output size.
		int h;
		int w;
		if (width > height) {
			h = 300;
			double s = (double) bitmap.getWidth() / bitmap.getHeight();
			w = (int) (h * s);
		} else {
			w = 300;
			double s = (double) bitmap.getHeight() / bitmap.getWidth();
			h = (int) (w * s);
		}
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	private void getWindowInfo() {
		// Stores the screen size in pixels in `width` and `height`.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}


}
