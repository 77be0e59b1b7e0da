/*
 * Edits the server address that F.IP and F.Port hold. The two fields open pre-filled with those
 * values. Confirming with both non-empty hands them to F.setPortIp, then moves to the login screen
 * and closes this one.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

// 后台设置
public class ActSettingBackground extends BaseActivity implements OnClickListener
{

	@ViewInject(R.id.view_head)
	private HeaderLayout	view_head;

	@ViewInject(R.id.et_service_ip)
	private EditText		et_service_ip;

	@ViewInject(R.id.et_service_setting)
	private EditText		et_service_setting;

	@ViewInject(R.id.btn_sure_setting)
	private Button			btn_sure_setting;

	@Override
	protected void create(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_setting_background);
		ViewUtils.inject(this);
		view_head.setTitle(ActSettingBackground.this, "后台设置");
		view_head.setBack();
		btn_sure_setting.setOnClickListener(this);
		et_service_ip.setText(F.IP);
		et_service_setting.setText(F.Port);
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
		case R.id.btn_sure_setting:
		{
			// Only emptiness is checked, and the IP is checked first, so one toast at most appears
			// per press. The text is passed on exactly as typed.
			if (et_service_ip.getText().toString().equals(""))
			{
				F.showToast(this, "服务器IP不能为空");
			} else if (et_service_setting.getText().toString().equals(""))
			{
				F.showToast(this, "服务器端口不能为空");
			} else
			{
				F.setPortIp(this, et_service_ip.getText().toString(), et_service_setting.getText().toString());
				// After saving, this opens ActLogin and finishes, so the user lands on login
				// rather than back on the settings screen.
				Intent intent = new Intent(ActSettingBackground.this, ActLogin.class);
				startActivity(intent);
				finish();
			}
		}
			break;

		default:
			break;
		}
	}

}
