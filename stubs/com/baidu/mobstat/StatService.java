// Stand-in for the Baidu Mobstat analytics SDK (com.baidu.mobstat.StatService):
// the page start/end calls record and send nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
