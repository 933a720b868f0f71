/*
 * Reads and writes the app's default SharedPreferences, the same store the settings screen uses.
 * Integers are saved as decimal text and parsed back on read, while booleans are stored natively.
 * Each getInstance call builds a new wrapper over that shared default file.
 */
package com.drabedex.android.character.DBHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写 (与设置界面共用).
 * 整数以数字文本保存, 以便设置界面的列表和SpinnerDialog共用一项.
 */
public class MySharedPreferences {

	private SharedPreferences preferences;

	private MySharedPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static MySharedPreferences getInstance(Context context) {
		return new MySharedPreferences(context);
	}

	/**
	 * 未保存时为0.
	 */
	public int getIntConfig(String key) {
		// A stored value that is not decimal text makes parseInt throw NumberFormatException, and
		// a key holding a non-string value makes getString throw ClassCastException.
		return Integer.parseInt(preferences.getString(key, "0"));
	}

	public void saveIntConfig(String key, int value) {
		// commit() writes the change before it returns, so a read right after this sees the new
		// value.
		preferences.edit().putString(key, String.valueOf(value)).commit();
	}

	/**
	 * 未保存时为false.
	 */
	public boolean getBoolConfig(String key) {
		return preferences.getBoolean(key, false);
	}

	public void saveBoolConfig(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
