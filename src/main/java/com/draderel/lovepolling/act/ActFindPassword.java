/*
 * Final step of a password reset. It takes the phone number from the launching Intent, checks the
 * two new-password fields locally, and POSTs phone, newPassword and newPasswordConfirm to the
 * ResetPassword path built from F.IP and F.Port. Local check failures and server error messages
 * both go through dialogShow, which sizes a reminder dialog from the screen metrics captured once
 * in create. A JSON reply whose "error" is 200 shows a toast and closes the screen, while a
 * network failure only shows a toast. ActForgetPassword starts this screen with the "phone" extra.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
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

public class ActFindPassword extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	
	@ViewInject(R.id.et_new_password)
	private EditText et_new_password;
	
	@ViewInject(R.id.et_password_again)
	private EditText et_password_again;
	
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	
	/**
	 * Set once in create from the "phone" extra and sent unchanged with the reset request.
	 */
	public String phone;
	
	/**
	 * Screen size in pixels, filled by getWindowInfo in create before any click can open a dialog.
	 */
	private int width;
	private int height;
	
	private LayoutInflater layoutInflater;
	private TextView tv_remind;
	private View dialogView;
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_findpassword);
		ViewUtils.inject(this);
		
		view_head.setTitle(this, "重置密码");
		view_head.setBack();
		
		// Requires the launching Intent to carry extras with a "phone" string, as
		// ActForgetPassword supplies.
		phone = getIntent().getExtras().getString("phone");
		
		// Kept for dialogShow, which inflates a new dialog view on every call.
		layoutInflater = LayoutInflater.from(ActFindPassword.this);
		
		getWindowInfo();


		btn_submit.setOnClickListener(this);
		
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
		case R.id.btn_submit:

			// The checks run in order and only the first failure is reported: "abc" with an empty
			// confirm field reports the missing confirmation, not the mismatch.
			if (et_new_password.getText().toString().equals("")) {
				dialogShow("请输入新密码");
			} else if (et_password_again.getText().toString().equals("")) {
				dialogShow("请确认新密码");
			} else if (!et_new_password.getText().toString()
					.equals(et_password_again.getText().toString())) {
				dialogShow("新密码和确认密码不一致");
			} else {
				
				// Both copies of the new password are sent along with the phone from the Intent.
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", phone);
				params.addBodyParameter("newPassword", et_new_password
						.getText().toString());
				params.addBodyParameter("newPasswordConfirm",
						et_password_again.getText().toString());
				HttpUtils http = new HttpUtils();
				http.send(
						HttpRequest.HttpMethod.POST,
						"http://" + F.IP + ":" + F.Port + "/UserCenterApi/ResetPassword",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								F.showToast(ActFindPassword.this
										, "网络异常");
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject object = new JSONObject(responseInfo.result);
									// org.json throws JSONException when "error", "errorMsg" or
									// "data" is missing, so such a reply only prints a stack trace
									// and shows the user nothing.
									int errorcode = object.getInt("error");
									String errormsg = object.getString("errorMsg");
									String data = object.getString("data");
									// Only 200 counts as success. Any other code shows the
									// server's errorMsg, and the screen stays open for another
									// try.
									if (errorcode == 200) {
										F.showToast(ActFindPassword.this, "密码修改成功");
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
	public void dialogShow(String remind) {
		// Each call replaces dialogView and tv_remind. The dialog takes the full screen width and
		// 40% of the height, so a 1080x1920 screen gives 1080 by 768.
		dialogView = layoutInflater.inflate(R.layout.dialog_login_false, null);
		tv_remind = (TextView) dialogView.findViewById(R.id.tv_remind_content);
		tv_remind.setText(remind);
		DialogUtil.createRemindDialog(this, width * 1,
				(int) (height * 0.40), dialogView,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The OK handler closes the dialog through DialogUtil's static dismiss
						// rather than through the view.
						DialogUtil.dismiss();
					}
				});
	}
	private void getWindowInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the default display's size in pixels into dm.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
}
