/*
 * Bitmap helpers. One decodes a raw resource as RGB_565, which takes two bytes per pixel instead
 * of four, and always closes the stream through Tools.close. The other scales a bitmap to an exact
 * size.
 */
package com.drabedex.android.character.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

/**
 * 图片工具.
 */
public class ImageManger {

	/**
	 * 以RGB_565读取资源图片.
	 */
	public static Bitmap ReadBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			Tools.close(is);
		}
	}

	/**
	 * 缩放图片到 w x h.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own in float, so the aspect ratio is not kept; for example,
		// 200x100 to 100x100 gives factors 0.5 and 1.0.
		matrix.postScale((float) w / width, (float) h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
