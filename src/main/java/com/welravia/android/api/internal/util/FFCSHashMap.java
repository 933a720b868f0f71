package com.welravia.android.api.internal.util;

import java.util.HashMap;

/**
 * 文本参数表，put 可直接放入任意对象
 */
public class FFCSHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 非 null 的值按 String.valueOf 存入，null 值忽略
	 */
	public String put(String key, Object value) {
		if (value == null) {
			return null;
		}
		return put(key, String.valueOf(value));
	}

}
