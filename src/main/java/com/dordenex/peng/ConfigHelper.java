package com.dordenex.peng;

/**
 * 各微博当前授权用户, null until that weibo is signed in.
 */
public class ConfigHelper {
	public static UserInfo USERINFO_SINA;
	public static UserInfo USERINFO_TENCENT;
	public static UserInfo USERINFO_SOHU;
	public static UserInfo USERINFO_NETEASE;
}
