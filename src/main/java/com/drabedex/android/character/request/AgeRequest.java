/*
 * Describes the age-list call for the FFCS client: it names the endpoint path and binds the reply
 * to AgeResponse, with no parameters, no validation and no timestamp.
 */
package com.drabedex.android.character.request;

import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.FFCSRequest;
import com.drabedex.android.character.response.AgeResponse;

import java.util.Map;

public class AgeRequest implements FFCSRequest<AgeResponse> {

	public AgeRequest() {

	}

	@Override
	public Class<AgeResponse> getResponseClass() {
		return AgeResponse.class;
	}

	@Override
	public String getApiMethodName() {
		return "app/2/age.php";
	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public Map<String, String> getTextParams() {

		// No parameters are sent, and callers of getTextParams get null here, not an empty map.
		return null;

	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	@Override
	public Long getTimestamp() {
		return null;
	}
}
