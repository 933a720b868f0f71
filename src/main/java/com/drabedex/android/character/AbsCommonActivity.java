/*
 * Base activity that hides the title bar, stores the screen size in static fields and holds a full
 * wake lock. The lock is acquired in onResume and released in onPause, so the screen stays on only
 * while the activity is in front. Subclasses override the empty findViews, setViews and
 * setListeners hooks.
 */
package com.drabedex.android.character;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.baidu.mobstat.StatService;

public class AbsCommonActivity extends Activity {

	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;

	Context mContext = null;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before any setContentView, so subclasses call
		// super.onCreate first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");

		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		mContext = this;
	}

	/**
	 * 寻找控件
	 */
	protected void findViews() {
	}

	/**
	 * 设置组件属性
	 */
	protected void setViews() {
	}

	/**
	 * 控件事件
	 */
	protected void setListeners() {
	}

	@Override
	protected void onPause() {
		super.onPause();

		this.wakeLock.release();

		StatService.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.wakeLock.acquire();

		StatService.onResume(mContext);
	}

}
