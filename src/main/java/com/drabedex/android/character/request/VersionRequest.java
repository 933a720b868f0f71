/*
 * Describes the version-check call that CheckVersionTask runs: it names the endpoint path, binds
 * the reply to VersionResponse and sends one fixed key parameter, while the check and timestamp
 * methods do nothing.
 */
package com.drabedex.android.character.request;

import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.FFCSRequest;
import com.welravia.android.api.internal.util.FFCSHashMap;
import com.drabedex.android.character.response.VersionResponse;

import java.util.Map;

public class VersionRequest implements FFCSRequest<VersionResponse> {

	@Override
	public void check() throws ApiRuleException {
	}

	@Override
	public Class<VersionResponse> getResponseClass() {
		return VersionResponse.class;
	}

	@Override
	public String getApiMethodName() {
		return "app/9/version.php";
	}

	@Override
	public Map<String, String> getTextParams() {
		FFCSHashMap versionMap = new FFCSHashMap();
		// This is the only parameter, and it is the same on every call, so the request carries no
		// per-device data.
		versionMap.put("keyName", "ANDROID_KEY");
		return versionMap;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public Long getTimestamp() {
		return null;
	}

}
