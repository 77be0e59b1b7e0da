/*
 * Shows the patrol tasks for one checkpoint, date and time slot, and lets the user mark selected
 * ones as finished. create reads the date, timeNode and id extras, wires the row click and the
 * finish link, then onUpLoad posts them to GetOneTimeTask. Each successful reply rebuilds mData
 * and creates a fresh AdaTaskList. The finish link reads that adapter's selection flags and posts
 * them to CheckPointConfirm, then broadcasts an update action and reloads the list.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.adapter.AdaTaskList;
import com.draderel.lovepolling.data.CheckPointOne;
import com.draderel.lovepolling.data.CheckPointOne.CheckPointTwo;
import com.draderel.lovepolling.data.MyTaskDataBaseHelper;
import com.draderel.lovepolling.widget.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActTaskList extends BaseActivity implements View.OnClickListener {

	/**
	 * One single-entry map per row, keyed by that row's index as a string, so row 2 is stored as
	 * {"2": item}. Lookups must use the same index that built the entry. The list is cleared and
	 * refilled on every successful load.
	 */
	private List<Map<String, CheckPointTwo>> mData = new ArrayList<Map<String, CheckPointTwo>>();

	private List<CheckPointTwo> mList;
	public String date;// 当前日期
	// 巡查点
	private String ID;
	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	// 时间段
	public String timeNode;

	// ListView
	@ViewInject(R.id.lv_task_list)
	private ListView lv_task_list;

	// 结束
	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;

	AdaTaskList adapter;

	public String cardIds;
	public String SQLcardIds;

	SQLiteDatabase db;
	MyTaskDataBaseHelper myTaskDataBaseHelper;
	
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_task_list);
		ViewUtils.inject(this);
		view_head.setTitle(this, "任务列表");
		view_head.setBack();
		tv_finish.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_finish.getPaint().setAntiAlias(true);
		// getExtras() must be non-null and carry these three keys. They are kept in fields because
		// both requests and the row click read them later.
		date = getIntent().getExtras().getString("date");
		timeNode = getIntent().getExtras().getString("timeNode");
		ID = getIntent().getExtras().getString("id");
		
		// The helper and its readable database are opened here and closed in onDestroy.
		myTaskDataBaseHelper = new MyTaskDataBaseHelper(
				getApplicationContext(), "task_table", null, 1);
		db = myTaskDataBaseHelper.getReadableDatabase();
		
		init();
		tv_finish.setOnClickListener(this);
		// onResume runs after create and calls onUpLoad as well, and it calls it again each time
		// the screen returns to the front.
		onUpLoad();
	}
	
	@Override
	protected void saveInstanceState(Bundle outState) {
		
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		onUpLoad();
	}

	/**
	 * 变量初始化
	 */
	public void init() {

		mList = new ArrayList<CheckPointTwo>();

		lv_task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ActTaskList.this, ActMyTaskDetail.class);
				intent.putExtra("date", date);
				// The row's item sits under its own position string, so position 3 is read as
				// mData.get(3).get("3"). serialNum is passed as the zero-based position in text
				// form.
				intent.putExtra("cardId",
						"" + mData.get(position).get("" + position).ID);
				intent.putExtra("serialNum", "" + position);
				startActivity(intent);
			}
		});

	}

	/**
	 * 我的任务
	 */
	public void onUpLoad() {
		// 请求结点
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		params.addBodyParameter("currDate", date);// 当前时间
		params.addBodyParameter("timeNode", timeNode);// 时间段
		params.addBodyParameter("pointid", ID);// 单个巡更点ID

		// Every path through the callbacks below dismisses this dialog, including JSON failures,
		// so any new branch must do the same.
		showProgressDialog("加载中");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port
				+ "/CheckPoint/GetOneTimeTask", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						F.showToast(ActTaskList.this, "网络异常");
						dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							int errorcode = object.getInt("error");
							String errormsg = object.getString("errorMsg");
							// getString throws JSONException when "data" is absent, which sends
							// the reply to the outer catch before the error code is checked.
							object.getString("data");
							if (errorcode == 200) {
								try {
									CheckPointOne checkPointOne = new CheckPointOne();
									checkPointOne.build(object);
									// mData is cleared only after build has succeeded. A reply
									// that throws inside build therefore leaves the previous rows
									// and adapter in place.
									mData.clear();
									List<CheckPointTwo> newlist = checkPointOne.checkPointTwos;
									for (int i = 0; i < newlist.size(); i++) {
										Map<String, CheckPointTwo> item_map = new HashMap<String, CheckPointTwo>();
										item_map.put("" + i, newlist.get(i));
										mData.add(item_map);
									}
									// A new adapter is built on every load, so selection flags
									// from an earlier load are dropped.
									adapter = new AdaTaskList(ActTaskList.this,
											mData);
									lv_task_list.setAdapter(adapter);
									dismissDialog();
								} catch (Exception e) {
									e.printStackTrace();
									dismissDialog();
								}
							} else {
								F.showToast(ActTaskList.this, errormsg);
								dismissDialog();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							dismissDialog();
						}

					}
				});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			// Builds one-based serial numbers from the adapter's per-row flags. If rows 0 and 2
			// are selected, the result is "1,3," with a trailing comma. mData is empty until a
			// load succeeds, so in that case nothing is appended and the toast below is shown.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mData.size(); i++) {
				if (adapter.getIsSelected().get(i))
					sb.append((i + 1) + ",");
			}
			if (sb.toString().equals("")) {
				F.showToast(ActTaskList.this, "请选择需要完成的任务");
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("serialNum", sb.toString());
				// Only the first row's ID is sent, read under key "0". This line runs only when at
				// least one row was selected, so mData holds at least one entry.
				params.addBodyParameter("cardIds", "" + mData.get(0).get("0").ID);
				params.addBodyParameter("currDate", date);
				params.addBodyParameter("userId", String.valueOf(F.userId));
				params.addBodyParameter("verify", F.verify);
				showProgressDialog("加载中");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port
						+ "/CheckPoint/CheckPointConfirm", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								F.showToast(ActTaskList.this, "网络异常");
								dismissDialog();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject object = new JSONObject(
											responseInfo.result);
									int errorcode = object.getInt("error");
									String errormsg = object
											.getString("errorMsg");
									// On success, a local broadcast tells listeners for this
									// action to refresh, and onUpLoad then fetches this list
									// again. Any other error code only shows the server's message.
									if (errorcode == 200) {
										// 发送刷新广播
										LocalBroadcastManager
												.getInstance(ActTaskList.this)
												.sendBroadcast(
														new Intent(
																"com.draderel.lovepolling.UPDATA"));
										onUpLoad();
										F.showToast(ActTaskList.this, errormsg);
										dismissDialog();
									} else {
										F.showToast(ActTaskList.this, errormsg);
										dismissDialog();
									}

								} catch (JSONException e) {
									e.printStackTrace();
									F.showToast(ActTaskList.this, "网络异常");
									dismissDialog();
								}

							}
						});
			}
			break;
		}
	}
	// 在onDestroy中关闭SQLiteDatabase
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes the database that was opened in create.
			db.close();
		}
}
