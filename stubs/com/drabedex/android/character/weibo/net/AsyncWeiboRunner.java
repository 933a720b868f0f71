// Stand-in for the Sina weibo share SDK's AsyncWeiboRunner (com.drabedex.android.character.weibo.net):
// sends a request on a background thread by plain HttpURLConnection (the JVM proxy settings
// route it) and reports the answer to the listener on the main thread.
package com.drabedex.android.character.weibo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Each request runs on its own thread, but the listener is always called through the main looper,
 * so under Robolectric the answer arrives only when the main looper is idled, for example by
 * AppDriver.step.
 */
public class AsyncWeiboRunner {
	private Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	/**
	 * Sends params form-encoded (UTF-8), plus the access token as "access_token": in the body for
	 * POST, in the query otherwise. A 2xx answer goes to onComplete with its body, other codes to
	 * onError.
	 */
	public void request(Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					final String body = send(url, params, httpMethod);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(body);
						}
					});
				} catch (final WeiboException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(e);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onIOException(e);
						}
					});
				}
			}
		}.start();
	}

	private String send(String url, WeiboParameters params, String httpMethod)
			throws IOException, WeiboException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; params != null && i < params.size(); i++) {
			appendParam(form, params.getKey(i), params.getValue(i));
		}
		AccessToken token = weibo.getAccessToken();
		if (token != null) {
			// The token is appended after the caller's params; if no AccessToken was set on the
			// Weibo singleton, no access_token is sent.
			appendParam(form, "access_token", token.getToken());
		}
		boolean post = "POST".equalsIgnoreCase(httpMethod);
		if (!post && form.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(post ? "POST" : httpMethod.toUpperCase());
			if (post) {
				byte[] data = form.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				return read(conn.getInputStream());
			}
			InputStream err = conn.getErrorStream();
			String answer = err == null ? "" : read(err);
			throw new WeiboException("HTTP " + code + ": " + answer);
		} finally {
			conn.disconnect();
		}
	}

	private static void appendParam(StringBuilder form, String key, String value)
			throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
