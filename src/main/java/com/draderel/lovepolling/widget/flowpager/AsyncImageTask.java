/*
 * doInBackground returns the cached file at once if it exists, otherwise copies the response body
 * into a part file and renames it. onPostExecute then applies the result on the main thread. The
 * url field carries the requested url from the first step to the second.
 */
package com.draderel.lovepolling.widget.flowpager;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at a url into the cache directory, as the file MImageView.getImage looks
 * for (MD5 of the url plus its extension), then shows it if the view still shows that url.
 */
public class AsyncImageTask extends AsyncTask<String, Integer, Uri> {

	private ImageView imageView;
	private File cache;
	private String url;

	public AsyncImageTask(ImageView imageView, File cache) {
		this.imageView = imageView;
		this.cache = cache;
	}

	@Override
	protected Uri doInBackground(String... params) {
		url = params[0];
		// A url ending in /pic.png gives a name of 32 hex digits followed by .png.
		File file = new File(cache, MD5.getMD5(url) + url.substring(url.lastIndexOf(".")));
		if (file.exists()) {
			return Uri.fromFile(file);
		}
		// Written to a part file first, so an interrupted download never looks cached.
		File part = new File(cache, file.getName() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 yields null, so the view keeps its image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// If the rename fails, control falls through to return null and the finally removes
			// the part file.
			if (part.renameTo(file)) {
				return Uri.fromFile(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			part.delete();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Uri uri) {
		// A recycled view may have been retagged with another url meanwhile; the tag check keeps a
		// late download out of the wrong row.
		if (uri != null && url.equals(imageView.getTag())) {
			imageView.setImageURI(uri);
		}
	}
}
