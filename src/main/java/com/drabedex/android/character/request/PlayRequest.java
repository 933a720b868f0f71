/*
 * Request that records one play: the API client takes the method path and the response type from
 * here and sends the five text parameters set through the setters.
 */
package com.drabedex.android.character.request;

import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.FFCSRequest;
import com.welravia.android.api.internal.util.FFCSHashMap;
import com.drabedex.android.character.response.PlayResponse;

import java.util.Map;

/**
 * 记录播放情况请求
 */
public class PlayRequest implements FFCSRequest<PlayResponse> {
	private String songId;
	private String imsi;
	private String imei;
	private String phoneNum;
	// 产品名称
	private String proName;

	/**
	 * Accepts any field values, including fields that were never set.
	 */
	@Override
	public void check() throws ApiRuleException {
	}

	@Override
	public Class<PlayResponse> getResponseClass() {
		return PlayResponse.class;
	}

	@Override
	public String getApiMethodName() {
		return "app/9/play.php";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Each call builds a fresh map holding all five keys; fields that were never set are put
		// as null.
		FFCSHashMap playMap = new FFCSHashMap();
		playMap.put("songId", songId);
		playMap.put("imsi", imsi);
		playMap.put("imei", imei);
		playMap.put("phoneNum", phoneNum);
		playMap.put("proName", proName);
		return playMap;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	/**
	 * No timestamp is kept: setTimestamp discards its argument, and this method always returns
	 * null.
	 */
	@Override
	public Long getTimestamp() {
		return null;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

}
