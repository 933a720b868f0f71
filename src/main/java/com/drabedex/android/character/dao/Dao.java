/*
 * Persists two kinds of data in the SQLite database opened through DBHelper: per-thread download
 * progress rows in download_info, keyed by url and thread_id, and song rows in FAV_SONG and
 * LOCAL_SONG. A downloader can check isHasInfors for a url, write the initial thread ranges with
 * saveInfos, advance them with updataInfos, reload them with getInfos and remove them with delete.
 * Every method takes a database from the helper and closes it before returning, so no connection
 * is held between calls. Only the download_info methods are synchronized on this instance.
 */
package com.drabedex.android.character.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.character.DBHelper.DBHelper;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.icss.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class Dao {
	/**
	 * Created once per Dao and shared by all its methods; closeDb closes it.
	 */
	private DBHelper dbHelper;

	public Dao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 判断相应下载地址是否没有下载记录
	 * 
	 * @param urlstr
	 * @return 没有记录时返回true
	 */
	public synchronized boolean isHasInfors(String urlstr) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from download_info where url=?";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(sql, new String[] { urlstr });
			// count(*) always returns exactly one row, so moveToFirst then getInt(0) reads the
			// number of thread rows for this url; if the query throws, count stays 0 and the
			// method answers as if no record exists.
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count == 0;
	}

	/**
	 * 保存下载的具体信息
	 * 
	 * @param infos
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// One row per DownloadInfo, normally one per download thread; the inserts run outside
			// a transaction, so rows written before a failing insert remain and the later ones are
			// skipped once the exception leaves the loop.
			for (DownloadInfo info : infos) {
				String sql = "insert into download_info(thread_id,start_pos, end_pos,compelete_size,url) values (?,?,?,?,?)";
				Object[] bindArgs = { info.getThreadId(), info.getStartPos(),
						info.getEndPos(), info.getCompeleteSize(),
						info.getUrl() };
				db.execSQL(sql, bindArgs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 得到下载具体信息
	 * 
	 * @param urlstr
	 * @return
	 */
	public synchronized List<DownloadInfo> getInfos(String urlstr) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select thread_id, start_pos, end_pos,compelete_size,url from download_info where url=?";
		// rawQuery runs before the try, so an exception from the query itself is not caught here;
		// a url with no rows yields an empty list, never null.
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr });
		try {
			while (cursor.moveToNext()) {
				// Column positions follow the select list: thread_id, start_pos, end_pos,
				// compelete_size, url.
				DownloadInfo info = new DownloadInfo(cursor.getInt(0),
						cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getString(4));
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return list;
	}

	/**
	 * 更新数据库中的下载信息
	 * 
	 * @param threadId
	 * @param compeleteSize
	 * @param urlstr
	 */
	public synchronized void updataInfos(int threadId, int compeleteSize,
			String urlstr) {
		System.out.println("=======:更新下载记录");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Matches one thread of one download by the (thread_id, url) pair; when no row
			// matches, the statement changes nothing and raises no error.
			String sql = "update download_info set compelete_size=? where thread_id=? and url=?";
			Object[] bindArgs = { compeleteSize, threadId, urlstr };
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 保存
	 * 
	 * @param song
	 */
	public void saveFavSong(SongEntity song) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null song writes nothing, but the database is still closed below.
		if (song != null) {
			// The column list is named explicitly, so this insert does not depend on FAV_SONG's
			// column order, unlike getFavSong, which reads by position.
			String sql = "insert into FAV_SONG(songId,songName, ageId,mp4UrlSmall,mp4UrlBig,preUrlBig,preUrlSmall,star) values (?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { song.getSongId(), song.getSongName(),
					song.getAgeId(), song.getMp4UrlSmall(),
					song.getMp4UrlBig(), song.getPreUrlBig(),
					song.getPreUrlSmall(), song.getStar() };
			db.execSQL(sql, bindArgs);
		}
		if (db != null) {
			db.close();
		}
	}

	public List<SongEntity> getFavSong() {
		List<SongEntity> songs = new ArrayList<SongEntity>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Null columns select every column in table order, so the indices below assume FAV_SONG
		// declares songId, songName, ageId, mp4UrlSmall, mp4UrlBig, preUrlBig, preUrlSmall, star
		// in that order.
		Cursor cursor = db.query("FAV_SONG", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			SongEntity song = new SongEntity();
			song.setSongId(cursor.getInt(0));
			song.setSongName(cursor.getString(1));
			song.setAgeId(cursor.getInt(2));
			song.setMp4UrlSmall(cursor.getString(3));
			song.setMp4UrlBig(cursor.getString(4));
			song.setPreUrlBig(cursor.getString(5));
			song.setPreUrlSmall(cursor.getString(6));
			song.setStar(cursor.getString(7));
			songs.add(song);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return songs;
	}

	public void saveLocalSong(List<SongEntity> songs, String ageId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 删除年龄相关的信息
		db.delete("LOCAL_SONG", "ageId=?", new String[] { ageId });
		if (songs != null && !songs.isEmpty()) {
			// All inserts share one transaction, committed together when endTransaction runs after
			// setTransactionSuccessful.
			db.beginTransaction();
			System.out.println("----------------start---------------");
			for (int i = 0; i < songs.size(); i++) {
				SongEntity song = songs.get(i);

				ContentValues values = new ContentValues();
				values.put("songId", song.getSongId());
				values.put("songName", song.getSongName());
				// ageId comes from the parameter rather than from each song, so every row lands in
				// the group that was just cleared.
				values.put("ageId", ageId);
				values.put("mp4UrlSmall", song.getMp4UrlSmall());
				values.put("mp4UrlBig", song.getMp4UrlBig());
				values.put("preUrlBig", song.getPreUrlBig());
				values.put("preUrlSmall", song.getPreUrlSmall());
				values.put("star", song.getStar());
				db.insert("LOCAL_SONG", null, values);

			}
			System.out.println("----------------end---------------");
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// 列表为空时也关闭 (删除已经用了这个连接)
		if (db != null) {
			db.close();
		}
	}

	public List<SongEntity> queryAllSong(String ageId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows come back ordered by songId descending, e.g. ids 3, 7, 5 are returned as 7, 5, 3;
		// columns are read by position as in getFavSong.
		Cursor cursor = db.query("LOCAL_SONG", null, "ageId=?",
				new String[] { ageId }, null, null, " songId desc");
		List<SongEntity> songEntitys = new ArrayList<SongEntity>();
		try {
			while (cursor.moveToNext()) {
				SongEntity song = new SongEntity();
				song.setSongId(cursor.getInt(0));
				song.setSongName(cursor.getString(1));
				song.setAgeId(cursor.getInt(2));
				song.setMp4UrlSmall(cursor.getString(3));
				song.setMp4UrlBig(cursor.getString(4));
				song.setPreUrlBig(cursor.getString(5));
				song.setPreUrlSmall(cursor.getString(6));
				song.setStar(cursor.getString(7));
				songEntitys.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return songEntitys;
	}

	public void deleteFav(String songId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Removes every FAV_SONG row whose songId matches; zero matches is not an error.
			db.delete("FAV_SONG", "songId=?", new String[] { songId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public boolean isHasSong(String songId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from FAV_SONG where songId=?";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(sql, new String[] { songId });
			// Same count(*) pattern as isHasInfors, but here a failed query leaves count at 0 and
			// yields false, meaning not a favourite.
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count > 0;
	}

	public void closeDb() {
		// Closes whatever database the helper still holds open.
		dbHelper.close();
	}

	/**
	 * 删除对应的下载记录
	 * 
	 * @param urlstr
	 */
	public void delete(String urlstr) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Drops all thread rows for this url, after which isHasInfors reports no record for
			// it.
			db.delete("download_info", "url=?", new String[] { urlstr });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
