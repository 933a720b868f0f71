/*
 * Creates and rebuilds the SQLite file download.db with four tables: download_info (thread_id,
 * start_pos, end_pos, compelete_size and url columns), FAV_SONG and LOCAL_SONG with identical song
 * columns, and WEIBO_ACCOUNT with token columns. SQLiteOpenHelper calls onCreate for a new file
 * and onUpgrade when the stored version is below DATABASE_VERSION. Both paths end in
 * CreateWeiBoTable.
 */
package com.drabedex.android.character.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops and recreates
	 * every table, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * These strings equal the table names created below; changing one without changing the SQL
	 * leaves it naming no real table.
	 */
	public static final String FAV_SONG = "FAV_SONG";
	public static final String LOCAL_SONG = "LOCAL_SONG";
	public static final String WEIBO_ACCOUNT = "WEIBO_ACCOUNT";
	public DBHelper(Context context) {
		super(context, "download.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS download_info;");
		db.execSQL("DROP TABLE IF EXISTS FAV_SONG;");
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer,url char)");
		db.execSQL("create table FAV_SONG (songId integer,songName char,ageId integer,mp4UrlSmall char,mp4UrlBig char,preUrlBig char,preUrlSmall char,star char)");
		db.execSQL("create table LOCAL_SONG (songId integer,songName char,ageId integer,mp4UrlSmall char,mp4UrlBig char,preUrlBig char,preUrlSmall char,star char)");
		// WEIBO_ACCOUNT is built through the shared helper, which drops it first, so the same step
		// serves both creation and upgrade.
		CreateWeiBoTable(db);
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading keeps no data: each table is dropped and recreated with the same schema,
		// whatever oldVersion is.
		db.execSQL("DROP TABLE IF EXISTS download_info;");
		db.execSQL("DROP TABLE IF EXISTS FAV_SONG;");
		db.execSQL("DROP TABLE IF EXISTS LOCAL_SONG;");
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer,url char)");
		db.execSQL("create table FAV_SONG (songId integer,songName char,ageId integer,mp4UrlSmall char,mp4UrlBig char,preUrlBig char,preUrlSmall char,star char)");
		db.execSQL("create table LOCAL_SONG (songId integer,songName char,ageId integer,mp4UrlSmall char,mp4UrlBig char,preUrlBig char,preUrlSmall char,star char)");
		CreateWeiBoTable(db);
		
	}
	private void CreateWeiBoTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS WEIBO_ACCOUNT;");
		db.execSQL("create table WEIBO_ACCOUNT (weiboId integer,weiboName char,token char,tokenSecret char)");
	}
}
