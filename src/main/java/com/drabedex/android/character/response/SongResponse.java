/*
 * Reply type for a song list: when a request names this class, PhpClient's Jackson mapper fills
 * songs from the JSON through setSongs.
 */
package com.drabedex.android.character.response;

import com.welravia.android.api.FFCSResponse;
import com.drabedex.android.character.domain.SongEntity;

import java.util.List;

/**
 * 歌曲列表
 */
public class SongResponse extends FFCSResponse {
	private List<SongEntity> songs;

	public List<SongEntity> getSongs() {
		return songs;
	}

	public void setSongs(List<SongEntity> songs) {
		this.songs = songs;
	}

}
