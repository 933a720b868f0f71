/*
 * Shared precondition for request checks. A null value fails, and so does a String that is empty
 * after trim, such as " ". Values like 0 or an empty list pass, because only Strings are
 * inspected.
 */
package com.welravia.android.api.internal.util;

import com.welravia.android.api.ApiRuleException;

/**
 * 请求参数检查
 */
public class RequestCheckUtils {

	/**
	 * 值为 null 或空白字符串时抛出 ApiRuleException
	 */
	public static void checkNotEmpty(Object value, String fieldName)
			throws ApiRuleException {
		if (value == null) {
			throw new ApiRuleException("client-error:Missing required arguments:" + fieldName);
		}
		if (value instanceof String && ((String) value).trim().length() == 0) {
			throw new ApiRuleException("client-error:Missing required arguments:" + fieldName);
		}
	}

}
