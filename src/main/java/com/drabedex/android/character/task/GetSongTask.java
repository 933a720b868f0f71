/*
 * Loads the song list with SongRequest into a private list, then on completion replaces the shared
 * Contast.songList with it.
 */
package com.drabedex.android.character.task;

import android.content.Context;

import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.request.SongRequest;
import com.drabedex.android.character.response.SongResponse;
import com.drabedex.android.character.util.Contast;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取歌曲列表Task
 */
public class GetSongTask extends AbsCommonTask {
	private List<SongEntity> list = new ArrayList<SongEntity>();

	public GetSongTask(AsyncUpdate asyncUpdate, Context mContext,
			int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		SongRequest songRequest = new SongRequest();
		try {
			SongResponse response = client.execute(songRequest);
			// A null response throws here and is reported as FAIL by the catch below.
			if (response.getSongs() != null && response.getSongs().size() > 0) {
				list.addAll(response.getSongs());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return AsyncUpdate.FAIL;
		}
		return AsyncUpdate.SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The list is cleared first on every outcome, so a failed load leaves the shared list
		// empty rather than stale.
		Contast.songList.clear();
		if (result == AsyncUpdate.SUCCESS) {
			Contast.songList.addAll(list);
		}
		super.onPostExecute(result);
	}

}
