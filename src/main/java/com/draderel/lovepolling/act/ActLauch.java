/*
 * Launch screen that sends the user to the first-run welcome screen, the login or main frame, or
 * the offline list, depending on network state, stored flags and a server version check. create
 * loads port/IP and login data, starts analytics and location, then calls start(). start() sends
 * the user offline when no network is connected, skips the version check when F.Port is empty, and
 * otherwise calls checkVersion(). That check either shows a forced or optional update dialog or
 * falls through to moveNext(). moveNext() picks the destination and finishes this activity, so
 * every normal path leaves the launch screen off the back stack.
 */
package com.draderel.lovepolling.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mdx.mobile.Frame;
import com.mdx.mobile.entity.statistic.StatisticalService;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.log.ToastShow;
import com.silvervine.cat.net.OKHttpManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.wjwl.ald.data.SoftUpdate;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.MApplication;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.api.ApiService;
import com.draderel.lovepolling.data.ConfigEntity;
import com.draderel.lovepolling.data.ConfigResult;
import com.draderel.lovepolling.dialog.DialogChooseUpdate;
import com.draderel.lovepolling.dialog.DialogForceUpdate;
import com.draderel.lovepolling.offline.ActOffLineList;

import okhttp3.Request;

import org.json.JSONObject;

public class ActLauch extends BaseActivity {
	/**
	 * Message type handled in disposeMsg, where it finishes this activity; checkUpdate broadcasts
	 * it, addressed by this class's name, when the request fails.
	 */
	public final static int EXIT_CODE = 1001;// 退出
	/**
	 * Holds the response from the last update callback that reported an update, so the dialog's
	 * download button can start that download later.
	 */
	private UpdateResponse MUpdateResponse;
	// 用于 检查 网络
	private Handler mHandler = new Handler() {
		// Any message delivered here, whatever its what value, reruns the whole start() routing
		// after normal dispatch.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			start();
		}
	};

	/**
	 * Order matters: F.getPortIp and F.getLoginData run before start(), because start() and
	 * moveNext() read F.Port and F.verify.
	 */
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_lauch);
		ViewUtils.inject(this);
		F.getPortIp(this);
		// Clearing LoadShow before start() means the base class is not asked to show its loading
		// indicator during launch routing.
		LoadShow = false;
		MobclickAgent.setDebugMode(true);// 调试模式
		MobclickAgent.openActivityDurationTrack(false);// 禁止SDK默认的页面收集模式
		MobclickAgent.updateOnlineConfig(this);

		StatisticalService.getInstance(this).addAppStartEvent();
		StatisticalService.getInstance(this).reportStatistical();

		F.getLoginData(this);
		F.setAutoPost();
		((MApplication) getApplication()).startLocation();
		// 检查网络 来跳转
		start();
	}

	/**
	 * Registers both listeners before calling update(this), so the callbacks are in place when the
	 * agent reports its result.
	 */
	private void setUmengUpdate() {

		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(ActLauch.this, updateInfo);
					// Stored after the dialog is shown; the button listener reads it only on
					// status 5, which cannot arrive before the dialog exists.
					MUpdateResponse = updateInfo;
					break;
				case 1: // has no update
					dataLoad(null);
					break;
				case 2: // none wifi
					dataLoad(null);
					break;
				case 3: // time out
					dataLoad(null);
					break;
				}
			}
		});
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				// A null check guards this branch, so with no stored response status 5 does
				// nothing and routing does not continue.
				case 5:
					// 继续下载任务操作。
					if (null != MUpdateResponse)
						UmengUpdateAgent.startDownload(ActLauch.this,
								MUpdateResponse);
					break;
				case 6:
					// 取消任务操作。
					dataLoad(null);
					break;
				case 7:
					// 取消任务操作。
					dataLoad(null);
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);

	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void dataLoad(int[] typs) {
	}

	/**
	 * Only EXIT_CODE is acted on here; every type, including EXIT_CODE, is still passed on to the
	 * base class.
	 */
	@Override
	public void disposeMsg(int type, Object obj) {
		switch (type) {
		case EXIT_CODE:
			finish();
			break;
		}
		super.disposeMsg(type, obj);
	}

	/**
	 * 接受升级 的 message
	 */
	public void disposeMessage(Son son) throws Exception {
		// Only responses for method "L100022" drive navigation; a null son or any other method
		// name leaves the screen unchanged.
		if (son != null && son.mgetmethod.equals("L100022")) {
			SoftUpdate.Msg_SoftUpdate.Builder build = (SoftUpdate.Msg_SoftUpdate.Builder) son.build;
			if (build == null) {
				moveNext();
				return;
			}
			// Error code 1 with a nonzero update count stops here and does not advance. Error code
			// 2 shows a toast and also stays. Anything else, for example error 0, or error 1 with
			// count 0, falls through to moveNext().
			if (build.getErrorcode() == 1 && build.getUpdateCount() != 0) {
				return;
			} else {
				if (build.getErrorcode() == 2) {
					Toast.makeText(getApplicationContext(), "此应用已经删除，请联系商家。",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			moveNext();
		}
		if (son != null) {
			if (son.build == null) {

			}
		}
	}

	/**
	 * Returns the installed versionName, or "" when it is null, empty or the package lookup
	 * throws, because versionName starts as "" and is only replaced before any failure.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public void checkUpdate() {
		// 检查升级
		String verName = getAppVersionName(ActLauch.this);
		String platform = "android";
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		// Sends a GET with verName and platform in the query string. The empty RequestParams adds
		// nothing. Both callbacks dismiss the progress dialog.
		http.send(
				HttpRequest.HttpMethod.GET,
				"http://" + F.IP + ":" + F.Port + "/UserCenterApi/UpdateVersion"
						+ "?verName=" + verName + "&platform=" + platform,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						F.showToast(ActLauch.this, "网络异常");
						dismissDialog();
						Frame.HANDLES.sentAll(
								ActLauch.class.getName(),
								EXIT_CODE, null);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {

							JSONObject object = new JSONObject(
									responseInfo.result);
							// getInt and getString throw JSONException when a key is missing. The
							// catch below only prints it, so a malformed reply shows no dialog and
							// does not navigate.
							int errorcode = object.getInt("error");
							String errormsg = object.getString("errorMsg");
							String data = object.getString("data");

							if (errorcode == 200) {
								Gson gson = new Gson();
								ConfigEntity configEntity = gson.fromJson(data,
										new TypeToken<ConfigEntity>() {
										}.getType());
								// 0不更新，1强制更新，2非强制更新
								switch (configEntity.getUpdateType()) {
								case 0:
									moveNext();
									break;
								case 1:
									DialogForceUpdate dialogForceUpdate = new DialogForceUpdate(
											ActLauch.this, configEntity);
									dialogForceUpdate.show();

									break;
								case 2:
									DialogChooseUpdate dialogChooseUpdate = new DialogChooseUpdate(
											ActLauch.this, configEntity);
									dialogChooseUpdate.show();
									break;
								default:
									break;
								}
							} else {
								ToastShow.Toast(ActLauch.this, errormsg);
								dismissDialog();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Version check used by start(). A transport error still continues startup through moveNext(),
	 * but a non-200 reply finishes the activity without opening any other screen.
	 */
	public void checkVersion() {
		// 检查升级
		String verName = getAppVersionName(ActLauch.this);
		String platform = "android";

		ApiService.updateVer("http://" + F.IP + ":" + F.Port, verName,
				platform, new OKHttpManager.ResultCallback<ConfigResult>() {

					@Override
					public void onError(Request request, Exception response) {

						moveNext();

					}

					@Override
					public void onResponse(ConfigResult response) {
						if (200 == (response.getError())) {
							ConfigEntity configEntity = response.getData();
							if (null != configEntity) {
								// Update type 0 continues startup, 1 shows a forced-update dialog
								// and 2 shows an optional one; the dialogs take over from here.
								// Any other value shows nothing and does not navigate.
								switch (configEntity.getUpdateType()) {
								case 0:
									moveNext();
									break;
								case 1:
									DialogForceUpdate dialogForceUpdate = new DialogForceUpdate(
											ActLauch.this, configEntity);
									dialogForceUpdate.show();

									break;
								case 2:
									DialogChooseUpdate dialogChooseUpdate = new DialogChooseUpdate(
											ActLauch.this, configEntity);
									dialogChooseUpdate.show();
									break;
								default:
									break;
								}

							} else {
								// A 200 reply with no data is treated like "no update": the user
								// is told, then startup continues.
								ToastShow.Toast(ActLauch.this, "未查询到更新信息");
								moveNext();
							}

						} else {
							// 失败
							ToastShow.Toast(ActLauch.this,
									response.getErrorMsg());
							// The server's errorMsg is shown, then the launch screen closes with
							// no next screen started.
							dismissDialog();
							finish();
						}

					}
				}, this);
	}

	/**
	 * 调用手机的下载东东了，进行自助安装
	 * 
	 * @param updateUrl
	 */
	private void update(String updateUrl) { // 跳转到浏览器中
		// Opens the URL with ACTION_VIEW, so the system picks a handler such as a browser, then
		// this screen is closed.
		Intent intent = new Intent();
		intent.setData(Uri.parse(updateUrl));
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		finish();
	}

	private void moveLogin() {
		Intent i = new Intent();
		i.setClass(ActLauch.this, AgFrame.class);
		startActivity(i);
		finish();
	}

	/**
	 * Connectivity is tested before F.Port, so with no network the version check and moveNext()
	 * are both skipped and the user goes straight to the offline list.
	 */
	public void start() {

		// 判断网络
		if (!isNetworkAvailable(ActLauch.this)) {

			Toast.makeText(getApplicationContext(), "网络不佳，进入离线操作。",
					Toast.LENGTH_SHORT).show();
			move2OffLine();
		} else {

			// An empty port means no server address to ask, so the version check is skipped.
			if (TextUtils.isEmpty(F.Port)) {
				moveNext();
			} else {
				checkVersion();

			}

		}
	}

	/**
	 * Chooses the next screen from the "welcomeLoad" preferences and the login data reloaded here.
	 */
	public void moveNext() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"welcomeLoad", MODE_PRIVATE);
		// A missing key reads as true, so the very first launch takes this branch. The flag is
		// written false and committed before leaving, so the next launch skips the welcome screen.
		boolean isFirstLoad = sharedPreferences.getBoolean("isFirstLoad", true);
		if (isFirstLoad) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isFirstLoad", false);
			editor.commit();
			Intent intent = new Intent(ActLauch.this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Reloaded here, not only in create, because moveNext() can run after dialogs or
			// callbacks that may have changed the stored login.
			F.getLoginData(this);
			// 已经加载过 就 检查本地登录数据
			if (F.verify.equals("") && isNetworkAvailable(ActLauch.this)) {
				// The three branches cover every case: empty verify with a network goes to login,
				// non-empty verify with a network goes to the frame, and no network goes offline
				// whatever verify holds.
				move2Login();
			} else if (!F.verify.equals("") && isNetworkAvailable(ActLauch.this)) {
				move2Frame();

			} else if (!isNetworkAvailable(ActLauch.this)) {
				Toast.makeText(getApplicationContext(), "网络不佳，进入离线操作。",
						Toast.LENGTH_SHORT).show();
				move2OffLine();
			}
		}
	}

	private void move2Frame() {
		Intent i = new Intent();
		i.setClass(ActLauch.this, AgFrame.class);
		startActivity(i);
		finish();
	}

	private void move2OffLine() {
		// 跳转到 离线操作界面
		Intent i = new Intent();
		i.setClass(ActLauch.this, ActOffLineList.class);
		startActivity(i);
		finish();
	}

	/**
	 * 检查No网络模式
	 * 
	 * @return boolean
	 */
	public boolean isNetworkAvailable(Activity activity) {
		// Uses the application context, so the lookup does not hold the activity.
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				// Returns true as soon as any listed network is CONNECTED; with Wi-Fi disconnected
				// and mobile connected, the loop returns true on the mobile entry. A null service
				// or an empty list gives false.
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void move2Login() {
		Intent i = new Intent();
		i.setClass(ActLauch.this, AgFrame.class);
		startActivity(i);
		finish();
	}

}
