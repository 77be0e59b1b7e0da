/*
 * Shows the stored offline inspection tasks as a checkable list and posts the selected ones to the
 * server. Rows come from the OffLineData kept by the configuration manager, each wrapped in a
 * one-entry map keyed by its index as a string, and are rebuilt when a change broadcast arrives.
 * The header's right button confirms, then uploadall rejects any selection holding an unmodified
 * task and sends one request per task. The callbacks share unanswered and the failure list; only a
 * fully successful round clears stored data, sends the upload broadcast and closes the screen.
 */
package com.draderel.lovepolling.offline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.tasks.MException;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.act.BaseActivity;
import com.draderel.lovepolling.widget.HeaderLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActOffLineList extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ActOffLineList";

	private ListView listView;
	private int width;
	private int height;
	private LayoutInflater layoutInflater;

	private OffLineAdapter mAdapter;
	private OffLineData data;

	private BroadcastReceiver mBroadcastReceiver;
	// header layout
	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	/**
	 * Selected tasks waiting to be sent; uploadall fills it and then drains it from the front, one
	 * request per item.
	 */
	ArrayList<OffLineData.offLineDataItem> uploadslist = new ArrayList<OffLineData.offLineDataItem>();
	/**
	 * Tasks whose request failed or whose reply was rejected; it is cleared only when the user
	 * confirms a new submit, so it covers one round.
	 */
	ArrayList<OffLineData.offLineDataItem> uploadslistfails = new ArrayList<OffLineData.offLineDataItem>();
	/** Uploads of this submit whose reply has not arrived yet. */
	private int unanswered;

	/**
	 * Row data for the adapter: entry i is a map holding only the key "i" with task i, the same
	 * key the adapter reads back.
	 */
	private List<Map<String, OffLineData.offLineDataItem>> mData = new ArrayList<Map<String, OffLineData.offLineDataItem>>();

	/**
	 * Rebuilds mData from the stored data on each change broadcast. A new adapter is set instead
	 * of notifying the old one, and its constructor refills the selection map, so every checkbox
	 * returns to unchecked.
	 */
	private void registeBroadCastReciver() {
		IntentFilter filter = new IntentFilter(BroadCast.BROADCAST_CHANGE);
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (BroadCast.BROADCAST_CHANGE.equals(intent.getAction())) {
					data = F.getConfigurationManager().getOffLineData();
					mData.clear();
					for (int i = 0; i < data.offlineData.size(); i++) {
						Map<String, OffLineData.offLineDataItem> item = new HashMap<String, OffLineData.offLineDataItem>();
						item.put("" + i, data.offlineData.get(i));
						mData.add(item);
					}
					mAdapter = new OffLineAdapter(ActOffLineList.this, mData);
					listView.setAdapter(mAdapter);
				}
			}
		};
		// Uses the local broadcast manager, so only broadcasts sent through it inside this app
		// reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, filter);
	}

	// 取消注册
	private void unRegisteBroadCastReciver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in create so it does not outlive the activity.
		unRegisteBroadCastReciver();
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_more);
		ViewUtils.inject(this);

		view_head.setTitle(this, "离线列表");
		view_head.setBackHide();
		registeBroadCastReciver();
		// The right (submit) button and back are shown only if some network is connected at
		// creation; the click listener is attached either way.
		if (isNetworkAvailable(this)) {
			view_head.showRight();
			view_head.setBack();
		}
		view_head.text_right.setOnClickListener(this);

		layoutInflater = LayoutInflater.from(this);
		// 获取窗口的宽度
		getWindowInfo();

		data = F.getConfigurationManager().getOffLineData();
		// With no stored data or an empty date the screen closes at once; this is the state a
		// fully successful upload leaves behind.
		if (data == null || TextUtils.isEmpty(data.date)) {
			F.showToast(this, "数据错误");
			finish();
			return;
		}

		for (int i = 0; i < data.offlineData.size(); i++) {
			Map<String, OffLineData.offLineDataItem> item = new HashMap<String, OffLineData.offLineDataItem>();
			item.put("" + i, data.offlineData.get(i));
			mData.add(item);
		}
		listView = (ListView) findViewById(R.id.lv_task);
		mAdapter = new OffLineAdapter(this, mData);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen for the tapped task, passing its index under the key
				// "postion", which matches its index in data.offlineData.
				Intent intent = new Intent(ActOffLineList.this,ActOffLineDetail.class);
				intent.putExtra("postion", position);
				startActivity(intent);
			}
		});
	}

	// 判断网络是否连接

	public boolean isNetworkAvailable(Activity activity) {
		// Scans every network the connectivity service reports and returns true at the first one
		// in the CONNECTED state; with no service, no networks or none connected it returns false.
		boolean result = false;
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void dataLoad(int[] types) {

	}

	@Override
	public void disposeMessage(Son json) throws Exception {

	}

	@Override
	public void showError(MException me) {
		if (me.getCode() == 98) {
		}
	}

	/**
	 * Stores the screen size in pixels in width and height and logs both.
	 */
	private void getWindowInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		// 获取宽和高
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		Log.v(TAG, "width screen:" + width);
		Log.v(TAG, "height screen:" + height);
	}

	@Override
	public void onClick(View v) {
		if (v == view_head.text_right) {
			showEnsureAlert("确认提交", "请一次性将所有操作过的任务提交,没有操作过的请勿提交", "确定", null,
					new BaseActivity.EnsureListener() {
						public void ensure() {
							// Confirming clears the previous round's failures before a new upload
							// starts.
							uploadslistfails.clear();
							uploadall();
						}
					});
		}
	}

	/**
	 * The selection map is indexed like mData, so index i in it, in mData and in data.offlineData
	 * all mean the same task. If any checked task has hasModify false, a toast is shown and
	 * nothing is sent. Otherwise unanswered is set to the number of tasks before any request goes
	 * out: with three checked tasks it starts at 3, each reply lowers it, and the third reply sees
	 * 0.
	 */
	public void uploadall() {
		uploadslist.clear();
		for (int i = 0; i < mData.size(); i++) {
			if (mAdapter.getIsSelected().get(i)) {
				uploadslist.add(data.offlineData.get(i));
			}
		}

		for (int i = 0; i < mData.size(); i++) {
			if (mAdapter.getIsSelected().get(i) && !data.offlineData.get(i).hasModify) {
				F.showToast(this, "存在没有操作过的任务，请重新选择");
				return;
			}
		}

		unanswered = uploadslist.size();
		while (uploadslist.size() > 0) {
			OffLineData.offLineDataItem updateitem = uploadslist.remove(0);
			onUpdateCheckPoint(updateitem);
		}
	}

	/**
	 * 巡检
	 */
	public void onUpdateCheckPoint(OffLineData.offLineDataItem updateitem) {
		// Builds one multipart POST for a task from F.userId, F.verify, the list's date, the card
		// id, the task's checkNumber and its check-point state, marked with the flag offLine.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		params.addBodyParameter("currDate", data.date);
		params.addBodyParameter("cardId", "" + updateitem.ID);
		params.addBodyParameter("fedBackContent",
				updateitem.CheckPointState.FeedBackContent);
		params.addBodyParameter("serialNum", "" + updateitem.checkNumber);
		params.addBodyParameter("flag", "offLine");
		params.addBodyParameter("BarCode", updateitem.CheckPointState.BarCode);
		params.addBodyParameter("FinishTime",
				updateitem.CheckPointState.FinishTime);
		// The progress dialog names the task by its checkNumber; each reply dismisses it.
		showProgressDialog("正在上传第" + updateitem.checkNumber + "个任务");

		// Photo paths become file parts only when non-empty, so a task without a site photo or
		// feedback picture is sent without that part.
		if (!TextUtils.isEmpty(updateitem.CheckPointState.ServiceAddress)) {
			File file = new File(updateitem.CheckPointState.ServiceAddress);
			params.addBodyParameter("Pic", file);
		}
		if (!TextUtils.isEmpty(updateitem.CheckPointState.FeedBackPic)) {
			File file = new File(updateitem.CheckPointState.FeedBackPic);
			params.addBodyParameter("FeedBackPic", file);
		}

		params.addBodyParameter("state", "" + updateitem.CheckPointState.State);

		HttpUtils http = new HttpUtils();
		// The address is built from F.IP and F.Port on every call.
		http.send(HttpRequest.HttpMethod.POST, ("http://" + F.IP + ":" + F.Port
				+ "/CheckPoint/UpdateCheckPoint"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure counts as a reply and records the task as failed;
						// this path never checks for completion, so the screen stays open and the
						// stored data is kept.
						F.showToast(ActOffLineList.this, "网络异常");
						dismissDialog();
						unanswered--;
						uploadslistfails.add(updateitem);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						unanswered--;
						try {
							// The reply must be JSON whose "error" field is 200. Any other value
							// shows its "errorMsg" and marks the task failed, and a body that is
							// not such JSON is handled the same way with a network error toast.
							JSONObject object = new JSONObject(responseInfo.result);
							if (object.getInt("error") != 200) {
								F.showToast(ActOffLineList.this, object.getString("errorMsg"));
								uploadslistfails.add(updateitem);
							}
						} catch (JSONException e) {
							F.showToast(ActOffLineList.this, "网络异常");
							uploadslistfails.add(updateitem);
						}
						// Once every upload has answered and none failed, stored data is replaced
						// by a fresh OffLineData with no date and no items. Reopening this screen
						// afterwards takes the "数据错误" exit. A failed upload keeps the stored
						// data, so its items can be sent again.
						if (uploadslist.size() > 0) {
							uploadall();
						}else if(uploadslist.size() == 0 && unanswered == 0 && uploadslistfails.isEmpty()){
							F.showToast(ActOffLineList.this, "上传完毕");
							F.setHasModify(getApplicationContext(), false);
							OffLineData data = new OffLineData();
							F.getConfigurationManager().setOffLineData(data);

							LocalBroadcastManager.getInstance(ActOffLineList.this).sendBroadcast(
									new Intent(BroadCast.BROADCAST_UPDATE));
							finish();
						}
					}
				});
	}
}
