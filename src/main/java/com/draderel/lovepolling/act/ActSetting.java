/*
 * Builds the settings screen. On creation it loads stored connection and login state through F,
 * hides logout when no verify token exists, shows the app version, and sends every row and button
 * to onClick. Each time the screen resumes with a logged-in user, onUpLoad asks the MyInfo
 * endpoint for the user and picks which of the two reminder buttons is visible. Those two buttons
 * then flip that choice through SetAlarm. Every server call posts userId and verify to an address
 * built from F.IP and F.Port, and treats error 200 as success.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.draderel.lovepolling.data.User;
import com.draderel.lovepolling.offline.ActOffLineList;
import com.draderel.lovepolling.widget.HeaderLayout;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSetting extends BaseActivity implements OnClickListener
{
	@ViewInject(R.id.view_head)
	private HeaderLayout							view_head;

	public int										flag	= 0;

	@ViewInject(R.id.rel_alter_pwd)
	private RelativeLayout							rel_alter_pwd;

	@ViewInject(R.id.rel_background)
	private RelativeLayout							rel_background;

	@ViewInject(R.id.rel_my_info)
	private RelativeLayout							rel_my_info;

	@ViewInject(R.id.btn_login_out)
	private Button									btn_login_out;

	@ViewInject(R.id.rel_introduction)
	private RelativeLayout							rel_introduction;

	@ViewInject(R.id.rel_task_remind)
	private RelativeLayout							rel_task_remind;

	@ViewInject(R.id.btn_remind_true)
	private Button									btn_remind_true;

	@ViewInject(R.id.btn_remind_false)
	private Button									btn_remind_false;

	@ViewInject(R.id.tv_version)
	private TextView								tv_version;

	@ViewInject(R.id.upload_offline)
	private RelativeLayout							upload_offline;

	/**
	 * Used only in create, to read the version name shown in tv_version.
	 */
	PackageManager									manager;
	PackageInfo										info	= null;

	@Override
	protected void create(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_setting);
		ViewUtils.inject(this);
		view_head.setTitle(ActSetting.this, "设置");
		view_head.setBack();
		F.getPortIp(ActSetting.this);// 获取存储的IP 登录后Token存储在F.verify中
		F.getHasModify(getApplicationContext());
		// F.getLoginData runs before the F.verify check below, so the logout button reflects
		// whatever these loads leave in F.
		F.getLoginData(ActSetting.this);
		if (F.verify.equals(""))
		{
			btn_login_out.setVisibility(View.GONE);// 如果未登录 设置界面的退出登录按钮不会显示
		} else
		{
			btn_login_out.setVisibility(View.VISIBLE);
		}
		manager = this.getPackageManager();
		// 获取软件版本.
		try
		{
			// Flag 0 asks for no extra package details, since only versionName is needed.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		tv_version.setText(info.versionName);

		// All clickable rows and buttons share this activity as their listener, and onClick tells
		// them apart by view id.
		rel_alter_pwd.setOnClickListener(this);
		rel_background.setOnClickListener(this);
		rel_introduction.setOnClickListener(this);
		rel_my_info.setOnClickListener(this);
		rel_task_remind.setOnClickListener(this);
		btn_login_out.setOnClickListener(this);
		btn_remind_true.setOnClickListener(this);
		btn_remind_false.setOnClickListener(this);

		upload_offline.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This runs on every resume, not only the first, so coming back from another settings
		// screen re-reads the reminder state. With no user id or token, no request is sent and the
		// buttons keep their layout visibility.
		if (F.userId != 0 && F.verify != "")
		{
			// 获取用户消息提醒标志
			onUpLoad();
		}
	}

	/**
	 * Fetches the current user from MyInfo and shows one reminder button: isAlarm 0 shows
	 * btn_remind_false and 1 shows btn_remind_true. Any other value leaves both as they were. The
	 * callback arrives asynchronously, after the screen is already showing.
	 */
	public void onUpLoad()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(F.userId));
		params.addBodyParameter("verify", F.verify);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/UserCenterApi/MyInfo", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				F.showToast(ActSetting.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					JSONObject object = new JSONObject(responseInfo.result);
					int errorcode = object.getInt("error");
					String errormsg = object.getString("errorMsg");
					// getString throws when errorMsg or data is missing, so such a reply only
					// reaches the catch below and the user gets no message.
					String data = object.getString("data");
					if (errorcode == 200)
					{
						Gson gson = new Gson();
						// The anonymous TypeToken subclass captures User as the target type for
						// Gson.
						User user = gson.fromJson(data, new TypeToken<User>()
						{
						}.getType());
						if (user.isAlarm == 0)
						{
							btn_remind_false.setVisibility(View.VISIBLE);
							btn_remind_true.setVisibility(View.GONE);
						} else if (user.isAlarm == 1)
						{
							btn_remind_true.setVisibility(View.VISIBLE);
							btn_remind_false.setVisibility(View.GONE);
						}
					} else
					{
						// Non-200 codes show the server's own errorMsg text as a toast.
						F.showToast(ActSetting.this, errormsg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void saveInstanceState(Bundle outState)
	{

	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{

	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{

		// btn_remind_true is the one visible while reminders are on, so pressing it sends flag 0
		// to turn them off. The buttons swap only after the server confirms with 200.
		case R.id.btn_remind_true:
		{
			// Same login test as onResume. When it fails, the toast asks the user to log in and
			// nothing is sent.
			if (F.userId != 0 && F.verify != "")
			{
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", String.valueOf(F.userId));
				params.addBodyParameter("verify", F.verify);
				params.addBodyParameter("flag", "0");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/UserCenterApi/SetAlarm", params, new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						F.showToast(ActSetting.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							JSONObject object = new JSONObject(responseInfo.result);
							int errorcode = object.getInt("error");
							String errormsg = object.getString("errorMsg");
							// The result is discarded, but the call still requires a data key.
							// Without one, the reply goes to the catch and the buttons stay
							// unchanged.
							object.getString("data");
							if (errorcode == 200)
							{
								F.showToast(ActSetting.this, "任务提醒已关闭");
								btn_remind_true.setVisibility(View.GONE);
								btn_remind_false.setVisibility(View.VISIBLE);
							} else
							{
								F.showToast(ActSetting.this, errormsg);
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
			} else
			{
				F.showToast(this, "您尚未登录，请先登录");
			}
		}
			break;

		// Mirror of the case above: sends flag 1 to turn reminders on and, on 200, shows
		// btn_remind_true instead.
		case R.id.btn_remind_false:
		{
			if (F.userId != 0 && F.verify != "")
			{
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", String.valueOf(F.userId));
				params.addBodyParameter("verify", F.verify);
				params.addBodyParameter("flag", "1");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/UserCenterApi/SetAlarm", params, new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						F.showToast(ActSetting.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							JSONObject object = new JSONObject(responseInfo.result);
							int errorcode = object.getInt("error");
							String errormsg = object.getString("errorMsg");
							object.getString("data");
							if (errorcode == 200)
							{
								F.showToast(ActSetting.this, "任务提醒已开启");
								btn_remind_true.setVisibility(View.VISIBLE);
								btn_remind_false.setVisibility(View.GONE);
							} else
							{
								F.showToast(ActSetting.this, errormsg);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
			} else
			{
				F.showToast(this, "您尚未登录，请先登录");
			}
		}
			break;

		// The server settings screen opens without the login test, so the address can be changed
		// before logging in.
		case R.id.rel_background:
		{
			intent.setClass(ActSetting.this, ActSettingBackground.class);
			startActivity(intent);
		}
			break;

		case R.id.rel_introduction:
		{
			if (F.userId != 0 && F.verify != "")
			{
				intent.setClass(ActSetting.this, ActFunctionIntroduction.class);
				startActivity(intent);
			} else
			{
				F.showToast(this, "您尚未登录，请先登录");
			}
		}
			break;

		case R.id.rel_my_info:
		{
			if (F.userId != 0 && F.verify != "")
			{
				intent.setClass(ActSetting.this, ActMyInfo.class);
				startActivity(intent);
			} else
			{
				F.showToast(this, "您尚未登录，请先登录");
			}
		}
			break;

		case R.id.rel_alter_pwd:
		{
			if (F.userId != 0 && F.verify != "")
			{
				intent.setClass(ActSetting.this, ActSettingAlterPassword.class);
				startActivity(intent);
			} else
			{
				F.showToast(this, "您尚未登录，请先登录");
			}
		}
			break;

		case R.id.upload_offline:
		{
			// 仅当有修改且离线数据属于当天时才可上传
			if (F.hasModify && !TextUtils.isEmpty(F.getConfigurationManager().getOffLineData().date) && F.currentData.equals(F.getConfigurationManager().getOffLineData().date))
			{
				intent.setClass(this, ActOffLineList.class);
				startActivity(intent);
			} else
			{

				F.showToast(this, "没有离线任务");
			}

		}
			break;

		case R.id.btn_login_out:
		{
			// The order here matters. Login data is reset before ActLogin starts, JPush gets an
			// empty alias with null tags, and finish removes this screen so back does not return
			// to the old settings page.
			F.setLogin(this.getApplicationContext(), 0, "");// 清空verify

			intent.setClass(ActSetting.this, ActLogin.class);
			startActivity(intent);
			JPushInterface.setAliasAndTags(this.getApplicationContext(), "", null,null);
			finish();
		}
			break;
		default:
			break;
		}
	}
}
