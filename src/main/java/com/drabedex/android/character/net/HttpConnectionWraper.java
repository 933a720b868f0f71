/*
 * Opens a new java.net.URL connection for the stored URL on each getConnection() call; a malformed
 * URL throws MalformedURLException, which is an IOException.
 */
package com.drabedex.android.character.net;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 打开url的连接.
 */
public class HttpConnectionWraper {

	private String url;

	public HttpConnectionWraper(Context context, String url) {
		this.url = url;
	}

	public URLConnection getConnection() throws IOException {
		return new URL(url).openConnection();
	}
}
