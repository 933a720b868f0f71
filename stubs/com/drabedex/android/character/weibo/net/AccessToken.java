// Stand-in for the Sina weibo share SDK's AccessToken (com.drabedex.android.character.weibo.net):
// the signed-in user's token and secret.
package com.drabedex.android.character.weibo.net;

public class AccessToken {
	private String token;
	private String secret;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
