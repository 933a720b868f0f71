// Stand-in for the Tencent weibo SDK's status API (com.drabedex.android.character.tencent):
// add posts a status to http://open.t.qq.com/api/t/add by plain HttpURLConnection (the JVM proxy
// settings route it), with the token only, unsigned.
package com.drabedex.android.character.tencent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TencentWeibo {
	private static final String ADD_URL = "http://open.t.qq.com/api/t/add";

	/**
	 * 发表一条微博. Synchronous.
	 * 
	 * @return the answer body, or null when the request fails or the answer is not 2xx
	 */
	public String add(String token, String tokenSecret, String format, String content,
			String clientip) {
		HttpURLConnection conn = null;
		try {
			String form = "format=" + URLEncoder.encode(format, "UTF-8")
					+ "&content=" + URLEncoder.encode(content, "UTF-8")
					+ "&clientip=" + URLEncoder.encode(clientip, "UTF-8")
					+ "&oauth_token=" + URLEncoder.encode(token, "UTF-8");
			byte[] data = form.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(ADD_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new java.io.IOException("HTTP " + code + " from " + ADD_URL);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
