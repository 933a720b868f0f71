/*
 * Checks connectivity through the active network reported by ConnectivityManager; both checks
 * return false when there is no such service or no active network.
 */
package com.drabedex.android.character.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态.
 */
public class NetworkHttpManager {

	/**
	 * 是否有可用的网络.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		// A network that is reported but not yet connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为已连接的WiFi.
	 */
	public static boolean isWiFiActive(Context context) {
		NetworkInfo info = activeInfo(context);
		// Only the active network is checked, so this is true only when WiFi is both the active
		// network and connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
