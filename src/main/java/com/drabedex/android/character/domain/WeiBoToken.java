/*
 * Holds one weibo's saved authorization: type id, display name, access token and token secret, as
 * plain fields with getters and setters.
 */
package com.drabedex.android.character.domain;

/**
 * 微博授权信息, one row of WEIBO_ACCOUNT.
 */
public class WeiBoToken extends ObjectEntity {
	/**
	 * These are the same ids that ShareView maps to "sina_weibo" and "tencent_weibo".
	 */
	private int weiboId;// 微博类型id, 1 新浪 2 腾讯
	private String weiboName;// 微博名称
	private String token;
	private String tokenSecret;

	public int getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(int weiboId) {
		this.weiboId = weiboId;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

}
