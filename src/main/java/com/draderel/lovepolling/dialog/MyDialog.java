/*
 * A Dialog built from a ready layout view and a style, with its window placed at the top or centre
 * at a given size. The shorter constructor passes WRAP_CONTENT for both width and height.
 */
package com.draderel.lovepolling.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MyDialog extends Dialog{
	private static int default_width = 280; // 默认宽度
	private static int default_height = 180;
	
	public MyDialog(Context context, View layout, int style,int position) {
		this(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, layout, style, position);
	}
	
	public  MyDialog(Context context, int width, int height, View layout, int style,int position) {
		super(context, style);
		setContentView(layout);  
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Position 0 means top. Any other value, such as 1 or -1, centres the dialog.
		if(position == 0){//top
			lp.gravity =Gravity.TOP;
		}else{//middle
			lp.gravity = Gravity.CENTER;
		}
		// Width and height go straight into the window params, so they are pixels or constants
		// such as WRAP_CONTENT. dip2px can convert dp values first.
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
	}
	
	public int dip2px(Context context, float dpValue) {
		if (context == null)
			return (int) dpValue;
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 11 dp at
		// density 1.5 gives 16.5 + 0.5 = 17. A null context returns the dp value truncated, as if
		// density were 1.
		return (int) (dpValue * scale + 0.5f);
	}
}
