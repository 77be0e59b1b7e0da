/*
 * Decodes image files at reduced size, either to fit a requested size or with a given sample size.
 */
package com.draderel.lovepolling.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down while decoding, so big camera photos fit in memory.
 */
public class BtimapUtils {

	/**
	 * Decodes path with the largest power-of-two sample size that keeps the picture at least
	 * reqWidth x reqHeight. A size of 0 or less (a view not laid out yet) decodes it whole.
	 * Returns null when the file is not an image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds this pass reads only outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes path keeping one pixel in inSampleSize each way (the small copy to upload and show).
	 */
	public static Bitmap decodeSampledBitmapFromFile1(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 turns a 4000x3000 file into about 1000x750.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// A 4000x3000 photo asked for at 1000x750 has halves 2000x1500: size 1 becomes 2, size 2
		// becomes 4, and at 4 the height 375 is below 750, so 4 is returned and the bitmap is
		// 1000x750.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
