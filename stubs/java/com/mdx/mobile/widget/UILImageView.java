// Stand-in for MDX's UILImageView: an ImageView whose setUrlObj loads the picture through Universal Image Loader.
package com.mdx.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UILImageView extends ImageView {

	public UILImageView(Context context) {
		super(context);
	}

	public UILImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UILImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUrlObj(Object url) {
		ImageLoader.getInstance().displayImage(url == null ? null : url.toString(), this);
	}
}
