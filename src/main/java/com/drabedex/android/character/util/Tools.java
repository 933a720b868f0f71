/*
 * Static helpers for the external storage root and its files, file names from URLs, quiet stream
 * closing, colour and grey copies of drawables, two settings read from MySharedPreferences, and
 * handing an APK on the card root to the package installer.
 */
package com.drabedex.android.character.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.drabedex.android.character.DBHelper.MySharedPreferences;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 工具类.
 */
public class Tools {

	/**
	 * SD卡是否已挂载.
	 */
	public static boolean checkSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * url最后一个"/"后的部分.
	 */
	public static String fileName(String url) {
		// For example, a/b/c.mp4 gives c.mp4. With no slash, lastIndexOf returns -1, so the whole
		// string comes back; a trailing slash gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 创建目录(包括父目录).
	 */
	public static void createFile(String dirPath) {
		new File(dirPath).mkdirs();
	}

	public static void delFile(String path) {
		new File(path).delete();
	}

	/**
	 * 依次关闭流 (null跳过), 出错时只打印.
	 */
	public static void close(Closeable... streams) {
		for (Closeable stream : streams) {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 彩色图片 (去掉滤镜的副本), drawable为null时返回null.
	 */
	public static Drawable imgToColor(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Working on a copy from the constant state keeps the filter off other drawables that
		// share that state, such as other views using the same resource; if there is no constant
		// state, the drawable itself is mutated.
		Drawable d = drawable.getConstantState() != null
				? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
		d.clearColorFilter();
		return d;
	}

	/**
	 * 灰色图片 (饱和度为0的副本), drawable为null时返回null.
	 */
	public static Drawable imgToGray(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Drawable d = drawable.getConstantState() != null
				? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		d.setColorFilter(new ColorMatrixColorFilter(matrix));
		return d;
	}

	/**
	 * 是否允许用3G下载.
	 */
	public static boolean getIS3G(Context context) {
		return MySharedPreferences.getInstance(context).getBoolConfig("IS3G");
	}

	/**
	 * 睡眠时间(秒), 未设置为0.
	 */
	public static int distanctSleep(Context context) {
		return MySharedPreferences.getInstance(context).getIntConfig("DISTANCT_SLEEP");
	}

	/**
	 * 安装SD卡根目录下的升级文件.
	 */
	public static void installUpdateApkFile(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getSDPath(), fileName)),
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an activity,
		// such as a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
