/*
 * Request for the hyy.agendaInfos.get API method, carrying a conference id and an agenda date that
 * go out as text parameters. Replies are mapped to DemoResponse. check rejects the request when
 * either field is empty. The timestamp accessors keep no value.
 */
package com.welravia.android.api.request;

import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.FFCSRequest;
import com.welravia.android.api.internal.util.FFCSHashMap;
import com.welravia.android.api.internal.util.RequestCheckUtils;
import com.welravia.android.api.response.DemoResponse;

import java.util.Map;

public class DemoRequest implements FFCSRequest<DemoResponse> {

	private static final long serialVersionUID = 4487928235787954769L;
	private Long conferenceId;
	private String agendDate;

	@Override
	public void check() throws ApiRuleException {
		// Throws ApiRuleException for the first empty field, and conferenceId is checked before
		// agendDate.
		RequestCheckUtils.checkNotEmpty(conferenceId, "conferenceId");
		RequestCheckUtils.checkNotEmpty(agendDate, "agendDate");
		
	}

	@Override
	public String getApiMethodName() {
		return "hyy.agendaInfos.get";
	}

	@Override
	public Class<DemoResponse> getResponseClass() {
		return DemoResponse.class;
	}

	@Override
	public Map<String, String> getTextParams() {
		FFCSHashMap txtParams = new FFCSHashMap();
		txtParams.put("conferenceId", conferenceId);
		txtParams.put("agendDate", agendDate);
		return txtParams;
	}

	@Override
	public Long getTimestamp() {
		// Always null, since setTimestamp discards its argument.
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}

	public Long getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(Long conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getAgendDate() {
		return agendDate;
	}

	public void setAgendDate(String agendDate) {
		this.agendDate = agendDate;
	}

}
