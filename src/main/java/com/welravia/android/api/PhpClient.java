/*
 * execute runs one request on the calling thread, so it belongs on a background thread such as an
 * AbsCommonTask's. It runs check() first, so a rule failure sends nothing; it then POSTs the form,
 * rejects non-2xx statuses and parses the body into the request's response class. The connection
 * is disconnected on every path, including exceptions.
 */
package com.welravia.android.api;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 接口客户端：把请求的文本参数以表单(UTF-8) POST 到 serverUrl + 方法名，
 * 再把返回的 JSON 转成请求的响应类
 */
public class PhpClient {

	/**
	 * A single mapper is shared by all clients; it is configured once here and then only read.
	 * Unknown JSON fields are ignored rather than failing the parse.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private String serverUrl;

	public PhpClient(String serverUrl, String appKey, String appSecret, Context context) {
		this.serverUrl = serverUrl;
	}

	public <T extends FFCSResponse> T execute(FFCSRequest<T> request)
			throws ApiRuleException, IOException {
		request.check();

		byte[] body = buildForm(request.getTextParams()).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl
				+ request.getApiMethodName()).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it is sent as Content-Length without
			// buffering.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// For example, a 404 becomes an IOException with the text "HTTP 404 from " followed by
			// the method name, and nothing is parsed.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " from "
						+ request.getApiMethodName());
			}
			InputStream in = conn.getInputStream();
			try {
				// 解析失败时 Jackson 抛出的异常也是 IOException
				return MAPPER.readValue(in, request.getResponseClass());
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * A null map gives an empty body, and entries whose key or value is null are dropped; for
	 * example, {a: "x y", b: null} encodes to a=x+y.
	 */
	private static String buildForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

}
