/*
 * Starts an OAuth sign-in for one of four microblog services, chosen by the "thrid_weibo" extra,
 * and later gets the result as a UserInfo in an intent delivered to onNewIntent. For Sina and
 * Tencent the token pair is saved through WeiBoDB and a share post is sent. For Sohu and NetEase
 * the user info is only stored in ConfigHelper. A "CloseAuthorizefilter" broadcast finishes the
 * activity at any point, and the activity itself listens for the result of the Sina post.
 */
package com.dordenex.peng;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.drabedex.android.character.MyApplication;
import com.drabedex.android.character.R;
import com.drabedex.android.character.dao.WeiBoDB;
import com.drabedex.android.character.domain.WeiBoToken;
import com.drabedex.android.character.tencent.TencentWeibo;
import com.drabedex.android.character.weibo.net.AccessToken;
import com.drabedex.android.character.weibo.net.AsyncWeiboRunner;
import com.drabedex.android.character.weibo.net.Weibo;
import com.drabedex.android.character.weibo.net.WeiboException;
import com.drabedex.android.character.weibo.net.WeiboParameters;

import java.io.IOException;

public class AuthorizeActivity extends Activity implements AsyncWeiboRunner.RequestListener {
	/**
	 * Static, so the OAuth object created for the chosen service can be reached outside this
	 * instance; each recognized choice replaces it.
	 */
	public static OAuth oauth;
	/**
	 * Every provider gets this callback URL, so the result of the sign-in comes back to this
	 * activity through onNewIntent.
	 */
	public static final String CALLBACKURL = "app:AuthorizeActivity";
	// 关闭广播的接收器, 收到广播后已自行注销时为null
	private CloseBroadcastReciver closeReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(AuthorizeActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("CloseAuthorizefilter");
		closeReciver = new CloseBroadcastReciver();
		// Registered before the sign-in starts, so a close broadcast can end the activity at any
		// stage; onDestroy unregisters it unless onReceive has already done so.
		registerReceiver(closeReciver, filter);
		Intent i = getIntent();
		String thirdWeibo = i.getStringExtra("thrid_weibo");
		// If the extra is missing or is not one of the four names, no request starts and oauth
		// keeps its previous value.
		if (thirdWeibo != null) {
			if (thirdWeibo.equals("sina_weibo")) {
				oauth = new OAuth("sina_weibo",
						"YOUR_SINA_CONSUMER_KEY",
						"YOUR_SINA_CONSUMER_SECRET");
				// Each branch passes the request-token, access-token and authorize URLs in that
				// order.
				oauth.requestAccessToken(this, CALLBACKURL,
						"http://api.t.sina.com.cn/oauth/request_token",
						"http://api.t.sina.com.cn/oauth/access_token",
						"http://api.t.sina.com.cn/oauth/authorize?display=mobile");
			} else if (thirdWeibo.equals("tencent_weibo")) {
				oauth = new OAuth("tencent_weibo",
						"YOUR_TENCENT_CONSUMER_KEY",
						"YOUR_TENCENT_CONSUMER_SECRET");

				oauth.requestAccessToken(this, CALLBACKURL,
						"https://open.t.qq.com/cgi-bin/request_token",
						"https://open.t.qq.com/cgi-bin/access_token",
						"https://open.t.qq.com/cgi-bin/authorize");
			} else if (thirdWeibo.equals("sohu_weibo")) {
				oauth = new OAuth("sohu_weibo",
						"consumerkey for sohu",
						"consumersecret for sohu");
				oauth.requestAccessToken(this, CALLBACKURL,
						"http://api.t.sohu.com/oauth/request_token",
						"http://api.t.sohu.com/oauth/access_token",
						"http://api.t.sohu.com/oauth/authorize");
			} else if (thirdWeibo.equals("netease_weibo")) {
				oauth = new OAuth("netease_weibo",
						"consumerkey for netease",
						"consumersecret for netease");
				oauth.requestAccessToken(this, CALLBACKURL,
						"http://api.t.163.com/oauth/request_token",
						"http://api.t.163.com/oauth/access_token",
						"http://api.t.163.com/oauth/authorize?client_type=mobile");
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent that carries a "userinfo" extra ends the flow; any other new intent
		// leaves the activity open.
		UserInfo userinfo = (UserInfo) intent.getSerializableExtra("userinfo");
		if (userinfo != null) {
			WeiBoToken weibotoken;
			WeiBoDB db = new WeiBoDB(this);
			if (userinfo.getWeiboId().equals("sina_weibo")) {
				ConfigHelper.USERINFO_SINA = userinfo;
				weibotoken = new WeiBoToken();
				// Sina tokens are stored under id 1 and Tencent tokens under id 2.
				weibotoken.setWeiboId(1);
				weibotoken.setWeiboName("新浪微博");
				weibotoken.setToken(userinfo.getToken());
				weibotoken.setTokenSecret(userinfo.getTokenSecret());
				db.saveWeiboToken(weibotoken);
				// The token is set on the shared Weibo instance before AsyncWeiboRunner posts the
				// status, and the result comes back to onComplete, onError or onIOException here.
				AccessToken accessToken = new AccessToken(
						weibotoken.getToken(), weibotoken.getTokenSecret());
				Weibo weibo = Weibo.getInstance();
				weibo.setAccessToken(accessToken);
				WeiboParameters bundle = new WeiboParameters();
				bundle.add("source", Weibo.APP_KEY);
				bundle.add("status", getString(R.string.share_tencent_content));
				String url = Weibo.SERVER + "statuses/update.json";
				AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
				weiboRunner.request(this, url, bundle, "POST", this);
				// This toast appears as soon as the post is queued, before any reply arrives.
				Toast.makeText(this, "已绑定该微博", Toast.LENGTH_LONG).show();
			} else if (userinfo.getWeiboId().equals("sohu_weibo")) {
				ConfigHelper.USERINFO_SOHU = userinfo;
			} else if (userinfo.getWeiboId().equals("tencent_weibo")) {
				ConfigHelper.USERINFO_TENCENT = userinfo;
				weibotoken = new WeiBoToken();
				weibotoken.setWeiboId(2);
				weibotoken.setWeiboName("腾讯微博");
				weibotoken.setToken(userinfo.getToken());
				weibotoken.setTokenSecret(userinfo.getTokenSecret());
				db.saveWeiboToken(weibotoken);
				TencentWeibo wei = new TencentWeibo();
				// Tencent posts through TencentWeibo.add with the token pair, the "json" format,
				// the share text and the address 127.0.0.1.
				wei.add(weibotoken.getToken(), weibotoken.getTokenSecret(),
						"json", getString(R.string.share_tencent_content),
						"127.0.0.1");
				Toast.makeText(this, "已绑定该微博,分享成功", Toast.LENGTH_LONG).show();
			} else if (userinfo.getWeiboId().equals("netease_weibo")) {
				ConfigHelper.USERINFO_NETEASE = userinfo;
			}
			if (db != null) {
				db.close();
			}
			// Runs for any userinfo, including an unrecognized id, after the database has been
			// closed.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the static receiver held by OAuth, then the close receiver if it is still
		// registered.
		unregisterReceiver(OAuth.reciver);
		if (closeReciver != null) {
			unregisterReceiver(closeReciver);
		}
	}

	@Override
	public void onComplete(String response) {

		Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
	}

	/**
	 * A failed Sina post shows nothing to the user.
	 */
	@Override
	public void onIOException(IOException e) {
	}

	@Override
	public void onError(WeiboException e) {
	}

	// Closes this activity when the close broadcast arrives.
	private class CloseBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CloseAuthorizefilter")) {
				// Unregistering here and clearing the field stops onDestroy from unregistering the
				// same receiver a second time.
				unregisterReceiver(this);
				closeReciver = null;
				finish();
			}
		}
	}
}
