/*
 * Lets a logged-in user change the password. onClick checks the three fields in a fixed order and
 * shows the first problem in a dialog. Only when all checks pass does it post userId, verify, old
 * and new password to the ModifyPassword endpoint at F.IP and F.Port. The screen size read by
 * getWindowInfo in create sizes every dialog. Server errors reuse the same dialog, while success
 * closes the screen with a toast.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

// 修改密码界面
public class ActSettingAlterPassword extends BaseActivity implements OnClickListener
{
	@ViewInject(R.id.view_head)
	private HeaderLayout		view_head;

	@ViewInject(R.id.et_alter_password)
	private EditText			et_alter_password;
	@ViewInject(R.id.et_alter_password_new)
	private EditText			et_alter_password_new;
	@ViewInject(R.id.et_alter_password_again)
	private EditText			et_alter_password_again;
	@ViewInject(R.id.btn_alter_submit)
	private Button				btn_alter_submit;

	/**
	 * Screen width and height in pixels, filled once by getWindowInfo and used to size the remind
	 * dialog.
	 */
	private int					width;
	private int					height;
	private LayoutInflater		layoutInflater;
	/**
	 * Rebuilt on each dialogShow call, so these fields only hold the most recent dialog's view.
	 */
	private View				dialogView;
	private TextView			tv_remind;

	@Override
	protected void create(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_setting_alter_password);
		ViewUtils.inject(this);
		view_head.setTitle(ActSettingAlterPassword.this, "修改密码");
		view_head.setBack();
		layoutInflater = LayoutInflater.from(this);
		btn_alter_submit.setOnClickListener(this);
		getWindowInfo();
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
		switch (v.getId())
		{
		case R.id.btn_alter_submit:
		{
			// Checks run in the order old, new, confirm, then match, so only the first failing
			// rule is reported. Comparisons are exact: a field holding only spaces counts as
			// filled, and spaces count in the match.
			if (et_alter_password.getText().toString().equals(""))
			{
				dialogShow("请输入旧密码");
			} else if (et_alter_password_new.getText().toString().equals(""))
			{
				dialogShow("请输入新密码");
			} else if (et_alter_password_again.getText().toString().equals(""))
			{
				dialogShow("请确认新密码");
			} else if (!et_alter_password_new.getText().toString().equals(et_alter_password_again.getText().toString()))
			{
				dialogShow("新密码和确认密码不一致");
			} else
			{
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", String.valueOf(F.userId));
				params.addBodyParameter("verify", F.verify);
				// The confirm field is not sent; its only role is the local match check above.
				params.addBodyParameter("oldPassword", et_alter_password.getText().toString());
				params.addBodyParameter("newPassword", et_alter_password_new.getText().toString());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/UserCenterApi/ModifyPassword", params, new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						F.showToast(ActSettingAlterPassword.this, "网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							JSONObject object = new JSONObject(responseInfo.result);
							int errorcode = object.getInt("error");
							String errormsg = object.getString("errorMsg");
							// optString returns a default instead of throwing, so a reply without
							// data still counts. Only a missing error or errorMsg key, or
							// malformed JSON, reaches the catch, which reports a network error.
							object.optString("data");
							if (errorcode == 200)
							{
								F.showToast(ActSettingAlterPassword.this, "密码修改成功");
								// The screen closes only on code 200. Any other code keeps the
								// entered text so the user can correct it.
								finish();
							} else
							{
								dialogShow(errormsg);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							F.showToast(ActSettingAlterPassword.this, "网络异常");
						}
					}
				});
			}
		}
			break;

		default:
			break;
		}
	}

	// 校验提示框
	public void dialogShow(String remind)
	{
		dialogView = layoutInflater.inflate(R.layout.dialog_login_false, null);
		tv_remind = (TextView) dialogView.findViewById(R.id.tv_remind_content);
		tv_remind.setText(remind);
		// The dialog spans the full screen width and 40% of its height; for example, a 1080 by
		// 1920 screen gives 1080 by 768. Its button closes it through DialogUtil.dismiss.
		DialogUtil.createRemindDialog(ActSettingAlterPassword.this, width * 1, (int) (height * 0.4), dialogView, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogUtil.dismiss();
			}
		});
	}

	private void getWindowInfo() // 获取屏幕尺寸方法
	{
		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕宽度和高度
		// Reads the default display's metrics, and only create calls this.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
}
