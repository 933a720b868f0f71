// Stand-in for the Sina weibo share SDK's Weibo (com.drabedex.android.character.weibo.net):
// holds the access token that AsyncWeiboRunner sends with each request.
package com.drabedex.android.character.weibo.net;

public class Weibo {
	/** Placeholder app key, sent as "source". */
	public static final String APP_KEY = "YOUR_SINA_APP_KEY";
	public static String SERVER = "http://api.t.sina.com.cn/";

	private static Weibo instance;

	private AccessToken accessToken;

	private Weibo() {
	}

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
