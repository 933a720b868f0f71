/*
 * One backend call as PhpClient runs it: a method name appended to the server URL, form
 * parameters, a check run before sending, and the class Jackson parses the reply into.
 */
package com.welravia.android.api;

import java.util.Map;

/**
 * 接口请求，T 为对应的响应类
 */
public interface FFCSRequest<T extends FFCSResponse> {

	/**
	 * 接口方法名，拼在服务器地址之后
	 */
	public String getApiMethodName();

	/**
	 * 文本参数，可为 null
	 */
	public Map<String, String> getTextParams();

	/**
	 * 响应类
	 */
	public Class<T> getResponseClass();

	/**
	 * 发送前的参数检查
	 */
	public void check() throws ApiRuleException;

	public void setTimestamp(Long timestamp);

	public Long getTimestamp();

}
