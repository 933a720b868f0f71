/*
 * Plays a downloaded song's video from local storage, toggles the song as a favorite in the Dao,
 * and shows a sleep countdown that SleepServer broadcasts. onCreate reads the SongEntity and the
 * favorite flag from the intent, wires up the views, registers the countdown receiver, starts the
 * service and then sends a play record. A file that fails to play is deleted and announced by
 * broadcast, and the page closes.
 */
package com.drabedex.android.character;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.service.SleepServer;
import com.drabedex.android.character.task.AsyncUpdate;
import com.drabedex.android.character.task.AsyncUpdateType;
import com.drabedex.android.character.task.PlayRecordTask;
import com.drabedex.android.character.util.Contast;
import com.drabedex.android.character.util.Tools;

/**
 * 视频播放页面：播放已下载的歌曲，收藏，睡眠倒计时
 */
public class VideoPlayer extends AbsCommonActivity implements AsyncUpdate,
		View.OnClickListener {

	private VideoView video_player_vv;
	private ImageButton video_back, fav_btn, sleeplight_btn;
	// 剩余时间及其单位
	private TextView distanct_tv, sleep_unit_tv;

	/**
	 * Every view setup and callback reads this, so the starting intent must carry a SongEntity
	 * under "SONG_ENTITY_KEY".
	 */
	private SongEntity song;
	// 是否从收藏页打开
	private boolean isFav = false;

	private SleepReceiver sleepReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		MyApplication.getInstance().addActivity(this);

		song = (SongEntity) getIntent().getSerializableExtra("SONG_ENTITY_KEY");
		isFav = getIntent().getBooleanExtra("ISFAV_KEY", false);

		findViews();
		setViews();
		setListeners();

		// 接收睡眠倒计时广播
		sleepReceiver = new SleepReceiver();
		// Registered before the service is started so its broadcasts reach this page from the
		// first one; onDestroy unregisters it.
		registerReceiver(sleepReceiver, new IntentFilter(SleepServer.filter));
		// 已设置睡眠时间则开始倒计时，已在计时则接着计
		startSleepServer(false);

		playRecordTask();
	}

	@Override
	protected void findViews() {
		video_player_vv = (VideoView) findViewById(R.id.video_player_vv);
		video_back = (ImageButton) findViewById(R.id.video_back);
		fav_btn = (ImageButton) findViewById(R.id.fav_btn);
		sleeplight_btn = (ImageButton) findViewById(R.id.sleeplight_btn);
		distanct_tv = (TextView) findViewById(R.id.distanct_tv);
		sleep_unit_tv = (TextView) findViewById(R.id.sleep_unit_tv);
	}

	@Override
	protected void setViews() {
		// 收藏状态
		Dao dao = new Dao(this);
		// When the page is opened from favorites, the short-circuit skips the database lookup;
		// otherwise the icon follows whether the Dao holds the song id.
		setFavImage(isFav || dao.isHasSong(String.valueOf(song.getSongId())));

		// 播放存储卡上的文件
		video_player_vv.setVideoPath(Contast.FOLDER_FILE
				+ Tools.fileName(song.getMp4UrlSmall()));
		video_player_vv.start();
	}

	@Override
	protected void setListeners() {
		video_back.setOnClickListener(this);
		fav_btn.setOnClickListener(this);
		sleeplight_btn.setOnClickListener(this);
		// 文件无法播放：删除它，通知书架重新下载，关闭播放页
		video_player_vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The path is built the same way as in setViews, so the file deleted here is the
				// one that failed to play.
				Tools.delFile(Contast.FOLDER_FILE + Tools.fileName(song.getMp4UrlSmall()));
				// Receivers of this action get the song id under "SONGID_KEY".
				Intent intent = new Intent("android.intent.action.delfile");
				intent.putExtra("SONGID_KEY", song.getSongId());
				sendBroadcast(intent);
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// an OnCompletionListener.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(video_back)) {
			finish();
		} else if (v.equals(fav_btn)) {
			// 已收藏则取消，否则加入收藏
			Dao dao = new Dao(this);
			String songId = String.valueOf(song.getSongId());
			// The toggle asks the database every time instead of using isFav, so repeated taps
			// keep alternating correctly.
			if (dao.isHasSong(songId)) {
				dao.deleteFav(songId);
				setFavImage(false);
			} else {
				dao.saveFavSong(song);
				setFavImage(true);
			}
		} else if (v.equals(sleeplight_btn)) {
			SpinnerDialog spinnerDialog = new SpinnerDialog(this);
			// 关闭设置框后按新的睡眠时间重新计时
			spinnerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Restarts the countdown from the newly chosen time; if that time is zero or
					// less, nothing is stopped or started.
					startSleepServer(true);
				}
			});
			spinnerDialog.show();
		}
	}

	private void setFavImage(boolean fav) {
		if (fav) {
			fav_btn.setImageResource(R.drawable.collight);
		} else {
			fav_btn.setImageResource(R.drawable.colnormal);
		}
	}

	/**
	 * 有睡眠时间时启动倒计时服务，已在计时则接着计；restart时先停后启，按新的睡眠时间从头计时
	 */
	private void startSleepServer(boolean restart) {
		// stopService ends a running instance first, so the following startService creates a new
		// one that begins again from the current setting.
		if (Tools.distanctSleep(this) > 0) {
			Intent intent = new Intent(this, SleepServer.class);
			if (restart) {
				stopService(intent);
			}
			startService(intent);
		}
	}

	/**
	 * 记录播放情况
	 */
	private void playRecordTask() {
		String imsi = null;
		String imei = null;
		String phoneNumber = null;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Each identifier is read in its own try block, so a missing permission for one still
			// lets the others be sent; values that cannot be read are passed as null.
			try {
				imsi = tm.getSubscriberId();
			} catch (SecurityException e) {
				imsi = null;
			}
			try {
				imei = tm.getDeviceId();
			} catch (SecurityException e) {
				imei = null;
			}
			try {
				phoneNumber = tm.getLine1Number();
			} catch (SecurityException e) {
				phoneNumber = null;
			}
		}
		// The execute arguments go in this order: song id, IMSI, IMEI, phone number.
		new PlayRecordTask(this, this, AsyncUpdateType.PLAY_RECORD_TASK).execute(
				String.valueOf(song.getSongId()), imsi, imei, phoneNumber);
	}

	@Override
	public void updateViews(int asyncUpdateType, int result) {
		// 播放记录无需更新界面
	}

	/**
	 * 显示剩余睡眠时间：分钟，最后一分钟显示秒
	 */
	private class SleepReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b == null) {
				return;
			}
			// If both keys are present the minute value is shown; a broadcast with neither key
			// changes nothing.
			if (b.containsKey("UPDATE_SLEEP_KEY")) {
				distanct_tv.setText(String.valueOf(b.getInt("UPDATE_SLEEP_KEY")));
				sleep_unit_tv.setText("分钟");
			} else if (b.containsKey("UPDATE_SS_KEY")) {
				distanct_tv.setText(String.valueOf(b.getInt("UPDATE_SS_KEY")));
				sleep_unit_tv.setText("秒");
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so no receiver stays registered after the page
		// is gone.
		unregisterReceiver(sleepReceiver);
		super.onDestroy();
	}

}
