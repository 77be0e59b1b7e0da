/*
 * ImageView that shows an image from a URL, first looking for a copy in a local cache folder and
 * otherwise starting an AsyncImageTask to fetch it. The cache file's name is the MD5 of the URL
 * plus the URL's extension. A registered listener is told about the result when the image comes
 * from the cache.
 */
package com.draderel.lovepolling.widget.flowpager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mdx.mobile.Frame;

import java.io.File;

public class MImageView extends ImageView {
	private Context mContext;
	private File cache;

	public MImageView(Context context) {
		super(context);
		mContext = context;
	}

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setPath(String path) {
		setPath(null, path);
	}

	public OnImageLoadFinishListener mOnImageLoadFinishListener;

	public void setOnImageLoadFinishListener(OnImageLoadFinishListener loadfinishlistener) {
		mOnImageLoadFinishListener = loadfinishlistener;
	}

	public void setPath(File path, String url) {
		if (path == null) {
			// Without an explicit folder, the cache is a "flowpager" folder under the frame's temp
			// path on external storage, and it is created if it is missing.
			this.cache = new File(Environment.getExternalStorageDirectory(), Frame.INITCONFIG.getTempPath() + "/flowpager");
			if (!this.cache.exists()) {
				this.cache.mkdirs();
			}
		} else
			this.cache = path;
		// The tag is set only for a non-empty URL, and only after the load has been started.
		if (url != null && url.length() != 0) {
			asyncImageLoad(this, url);
			this.setTag(url);
		}
	}

	private void asyncImageLoad(ImageView imageView, String url) {
		Uri uri = null;
		try {
			// A URL with no '.' makes substring(-1) throw; that exception is caught here, leaving
			// uri null, so the image is loaded as a cache miss.
			uri = getImage(url, cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (uri == null) {
			// On a cache miss the old image is cleared first, so a reused view does not keep
			// showing its previous picture while the task runs.
			setImageURI(null);
			AsyncImageTask masyncImageTask = new AsyncImageTask(imageView, cache);
			masyncImageTask.execute(url);
		} else {
			imageView.setImageURI(uri);
			if (mOnImageLoadFinishListener != null)
				mOnImageLoadFinishListener.onFinishLoading(uri);
		}
	}

	// 查找本地缓存的图片，不存在时返回null
	public Uri getImage(String url, File cache) throws Exception {
		File temp = new File(cache, MD5.getMD5(url) + url.substring(url.lastIndexOf(".")));
		if (temp.exists())
			return Uri.fromFile(temp);
		return null;
	}

	public interface OnImageLoadFinishListener {
		void onFinishLoading(Uri uri);
	}
}
