/*
 * Holds the age list that the FFCS client fills from the reply to AgeRequest; ages stays null
 * until it is set.
 */
package com.drabedex.android.character.response;

import com.welravia.android.api.FFCSResponse;
import com.drabedex.android.character.domain.AgeEntity;

import java.util.List;

public class AgeResponse extends FFCSResponse {
	// 年龄列表
	private List<AgeEntity> ages;

	public List<AgeEntity> getAges() {
		return ages;
	}

	public void setAges(List<AgeEntity> ages) {
		this.ages = ages;
	}

}
