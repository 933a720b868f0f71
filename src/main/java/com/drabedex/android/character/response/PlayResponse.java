/*
 * Reply bean for the play-record call; PlayRecordTask reads only the inherited return code, and
 * playEntity stays null unless something sets it.
 */
package com.drabedex.android.character.response;

import com.welravia.android.api.FFCSResponse;
import com.drabedex.android.character.domain.PlayRecordEntity;

/**
 * 记录播放情况bean
 */
public class PlayResponse extends FFCSResponse{
	PlayRecordEntity playEntity;

	public PlayRecordEntity getPlayEntity() {
		return playEntity;
	}

	public void setPlayEntity(PlayRecordEntity playEntity) {
		this.playEntity = playEntity;
	}
	
	
}
