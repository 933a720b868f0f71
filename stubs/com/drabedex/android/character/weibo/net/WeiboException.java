// Stand-in for the Sina weibo share SDK's WeiboException (com.drabedex.android.character.weibo.net):
// the server refused a request.
package com.drabedex.android.character.weibo.net;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
