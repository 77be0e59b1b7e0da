/*
 * Shows a month calendar grid and a task list for one selected day, loading both from a
 * check-point server over HTTP POST. create either fills placeholder adapters when no user id or
 * verify value is set, or wires the real adapters through init and then asks for the month
 * (onDateUpLoad) and the day (onUpLoad). A day request that succeeds chains into getOffLineData,
 * which stores today's offline task set or sends the user to the offline list. An hourly Handler
 * loop reloads the month, and a local broadcast reloads the day. The calendar list, date_now and
 * the adapters are shared state that the callbacks read and replace.
 */
package com.draderel.lovepolling.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.common.Log;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.act.AgFrame;
import com.draderel.lovepolling.adapter.AdaFlaseMyTask;
import com.draderel.lovepolling.adapter.AdaFragMyTask;
import com.draderel.lovepolling.adapter.CalenderBaseAdapt;
import com.draderel.lovepolling.adapter.FalseAdapter;
import com.draderel.lovepolling.data.CalendarModel;
import com.draderel.lovepolling.data.CheckPointDto;
import com.draderel.lovepolling.data.JsonModel;
import com.draderel.lovepolling.offline.ActOffLineList;
import com.draderel.lovepolling.offline.OffLineData;
import com.draderel.lovepolling.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMyTask extends BaseFragment implements View.OnClickListener{
	private LayoutInflater layoutInflater;
	
	private View dialogView;
	/**
	 * Screen size in pixels, filled by getWindowInfo; dialogShow sizes its dialog from these.
	 */
	private int width,height;
	private TextView tv_remind;
	
	private CalenderBaseAdapt calenderBaseAdapt;
	@ViewInject(R.id.gv_calendar)
	private GridView gv_calendar;
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	@ViewInject(R.id.tv_show_date)
	private TextView tv_date;
	@ViewInject(R.id.img_task_in)
	private ImageView img_task_in;
	@ViewInject(R.id.img_task_off)
	private ImageView img_task_off;

	/**
	 * The calendar adapter is built on this same list object, so onDateUpLoad refills it in place
	 * with clear and addAll rather than assigning a new list.
	 */
	private ArrayList<JsonModel.DataBean> list;

	/**
	 * Today's year, month and day without zero padding, split out of currentDate by the
	 * constructor; falseData shows them as the heading date.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate="";
	private String currentDate2="";
	AdaFlaseMyTask adaFlaseMyTask;
	private FalseAdapter falseAdapter;


	@ViewInject(R.id.lv_task)
	private ListView lv_task;
	
	AdaFragMyTask adapter;
	public List<CheckPointDto.Check> mList;
	public List<String> false_mlist;
	public String SQLcardIds;
	public String timeNode;


	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * An intent with the UPDATA action sent through LocalBroadcastManager reloads the selected
	 * day's tasks; onDestroy unregisters this receiver.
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
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, updata);
	}
	
	/**
	 * One hour in milliseconds, 1000*60*60 = 3,600,000.
	 */
	private final int  TIME=1000*60*60;
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			try {
				// The runnable reposts itself before loading, so the hourly loop keeps going even
				// if onDateUpLoad throws.
				handler.postDelayed(this, TIME);
				onDateUpLoad();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	AgFrame agFrame;
	
	/**
	 * Captures today's date in two formats: "yyyy-M-d" is split on '-' into year_c, month_c and
	 * day_c, and "yyyy-MM-dd" becomes currentDate2, which is also stored in F.currentData and
	 * compared with server dates.
	 */
	public FragMyTask(){
		Date date= new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-M-d");
		currentDate=sdf.format(date); //当前日期
		
		year_c=Integer.parseInt(currentDate.split("-")[0]);
		month_c=Integer.parseInt(currentDate.split("-")[1]);
		
		day_c=Integer.parseInt(currentDate.split("-")[2]);
		
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
		currentDate2=sdf1.format(date); //当前日期
		F.currentData=currentDate2;
	}
	String mon;
	String Day;
	public TextView tv_refresh;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frag_my_task);
		ViewUtils.inject(this,contextView);
		// Loads login data, server address and the modified flag into F before anything reads
		// F.userId, F.verify, F.IP or F.Port.
		F.getLoginData(getActivity().getApplicationContext());
		F.setAutoPost();
		F.getPortIp(getActivity());
		F.getHasModify(getActivity().getApplicationContext());
		agFrame = (AgFrame) getActivity();
		handler.postDelayed(runnable, TIME);// 打开定时器，执行操作
		registeBroadCastReciver();
		// Without a user id or verify value only placeholder adapters are shown and no request is
		// sent.
		if(F.userId==0||F.verify==""){
			falseData();
		}else{
			init();
			Time time= new Time("Asia/Shanghai");
			time.setToNow();
			int year=time.year;
			// Time.month counts from 0, so 1 is added; month 3 and day 5 are padded to "03" and
			// "05", giving date_now in yyyy-MM-dd form.
			int month=time.month+1;
			int day=time.monthDay;
			if(month<10){
				mon="0"+month;
			}else{
				mon=String.valueOf(month);
			}
			if(day<10){
				Day="0"+day;
			}else{
				Day=String.valueOf(day);
			}
			date_now=String.valueOf(year)+"-"+mon+"-"+Day;
			onUpLoad();
		}

		getActivity().getLayoutInflater();
		// The inflater and screen size are set after the requests start; dialogShow depends on
		// both, and it only runs from the network callbacks, which arrive later.
		layoutInflater = LayoutInflater.from(getActivity());
		
		getWindowInfo();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void unRegisteBroadCastReciver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Stops the hourly loop and the receiver so neither fires after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		unRegisteBroadCastReciver();
	}

	/**
	 * Fills the list with four placeholder rows "0" to "3" and the grid with a FalseAdapter built
	 * from the current time, with no network use.
	 */
	public void falseData(){
			int[] rows={0,1,2,3};
			false_mlist=new ArrayList<>();
		for (int i=0;i<rows.length;i++){
			false_mlist.add(rows[i]+"");
		}
		adaFlaseMyTask=new AdaFlaseMyTask(getActivity(),false_mlist);
		lv_task.setAdapter(adaFlaseMyTask);

	falseAdapter=new FalseAdapter(System.currentTimeMillis(),getActivity());
	gv_calendar.setAdapter(falseAdapter);
	tv_date.setText(year_c + "." +month_c  + "." + day_c);

	tv_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// A cell whose time is 0 only triggers a redraw; any other cell is selected, and its
			// date goes into the heading only when its position is between the adapter's first and
			// end day positions.
			if(((CalendarModel) falseAdapter.getItem(position)).getTime() == 0){
				falseAdapter.notifyDataSetChanged();
			} else{
				falseAdapter.setSelectPosition(position);
				falseAdapter.notifyDataSetChanged();
                if (position >= falseAdapter.getFirstDayPosition()
                        && position < falseAdapter.getEndDayPosition()) {
					/* 选择的日期在对应月份内时显示该日期 */
                    tv_date.setText(simpleDateFormat.format(((CalendarModel) falseAdapter
                            .getItem(position)).getTime()));
                }

			}
			
		}
		
	});
	
}
	
	/**
	 * Builds empty adapters over list and mList, wires the calendar and refresh clicks, then loads
	 * the month. agFrame must already be set, since the refresh view is taken from it.
	 */
	public void init(){
		//ADAPTER
		
		list=new ArrayList<JsonModel.DataBean>();

		calenderBaseAdapt = new CalenderBaseAdapt(getActivity(),list);
		gv_calendar.setAdapter(calenderBaseAdapt);

		//ADAPTER
		mList = new ArrayList<CheckPointDto.Check>();
		adapter = new AdaFragMyTask(getActivity(), mList);
		lv_task.setAdapter(adapter);
		
		gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			        long id) {
				// Padding cells added by onDateUpLoad have no full date; they are disabled instead
				// of selected.
				if(list.get(position).getFullDateTxt() == null){
					view.setEnabled(false);
				} else{
					tv_date.setText(list.get(position).getFullDateTxt());
					tv_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					calenderBaseAdapt.setSelectPosition(position);
					calenderBaseAdapt.notifyDataSetChanged();
					// The chosen cell's date text becomes date_now, the currDate sent by onUpLoad.
					date_now=tv_date.getText().toString();
					onUpLoad();
				}
				
			}
			
		});
		
		tv_refresh=agFrame.tv_refresh1;
		tv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUpLoad();
			}
			
		});
		onDateUpLoad();
	}

	@Override
	public void onClick(View v) {
	}
	public String date_now;

	/**
	 * Requests the month's calendar with flag=1. A missing error, errorMsg or data key makes
	 * getString throw JSONException, which lands in the catch that only closes the progress
	 * dialog.
	 */
	public void onDateUpLoad(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		params.addBodyParameter("flag","1");
		showProgressDialog("加载中");
		HttpUtils http = new  HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://"+F.IP+":"+F.Port+"//CheckPoint/GetOneMonthTask" ,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("Log_error",msg);
				dismissDialog();
				F.showToast(getActivity(), "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("Log", responseInfo.toString());
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					int errorcode = object.getInt("error");
					String errormsg = object.getString("errorMsg");
					object.getString("data");
					
					if(errorcode == 200){
						
						Gson gson = new Gson();
						JsonModel reply = gson.fromJson(responseInfo.result, JsonModel.class);
						list.clear();
						ArrayList<JsonModel.DataBean> dataBean = reply.getData();
						JsonModel.DataBean firstData = dataBean.get(0);
						JsonModel.DataBean bean = dataBean.get(dataBean.size() - 1);

						// weekTxt of the first day gives its column; weekTxt "3" inserts 2 empty
						// beans at the front, so the first day sits at index 2 of the grid.
						int weekDay = Integer.parseInt(firstData.getWeekTxt());

						int addNeedSize = weekDay - 1;
						for (int i = 0; i < addNeedSize; i++) {
							JsonModel.DataBean addDataBean = new JsonModel.DataBean();
							dataBean.add(0, addDataBean);
						}
						list.addAll(dataBean);

						// Selects the cell whose date equals today's currentDate2; with no match
						// the index stays 0.
						int todayIndex = 0;
						for (int x = 0; x < dataBean.size(); x++) {
							if (currentDate2.equals(dataBean.get(x).getFullDateTxt())) {
								todayIndex = x;
								break;
							}
						}
						tv_date.setText(dataBean.get(todayIndex).getFullDateTxt());
						tv_date.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						calenderBaseAdapt.setSelectPosition(todayIndex);

						// notifyDataSetInvalidated rebuilds the grid from the refilled list.
						calenderBaseAdapt.notifyDataSetInvalidated();
						dismissDialog();
					}else{
						dialogShow(errormsg);
						dismissDialog();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog();
				}
				
			}
			
		});
	
	
	}
	
	
	/**
	 * Loads the tasks for date_now. Failure or a non-200 error code empties the task list, and the
	 * latter also shows errorMsg in a dialog.
	 */
	public void onUpLoad(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("currDate", date_now);
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		showProgressDialog("加载中");
		HttpUtils http = new  HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://"+F.IP+":"+F.Port+"/CheckPoint/GetOneDayTask" ,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (adapter != null) {
					adapter.clear();
				}
				dismissDialog();
				F.showToast(getActivity(), "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					int errorcode = object.getInt("error");
					String errormsg = object.getString("errorMsg");
					object.getString("data");
					
					if(errorcode == 200){
						CheckPointDto checkinfo = new CheckPointDto();
						try {
							// CheckPointDto.build parses the whole reply object; any exception
							// from it or the adapter closes the dialog and skips the offline
							// request.
							checkinfo.build(object);
							List<CheckPointDto.Check> newlist = checkinfo.check;
							if (adapter != null) {
								adapter.clear();
								adapter.AddAll(newlist);

									adapter.notifyDataSetChanged();

							}
							dismissDialog();
							
							// The offline task request is sent only after a successful day load.
							getOffLineData();
							
						} catch (Exception e) {
							e.printStackTrace();
							dismissDialog();
						}
						
					}else{
						dismissDialog();
						if (adapter != null) {
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						dialogShow(errormsg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog();
				}
				
			}
			
		});
	}
	
	/**
	 * Always asks for today's (currentDate2) offline tasks, whatever day is selected, and keeps
	 * the result in the configuration manager.
	 */
	public void getOffLineData(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("currDate", currentDate2);
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/CheckPoint/GetOneDayOffLineTask", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (adapter != null) {
					adapter.clear();
				}
				F.showToast(getActivity(), "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(
							responseInfo.result);
					int errorcode = object.getInt("error");
					object.getString("errorMsg");
					String data = object.getString("data");

					if (errorcode == 200) {
						Gson gson = new Gson();
						OffLineData offLineData = gson.fromJson(data, OffLineData.class);
						// The new data replaces the stored set when nothing is stored, the stored
						// date is empty, or the server date is not today. Reaching the next branch
						// means a dated set is stored and the server date is today, so F.hasModify
						// alone decides whether the user is sent to ActOffLineList without
						// overwriting the stored set.
						if (F.getConfigurationManager().getOffLineData() == null || TextUtils.isEmpty(F.getConfigurationManager().getOffLineData().date) || !currentDate2.equals(offLineData.date)) {
							F.getConfigurationManager().setOffLineData(offLineData);
						} else if (F.hasModify && !TextUtils.isEmpty(F.getConfigurationManager().getOffLineData().date) && currentDate2.equals(offLineData.date)) {
							Toast.makeText(getActivity(), "有尚未上传的离线任务，请先上传", Toast.LENGTH_LONG).show();
							Intent i = new Intent();
							i.setClass(getActivity(), ActOffLineList.class);
							startActivity(i);
						} else {
							F.getConfigurationManager().setOffLineData(offLineData);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or an
	 * empty network array gives false.
	 */
	public boolean isNetworkAvailable(Activity activity)
	{
	    Context context = activity.getApplicationContext();
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager == null)
	    {
	        return false;
	    }
	    else
	    {
	        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
	        if (networkInfo != null && networkInfo.length > 0)
	        {
	            for (int i = 0; i < networkInfo.length; i++) {
	                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
	                    return true;
	                }
	            }
	        }
	        return false;
	    }
	}
	
	/**
	 * Shows the message in a remind dialog that is the full screen width and 40% of its height,
	 * e.g. 1080 by 768 on a 1080x1920 screen.
	 */
	public void dialogShow(String remind){
		dialogView = layoutInflater.inflate(R.layout.dialog_login_false, null);
		tv_remind = (TextView) dialogView.findViewById(R.id.tv_remind_content);
		
		tv_remind.setText(remind);
		DialogUtil.createRemindDialog(getActivity(), width*(1), (int)(height*(0.4)), dialogView, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				DialogUtil.dismiss();
			}
		});
	}
	
	private void getWindowInfo() {  
	    DisplayMetrics dm = new DisplayMetrics();  
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    width = dm.widthPixels;  
	    height = dm.heightPixels;  
	}

	@Override
	protected String getPageName() {
		return null;
	}

}
