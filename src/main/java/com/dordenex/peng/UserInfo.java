package com.dordenex.peng;

import java.io.Serializable;

/**
 * 授权后的微博用户信息, handed to AuthorizeActivity as the "userinfo" extra.
 */
public class UserInfo implements Serializable {
	private String weiboId;// sina_weibo, tencent_weibo, sohu_weibo or netease_weibo
	private String token;
	private String tokenSecret;

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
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
