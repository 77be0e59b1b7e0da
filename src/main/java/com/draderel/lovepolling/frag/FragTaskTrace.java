/*
 * Shows a month calendar grid and, below it, the checkpoint tasks of the selected day. When
 * F.userId is 0 or the verify check in create holds, falseData fills both views with local
 * placeholder adapters and makes no requests. Otherwise init wires the real adapters and fetches
 * the month (onDateUpLoad), then create fetches the tasks for date_now (onUpLoad). Calendar
 * clicks, the host's refresh view and an in-process UPDATA broadcast reload the day's tasks, and
 * an hourly handler reloads the month. onDestroy stops the timer and unregisters the receiver that
 * create registered.
 */
package com.draderel.lovepolling.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.draderel.lovepolling.act.ActTaskList;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.adapter.AdaFlaseMyTask;
import com.draderel.lovepolling.adapter.AdaFragMyTask;
import com.draderel.lovepolling.adapter.CalenderBaseAdapt;
import com.draderel.lovepolling.adapter.FalseAdapter;
import com.draderel.lovepolling.data.CalendarModel;
import com.draderel.lovepolling.data.CheckPointDto;
import com.draderel.lovepolling.data.JsonModel;
import com.draderel.lovepolling.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务痕迹
 */
public class FragTaskTrace extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.gv_calendar)
	private GridView gv_calendar;
	/**
	 * Zero-padded year.month.day pattern, used only by the placeholder calendar's click handler.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy.MM.dd");
	private LayoutInflater layoutInflater;
	private int width;
	private int height;
	private View dialogView;
	@ViewInject(R.id.tv_show_date)
	private TextView tv_date;
	private TextView tv_remind;
	@ViewInject(R.id.lv_task)
	private ListView lv_task;
	AdaFragMyTask adapter;
	private CalenderBaseAdapt calenderBaseAdapt;
	AdaFlaseMyTask adaFlaseMyTask;
	public List<CheckPointDto.Check> mList;
	public List<String> false_mlist;
	private ArrayList<JsonModel.DataBean> list;
	public String date_now;
	public String timeNode;
	String Day;
	String mon;
	@ViewInject(R.id.img_task_in)
	private ImageView img_task_in;
	@ViewInject(R.id.img_task_off)
	private ImageView img_task_off;
	String ID;
	public TextView tv_refresh;
	AgFrame agFrame;
	/**
	 * Filled by the constructor without zero padding, so falseData shows the date unpadded, unlike
	 * simpleDateFormat.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private FalseAdapter falseAdapter;
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Registered through LocalBroadcastManager, so only broadcasts sent inside this process reach
	 * it; each reload uses the current date_now. onDestroy must unregister the same instance.
	 */
	private void registeBroadCastReciver() {
		IntentFilter updata = new IntentFilter("com.draderel.lovepolling.UPDATA");
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.draderel.lovepolling.UPDATA".equals(intent.getAction())) {
					onUpLoad();
				}

			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBroadcastReceiver, updata);
	}

	/**
	 * The "yyyy-M-d" pattern always yields three dash-separated numeric parts, so each split index
	 * parses to an int.
	 */
	public FragTaskTrace() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当前日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		// The layout must be set and injected before any @ViewInject field is read below.
		setContentView(R.layout.frag_my_task);
		ViewUtils.inject(this, contextView);
		// Loads the login fields and the IP and port that every request URL is built from.
		F.getLoginData(getActivity().getApplicationContext());
		F.setAutoPost();
		F.getPortIp(getActivity());// 获取HTTP链接端口
		// The host activity must be an AgFrame, since init reads its tv_refresh view.
		agFrame = (AgFrame) getActivity();
		getActivity().getLayoutInflater();
		layoutInflater = LayoutInflater.from(getActivity());
		getWindowInfo();
		// The first timed month reload runs one hour after creation, and the runnable then reposts
		// itself.
		handler.postDelayed(runnable, this.TIME); // 每一小时请求一次数据
		registeBroadCastReciver();
		if (F.userId == 0 || F.verify == "") {
			falseData();

		} else {
			init();
			// Builds date_now as zero-padded year-month-day, e.g. month 3 and day 7 give "03" and
			// "07"; it is sent as currDate.
			Time time = new Time("Asia/Shanghai");
			time.setToNow();
			int year = time.year;
			int month = time.month + 1;// 月份是从0开始的所以要+1
			int day = time.monthDay;
			if (month < 10) {
				mon = "0" + month;
			} else {
				mon = month + "";
			}
			if (day < 10) {
				Day = "0" + day;
			} else {
				Day = day + "";
			}
			date_now = year + "-" + mon + "-" + Day;
			// init has already started the month request, so the two requests run in parallel and
			// each dismisses the progress dialog when it ends.
			onUpLoad();

		}

	}

	public void falseData() {
		falseAdapter = new FalseAdapter(
				System.currentTimeMillis(), getActivity());
		gv_calendar.setAdapter(falseAdapter);
		tv_date.setText(year_c + "." + month_c + "." + day_c);
		tv_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		// Four placeholder rows, stored as the strings "0" to "3".
		int rows[] = { 0, 1, 2, 3 };
		false_mlist = new ArrayList<String>();
		for (int i = 0; i < rows.length; i++) {
			false_mlist.add(rows[i] + "");
		}
		adaFlaseMyTask = new AdaFlaseMyTask(getActivity(), false_mlist);
		lv_task.setAdapter(adaFlaseMyTask);
		gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A time of 0 marks a cell with no date; the grid is only redrawn and the
				// selection is left unchanged.
				if (((CalendarModel) falseAdapter.getItem(position)).getTime() == 0) {
					falseAdapter.notifyDataSetChanged();
				} else {
					falseAdapter.setSelectPosition(position);
					falseAdapter.notifyDataSetChanged();
					// Only cells between the adapter's first and end day positions update the
					// shown date.
					if (position >= falseAdapter.getFirstDayPosition()
							&& position < falseAdapter.getEndDayPosition()) {
						tv_date.setText(simpleDateFormat
								.format(((CalendarModel) falseAdapter
										.getItem(position)).getTime()));
					}
				}

			}
		});

	}

	public void init() {
		// This list is shared with calenderBaseAdapt and changed in place by onDateUpLoad, so the
		// grid sees new data without a new adapter.
		list = new ArrayList<JsonModel.DataBean>();
		calenderBaseAdapt = new CalenderBaseAdapt(getActivity(), list);
		gv_calendar.setAdapter(calenderBaseAdapt);
		mList = new ArrayList<CheckPointDto.Check>();
		adapter = new AdaFragMyTask(getActivity(), mList);
		lv_task.setAdapter(adapter);
		lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				timeNode = adapter.getItem(position).TimeTxt.toString();
				Intent i = new Intent(getActivity(), ActTaskList.class);
				i.putExtra("date", tv_date.getText().toString());
				i.putExtra("timeNode", timeNode);
				// The ID comes from newlist2, the last day response, whose order matches the
				// adapter's rows because both hold the same checks.
				i.putExtra("id", newlist2.get(position).checkPoints.get(0).ID
						+ "");
				i.putExtra("date", tv_date.getText().toString());
				startActivity(i);
			}
		});

		gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cells with no full date are the blank padding entries that onDateUpLoad inserts
				// before the first day.
				if (list.get(position).getFullDateTxt() == null) {
					view.setEnabled(false);
				} else {
					tv_date.setText(list.get(position).getFullDateTxt());
					tv_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
					calenderBaseAdapt.setSelectPosition(position);
					calenderBaseAdapt.notifyDataSetChanged();
					// date_now takes the server's FullDateTxt as shown, so the next request uses
					// the server's date format, not the padded one from create.
					date_now = tv_date.getText().toString();
					onUpLoad(); //// 上传时间

				}

			}
		});
		tv_refresh = agFrame.tv_refresh;
		tv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUpLoad();

			}
		});
		onDateUpLoad();

	}

	public void onDateUpLoad() {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		// Same login fields as the day request, plus flag "2".
		params.addBodyParameter("flag", "2");
		showProgressDialog("加载中");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":"
				+ F.Port + "//CheckPoint/GetOneMonthTask", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						F.showToast(getActivity(), "网络异常");
						dismissDialog();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							// Code 200 means success; a missing "data" key throws JSONException
							// and ends in the catch below.
							int errorcode = object.getInt("error");
							final String errormsg = object
									.getString("errorMsg");
							object.getString("data");
							if (errorcode == 200) {
								Gson gson=new Gson();
								JsonModel reply=gson.fromJson(responseInfo.result,JsonModel.class);
								list.clear();
								ArrayList<JsonModel.DataBean>dataBean=	reply.getData();
								// Index 0 is the first day and index 6 is shown as today, so the
								// response needs at least seven entries. Both are read before
								// padding is inserted.
								JsonModel.DataBean firstData=dataBean.get(0);
								JsonModel.DataBean today = dataBean.get(6);
								tv_date.setText(today.getFullDateTxt());
								tv_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
								// WeekTxt is read as a 1-based weekday, and weekDay-1 empty beans
								// are put in front so the first day falls in its column; e.g. "3"
								// inserts 2 blanks and the first day sits at position 2.
								int weekDay = Integer.parseInt(firstData.getWeekTxt());
								int addNeedSize = weekDay - 1;
								for (int i = 0; i < addNeedSize; i++) {
									JsonModel.DataBean addDataBean = new JsonModel.DataBean();
									dataBean.add(0, addDataBean);
								}
								list.addAll(dataBean);
								// Selects the last cell, which is the last entry the server
								// returned.
								calenderBaseAdapt.setSelectPosition(list.size() - 1);
								calenderBaseAdapt.notifyDataSetInvalidated();
								dismissDialog();// 隐藏提示对话框

							} else {

								dialogShow(errormsg);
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

	public void onUpLoad() {
		final RequestParams params = new RequestParams();
		// Sends date_now, which comes from create or from the last calendar click.
		params.addBodyParameter("currDate", date_now);
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		showProgressDialog("加载中");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":"
				+ F.Port + "/CheckPoint/GetOneDayTask", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Clears the task list on failure so tasks from the previous day are not
						// left on screen.
						adapter.clear();
						F.showToast(getActivity(), "网络异常");
						dismissDialog();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							int errorcode = object.getInt("error");
							final String errormsg = object
									.getString("errorMsg");
							object.getString("data");
							if (errorcode == 200) {
								CheckPointDto checkinfo = new CheckPointDto();
								
								try {
									// Both lists are cleared before parsing, so a failing build
									// leaves an empty list and not stale tasks.
									adapter.clear();
									newlist2.clear();
									checkinfo.build(object);
									List<CheckPointDto.Check> newlist = checkinfo.check;
									// newlist2 is pointed at the parsed list so row clicks can
									// read checkpoint IDs by position.
									newlist2 = newlist;
									adapter.AddAll(newlist);
									dismissDialog();
								} catch (Exception e) {
									e.printStackTrace();
									dismissDialog();
								}

							} else {
								adapter.clear();
								dismissDialog();
								dialogShow(errormsg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							F.showToast(getActivity(), "网络异常");
							dismissDialog();
						}

					}
				});
	}

	public void dialogShow(String remind) {
		// A new dialog view is inflated on each call, sized to the full screen width and 40% of
		// its height, e.g. 768 px on a 1920 px screen.
		dialogView = layoutInflater.inflate(R.layout.dialog_login_false, null);
		tv_remind = (TextView) dialogView.findViewById(R.id.tv_remind_content);
		tv_remind.setText(remind);
		DialogUtil.createRemindDialog(getActivity(), width * 1,
				(int) (height * 0.4), dialogView, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.dismiss();

					}
				});

	}

	/**
	 * Screen size is read once in create and used only to size the remind dialog.
	 */
	private void getWindowInfo() {// 获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	@Override
	protected String getPageName() {
		return null;
	}

	public String currentDate;
	/**
	 * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
	 */
	private final int TIME = 1000 * 60 * 60;// 执行任务的时间间隔。
	List<CheckPointDto.Check> newlist2 = new ArrayList<CheckPointDto.Check>();
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The next run is posted before the reload, so an exception in onDateUpLoad does
				// not stop the hourly cycle.
				handler.postDelayed(this, TIME);// 延迟时间，官方默认：毫秒值
				onDateUpLoad();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the runnable stops later month reloads from running after the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
		unRegisteBroadCastReciver();
	}
	private void unRegisteBroadCastReciver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mBroadcastReceiver);
	}
}
