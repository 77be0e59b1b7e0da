/*
 * Shows the password-change screen: it inflates the layout, binds the header through ViewUtils
 * injection and sets its title and back control. The click and instance-state hooks are empty, so
 * the screen keeps no state and sends no request.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

public class ActAccountPwd extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;

	private static final String TAG = "ActAccountPwd";

	public static final int RESULT_SET_PASSWORD_OK = 5;

	@Override
	public void create(Bundle savedInstanceState) {

		setContentView(R.layout.act_account_password);
		// Injection must follow setContentView, because the @ViewInject fields are looked up in
		// the inflated layout and view_head stays null until then.
		ViewUtils.inject(this);

		view_head.setTitle(this, "修改密码");
		view_head.setBack();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
	}
}
