/*
 * Base for every reply type; Jackson sets returnCode from the JSON field of the same name.
 */
package com.welravia.android.api;

/**
 * 接口响应基类
 */
public class FFCSResponse {
	// 返回码，"1" 为成功
	private String returnCode;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

}
