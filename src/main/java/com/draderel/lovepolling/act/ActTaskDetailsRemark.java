/*
 * Edits a feedback remark for a task and hands it back to the caller. The starting text comes from
 * the content extra. Pressing the underlined save text returns the edited text under the remark
 * extra with result code RESULT_REMARK, then finishes.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

public class ActTaskDetailsRemark extends BaseActivity implements OnClickListener
{
	@ViewInject(R.id.view_head)
	private HeaderLayout	view_head;

	@ViewInject(R.id.et_taskdetails_remark)
	private EditText		et_taskdetails_remark;

	@ViewInject(R.id.tv_save)
	private TextView		tv_save;

	private String			feedBackContent	= "";

	public String			flag;

	/**
	 * Result code 10 differs from Activity.RESULT_OK (-1), so a caller's onActivityResult must
	 * compare resultCode with RESULT_REMARK to pick up the remark.
	 */
	public static int		RESULT_REMARK	= 10;

	@Override
	protected void create(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_taskdetails_remark);
		ViewUtils.inject(this);
		// A missing or an empty content extra both become an empty string, so setText never gets
		// null.
		feedBackContent = TextUtils.isEmpty(getIntent().getStringExtra("content")) ? "" : getIntent().getStringExtra("content");
		et_taskdetails_remark.setText(feedBackContent);
		view_head.setTitle(ActTaskDetailsRemark.this, "反馈信息");
		view_head.setBack();
		// setFlags replaces all paint flags with underline alone, which is why anti-aliasing is
		// turned back on in the next line.
		tv_save.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		tv_save.getPaint().setAntiAlias(true);
		tv_save.setOnClickListener(this);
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
		case R.id.tv_save:
		{
			Intent intent = new Intent();
			// The text is returned as typed, even when empty, so saving a cleared field still
			// sends an empty remark back.
			intent.putExtra("remark", et_taskdetails_remark.getText().toString());
			setResult(ActTaskDetailsRemark.RESULT_REMARK, intent);
			finish();
		}
			break;
		default:
			break;
		}
	}
}
