/*
 * Resizes a bitmap to an exact width and height, scaling each axis separately, so the aspect ratio
 * can change.
 */
package com.dralefen.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放工具类
 */
public class ImageScaleUtil {

	/**
	 * 将图片缩放到指定的宽高
	 * 
	 * @param newWidth 目标宽度(px)
	 * @param newHeight 目标高度(px)
	 * @param src 原图，不会被回收
	 * @return 缩放后的新图片
	 */
	public static Bitmap zoomImage(int newWidth, int newHeight, Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		// 长和宽放大缩小的比例
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		// A 200x100 source scaled to 100x100 uses factors 0.5 and 1.0; filter true smooths the
		// scaled pixels.
		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}
}
