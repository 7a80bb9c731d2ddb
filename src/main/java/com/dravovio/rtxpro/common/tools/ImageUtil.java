/*
 * Loads image files as Bitmaps: whole, scaled so the longest side has a given length, or
 * downsampled by powers of two to fit a width.
 */
package com.dravovio.rtxpro.common.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片读取与缩放
 */
public class ImageUtil {

	/** 读取图片文件，读不出时为null */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 等比缩放，使长边为px；bitmap为null时返回null */
	public static Bitmap scaleBitmap(Bitmap bitmap, int px) {
		if (bitmap == null) {
			return null;
		}
		// Example: a 400x200 bitmap with px 100 gives scale 0.25 and a 100x50 result. Math.max(1,
		// …) keeps a very thin image at least one pixel on each side.
		float scale = (float) px / Math.max(bitmap.getWidth(), bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** 按屏幕宽度缩小采样读取图片，读出的宽度不超过screenPixels */
	public static Bitmap scaleImageAbsolutePath2(String path, int screenPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until the width fits. For example, width 3000 and screenPixels
		// 1080 give 3000, then 1500, then 750, so the loop stops at sample 4.
		while (opts.outWidth / sample > screenPixels) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
