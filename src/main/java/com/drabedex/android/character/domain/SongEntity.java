/*
 * Serializable holder for one song row; Dao fills it from FAV_SONG and LOCAL_SONG by column
 * position and writes its fields back as column values. Fields are only stored and returned, with
 * no validation.
 */
package com.drabedex.android.character.domain;

import java.io.Serializable;

public class SongEntity implements Serializable {

	
	/**
	 * Starts at -1 until set; Dao's row readers always overwrite it from column 0.
	 */
	private int songId = -1;
	private String songName;// 歌名
	/**
	 * Held as an int here, while Dao.saveLocalSong writes the age group string it is given into
	 * this column.
	 */
	private int ageId;// 年龄段
	private String mp4UrlSmall;
	private String mp4UrlBig;
	private String preUrlBig;
	private String preUrlSmall;
	private String star;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public int getAgeId() {
		return ageId;
	}

	public void setAgeId(int ageId) {
		this.ageId = ageId;
	}

	public String getMp4UrlSmall() {
		return mp4UrlSmall;
	}

	public void setMp4UrlSmall(String mp4UrlSmall) {
		this.mp4UrlSmall = mp4UrlSmall;
	}

	public String getMp4UrlBig() {
		return mp4UrlBig;
	}

	public void setMp4UrlBig(String mp4UrlBig) {
		this.mp4UrlBig = mp4UrlBig;
	}

	public String getPreUrlBig() {
		return preUrlBig;
	}

	public void setPreUrlBig(String preUrlBig) {
		this.preUrlBig = preUrlBig;
	}

	public String getPreUrlSmall() {
		return preUrlSmall;
	}

	public void setPreUrlSmall(String preUrlSmall) {
		this.preUrlSmall = preUrlSmall;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

}
