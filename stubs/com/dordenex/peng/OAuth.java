// Stand-in for the weibo OAuth sign-in (com.dordenex.peng.OAuth), which opened the weibo's
// sign-in pages and called the app back with the signed-in user. Here no page is opened and
// nothing goes over the network: requestAccessToken sends the callback broadcast at once, and
// its receiver hands the activity a UserInfo with a token and secret made up here, through
// onNewIntent as the real callback did.
package com.dordenex.peng;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

public class OAuth {
	/** The callback broadcast's action. */
	private static final String ACTION_CALLBACK = "com.dordenex.peng.OAuth.CALLBACK";

	/** Registered by requestAccessToken; AuthorizeActivity unregisters it in onDestroy. */
	public static BroadcastReceiver reciver;

	private String weiboId;

	public OAuth(String weiboId, String consumerKey, String consumerSecret) {
		this.weiboId = weiboId;
	}

	/**
	 * Signs in at once: the urls are not visited. The callback broadcast reaches reciver, which
	 * starts the activity's own class again with the "userinfo" extra.
	 */
	public void requestAccessToken(final Activity activity, String callbackUrl,
			String requestTokenUrl, String accessTokenUrl, String authorizeUrl) {
		reciver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UserInfo userInfo = new UserInfo();
				userInfo.setWeiboId(intent.getStringExtra("weiboId"));
				userInfo.setToken(intent.getStringExtra("token"));
				userInfo.setTokenSecret(intent.getStringExtra("tokenSecret"));
				Intent back = new Intent(activity, activity.getClass());
				back.putExtra("userinfo", userInfo);
				back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(back);
			}
		};
		activity.registerReceiver(reciver, new IntentFilter(ACTION_CALLBACK));

		Intent callback = new Intent(ACTION_CALLBACK);
		callback.setPackage(activity.getPackageName());
		callback.putExtra("weiboId", weiboId);
		callback.putExtra("token", "token-" + UUID.randomUUID());
		callback.putExtra("tokenSecret", "secret-" + UUID.randomUUID());
		activity.sendBroadcast(callback);
	}
}
