/*
 * A loading dialog in the app's Dialog style with one text line that can be changed while it is
 * shown.
 */
package com.draderel.lovepolling.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mdx.mobile.dialogs.imple.Loading;
import com.draderel.lovepolling.R;

public class DialogLoading extends Dialog implements Loading {

	private TextView tv_loading;

	public DialogLoading(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_loading);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
	}

	/**
	 * Returns this, so a caller can chain setMessage with show.
	 */
	public DialogLoading setMessage(CharSequence text) {
		tv_loading.setText(text);
		return this;
	}
}
