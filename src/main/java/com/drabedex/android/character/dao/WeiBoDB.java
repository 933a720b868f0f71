/*
 * Stores and looks up weibo account credentials in the WEIBO_ACCOUNT table through its own
 * DBHelper. saveWeiboToken inserts one row built from a WeiBoToken, queryToken rebuilds a
 * WeiBoToken from the row matching a weiboId, and close releases the helper.
 */
package com.drabedex.android.character.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.character.DBHelper.DBHelper;
import com.drabedex.android.character.domain.WeiBoToken;

public class WeiBoDB {
	private DBHelper db;

	public WeiBoDB(Context context) {
		db = new DBHelper(context);
	}

	public WeiBoToken queryToken(String weiBoId) {
		SQLiteDatabase database = db.getReadableDatabase();
		WeiBoToken weiBoToken = null;
		Cursor cursor = database.query("WEIBO_ACCOUNT", null, "weiboId=?", new String[] { weiBoId }, null, null, null);
		// Each matching row overwrites weiBoToken, so the last match wins; with no match the
		// method returns null. Columns are read by position: weiboId, weiboName, token,
		// tokenSecret.
		while (cursor.moveToNext()) {
			weiBoToken = new WeiBoToken();
			weiBoToken.setWeiboId(cursor.getInt(0));
			weiBoToken.setWeiboName(cursor.getString(1));
			weiBoToken.setToken(cursor.getString(2));
			weiBoToken.setTokenSecret(cursor.getString(3));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (database != null) {
			database.close();
		}
		return weiBoToken;
	}

	/**
	 * 保存授权信息
	 * 
	 * @param weiBoToken
	 * @return
	 */
	public boolean saveWeiboToken(WeiBoToken weiBoToken) {
		Long saveCount = 0l;
		SQLiteDatabase db = this.db.getWritableDatabase();
		if (weiBoToken != null) {
			ContentValues values = new ContentValues();
			values.put("weiboId", weiBoToken.getWeiboId());
			values.put("weiboName", weiBoToken.getWeiboName());
			values.put("token", weiBoToken.getToken());
			values.put("tokenSecret", weiBoToken.getTokenSecret());
			// insert returns the new row id, or -1 when it fails, so only a positive id counts as
			// saved; a null token leaves saveCount at 0 and returns false.
			saveCount = db.insert("WEIBO_ACCOUNT", null, values);
		}
		return saveCount > 0;
	}

	public void close() {
		this.db.close();
	}
}
