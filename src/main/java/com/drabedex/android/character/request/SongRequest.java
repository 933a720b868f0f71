/*
 * Describes the song-list call that GetSongTask runs through the FFCS client: it names the
 * endpoint path, binds the reply to SongResponse and sends no parameters, checks or timestamp.
 */
package com.drabedex.android.character.request;

import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.FFCSRequest;
import com.welravia.android.api.internal.util.FFCSHashMap;
import com.drabedex.android.character.response.SongResponse;

import java.util.Map;

public class SongRequest implements FFCSRequest<SongResponse> {

	@Override
	public void check() throws ApiRuleException {
	}

	@Override
	public Class<SongResponse> getResponseClass() {
		return SongResponse.class;
	}

	@Override
	public String getApiMethodName() {
		return "app/9/list.php";
	}

	@Override
	public Map<String, String> getTextParams() {
		// An empty map rather than null, so the client receives a parameter map object for this
		// call.
		FFCSHashMap myMap = new FFCSHashMap();
		return myMap;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public Long getTimestamp() {
		return null;
	}
}
