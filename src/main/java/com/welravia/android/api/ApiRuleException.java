/*
 * Checked exception raised by a request's check() before PhpClient sends anything.
 */
package com.welravia.android.api;

/**
 * 请求参数不合规则
 */
public class ApiRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiRuleException(String message) {
		super(message);
	}

}
