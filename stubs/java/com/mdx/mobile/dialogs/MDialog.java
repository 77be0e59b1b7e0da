// Stand-in for MDX's MDialog: a Dialog whose constructor calls create(), where subclasses build their views.
package com.mdx.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;

public abstract class MDialog extends Dialog {

	public MDialog(Context context, int theme) {
		super(context, theme);
		create();
	}

	@Override
	public abstract void create();
}
