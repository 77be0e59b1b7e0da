/*
 * First step of a password reset: the user enters a phone number, asks for a verification code,
 * then submits the phone and the code. A successful GetVerifyCode reply starts a 61-second
 * countdown that greys out and disables the code button. A successful ForgetPassword reply opens
 * ActFindPassword with the phone and closes this screen. Both requests are xUtils POSTs whose JSON
 * replies carry "error", "errorMsg" and "data". Network failures show a toast, and validation and
 * server messages go through dialogShow. The countdown is cancelled in onDestroy.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.draderel.lovepolling.utils.DialogUtil;
import com.draderel.lovepolling.widget.HeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ActForgetPassword extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	@ViewInject(R.id.et_code)
	private EditText et_code;

	@ViewInject(R.id.btn_get_code)
	private Button btn_get_code;

	@ViewInject(R.id.btn_next)
	private Button btn_next;

	/**
	 * tv_remind, width, height, layoutInflater and dialogView below serve dialogShow only; width
	 * and height are filled once by getWindowInfo.
	 */
	private TextView tv_remind;

	private int width;
	private int height;
	private LayoutInflater layoutInflater;
	private View dialogView;

	private static final String TAG = "ActForgetPassword";

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_forgetpwd);
		ViewUtils.inject(this);

		view_head.setTitle(this, "找回密码");
		view_head.setBack();

		layoutInflater = LayoutInflater.from(ActForgetPassword.this);

		getWindowInfo();

		// Must be assigned here, because the verify-code reply and onDestroy both use timeCount.
		// Ticks come every 1000 ms over 61000 ms, so the label starts near 60 and counts down.
		timeCount = new TimeCount(61000, 1000);

		btn_get_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);

	}

	@Override
	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_get_code:
			// Only emptiness is checked; the number is sent as typed.
			if (et_phone.getText().toString().equals("")) {
				dialogShow("输入的手机号为空，请联系管理员");
			} else {
				RequestParams params = new RequestParams();

				params.addBodyParameter("phone", et_phone.getText().toString());
				HttpUtils http = new HttpUtils();
				// The code button is disabled only by the countdown, which starts after a
				// successful reply, not when the request is sent.
				http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/UserCenterApi/GetVerifyCode", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								F.showToast(ActForgetPassword.this, "网络异常");

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject object = new JSONObject(responseInfo.result);
									int errorcode = object.getInt("error");
									String errormsg = object.getString("errorMsg");
									String data = object.getString("data");
									if (errorcode == 200) {
										// The countdown starts only when the server reports 200,
										// so a rejected request leaves the button usable.
										timeCount.start();
										F.showToast(ActForgetPassword.this, "验证码发送成功");

									} else {
										dialogShow(errormsg);
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}

							}
						});

			}

			break;

		case R.id.btn_next:
			// Both fields are validated again from their current values; this does not depend on a
			// code having been requested.
			if (et_phone.getText().toString().equals("")) {
				dialogShow("输入的手机号为空，请联系管理员");
			} else if (et_code.getText().toString().equals("")) {
				dialogShow("输入的验证码为空，请联系管理员");
			} else {
				RequestParams params_forget = new RequestParams();
				params_forget.addBodyParameter("phone", et_phone.getText().toString());
				params_forget.addBodyParameter("verifyCode", et_code.getText().toString());
				HttpUtils http_forget = new HttpUtils();
				// ForgetPassword receives the phone together with the code the user typed.
				http_forget.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/UserCenterApi/ForgetPassword", params_forget,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								F.showToast(ActForgetPassword.this, "网络异常");

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject object = new JSONObject(responseInfo.result);
									int errorcode = object.getInt("error");
									String errormsg = object.getString("errorMsg");
									String data = object.getString("data");
									if (errorcode == 200) {
										Intent intent = new Intent(ActForgetPassword.this, ActFindPassword.class);
										// The phone is read from the field when the reply arrives,
										// not when the button was pressed.
										intent.putExtra("phone", et_phone.getText().toString());
										startActivity(intent);
										// Finishing removes this screen from the back stack, so
										// leaving ActFindPassword does not return here.
										finish();
									} else {
										dialogShow(errormsg);
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}

							}
						});

			}

			break;

		default:
			break;
		}

	}

	/**
	 * Assigned in create and used by the verify-code callback and onDestroy.
	 */
	TimeCount timeCount;

	/**
	 * An inner class so its callbacks can change btn_get_code directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the blue background, the original label and clickability once the 61
			// seconds have passed.
			btn_get_code.setBackgroundResource(R.drawable.bt_blue);
			btn_get_code.setText("获取验证码");
			btn_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick sets the grey background and blocks clicks again.
			btn_get_code.setBackgroundResource(R.drawable.bt_order_gray3x);
			btn_get_code.setClickable(false);
			// Integer division truncates, so 45500 ms left shows 45.
			btn_get_code.setText("获取中" + millisUntilFinished / 1000);
		}
	}

	public void dialogShow(String remind) {
		dialogView = layoutInflater.inflate(R.layout.dialog_login_false, null);
		tv_remind = (TextView) dialogView.findViewById(R.id.tv_remind_content);
		tv_remind.setText(remind);
		// Same sizing as the reset screen: full screen width by 40% of the screen height.
		DialogUtil.createRemindDialog(this, width * 1, (int) (height * 0.40), dialogView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogUtil.dismiss();
			}
		});
	}

	private void getWindowInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops pending ticks from changing the button after the activity is destroyed.
		timeCount.cancel();
	}
}
