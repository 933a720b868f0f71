/*
 * Shows a song list as paged views and lets top buttons switch the content area between song
 * pages, favourites and a share panel. onCreate first checks for a storage card; without one it
 * shows a toast and exits the app 3 seconds later. With a card it registers a receiver for unmount
 * and disconnect, binds views and listeners, then starts GetSongTask. The task's result arrives in
 * updateViews, which fills the shared MyApplication list chosen by whitch_load_statu and caches
 * the built page in songMap. Back must be pressed twice within 2 seconds to exit.
 */
package com.drabedex.android.character;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabedex.android.character.control.MyGridView;
import com.drabedex.android.character.control.MyPageView;
import com.drabedex.android.character.control.ShareView;
import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.domain.WeiboEntity;
import com.drabedex.android.character.net.NetworkHttpManager;
import com.drabedex.android.character.task.AsyncUpdate;
import com.drabedex.android.character.task.AsyncUpdateType;
import com.drabedex.android.character.task.GetSongTask;
import com.drabedex.android.character.util.Contast;
import com.drabedex.android.character.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainTest extends AbsCommonActivity implements AsyncUpdate,
		View.OnClickListener {
	private ImageView iv_logo, share_iv, fav_iv, set_iv, help_iv;
	private MyGridView mGrid;
	private List<SongEntity> list = new ArrayList<SongEntity>();
	private int width, height = 0;
	/**
	 * Caches the built page view per load status, so onClick can show it again without reloading.
	 */
	private Map<Integer, MyPageView> songMap = new HashMap<Integer, MyPageView>();
	/**
	 * Values 1, 2 and 3 pick MyApplication's zeroToTwoList, threeTofourList or fiveToSixList. The
	 * same value is the songMap key and, as a string, the Dao key.
	 */
	private int whitch_load_statu = 1;
	LinearLayout main_tab_top, main_page_layout;
	private ShareView shareView;
	// SD卡拔出监听
	private MyReceiver myReceiver;
	private Handler handler = new Handler();
	/**
	 * Posted by noSDCardClose with a delay, so the toast can show before the app exits.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MyApplication.getInstance().exit();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintest);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		MyApplication.getInstance().addActivity(this);
		// The early return skips registering the receiver, which is why onDestroy checks
		// myReceiver for null.
		if (!Tools.checkSDCardExist()) {
			noSDCardClose();
			return;
		} else {
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
			// Media broadcasts carry a file: URI, so without this scheme the filter would not
			// match them.
			intentFilter.addDataScheme("file");
			myReceiver = new MyReceiver();
			registerReceiver(myReceiver, intentFilter);

		}
		findViews();
		setViews();
		setListeners();

		// Started last because its callback, updateViews, uses main_tab_top and main_page_layout,
		// which findViews binds.
		getSongTask();
	}

	@Override
	protected void findViews() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		share_iv = (ImageView) findViewById(R.id.share_iv);
		fav_iv = (ImageView) findViewById(R.id.fav_iv);
		set_iv = (ImageView) findViewById(R.id.set_iv);
		help_iv = (ImageView) findViewById(R.id.help_iv);
		main_tab_top = (LinearLayout) findViewById(R.id.main_tab_top);
		main_page_layout = (LinearLayout) findViewById(R.id.main_page_layout);
	}

	@Override
	protected void setListeners() {
		iv_logo.setOnClickListener(this);
		share_iv.setOnClickListener(this);
		fav_iv.setOnClickListener(this);
		set_iv.setOnClickListener(this);
		help_iv.setOnClickListener(this);
	}

	@Override
	protected void setViews() {

	}

	private void getSongTask() {
		// The activity is passed both as Context and as the AsyncUpdate callback. The type
		// constant is what routes the result to the GET_SONG_LIST_TASK case.
		GetSongTask getSongTask = new GetSongTask(this, this, AsyncUpdateType.GET_SONG_LIST_TASK);
		getSongTask.setShowProgressDialog(true);
		getSongTask.execute();

	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions lead to noSDCardClose, which checks the card again, so a broadcast
			// arriving while a card is present does nothing.
			if (action.equals(Intent.ACTION_UMS_DISCONNECTED)) {
				noSDCardClose();
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				noSDCardClose();
			}
		}

	}

	private void noSDCardClose() {
		if (!Tools.checkSDCardExist()) {
			Toast.makeText(this, "请插入存储卡/关闭数据存储 功能后，再打开本软件",
					Toast.LENGTH_LONG).show();
			// 3000l is a long literal; the app exits 3 seconds after the toast.
			handler.postDelayed(runnable, 3000l);
		}
	}

	private void songSort(List<SongEntity> songList) {
		try {
			// Orders songs by ascending song id. For example, ids 5, 2, 9 sort to 2, 5, 9. Any
			// exception from the sort is caught and printed.
			Comparator<SongEntity> sortCom = new Comparator<SongEntity>() {
				public int compare(SongEntity str1, SongEntity str2) {
					int flag = 0;
					if (str1.getSongId() < str2.getSongId()) {
						flag = -1;
					} else if (str1.getSongId() == str2.getSongId()) {
						flag = 0;
					} else if (str1.getSongId() > str2.getSongId()) {
						flag = 1;
					}
					return flag;
				}
			};
			Collections.sort(songList, sortCom);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateViews(int asyncUpdateType, int result) {
		switch (asyncUpdateType) {
		case AsyncUpdateType.GET_SONG_LIST_TASK:
			// Cleared first so repeated loads do not pile up entries.
			list.clear();
			if (result == AsyncUpdate.SUCCESS) {
				// On success the task filled Contast.songList.
				list.addAll(Contast.songList);
				// Copies the result into the shared list for the current load status and sorts
				// that list separately from list.
				if (whitch_load_statu == 1) {
					MyApplication.zeroToTwoList.clear();
					MyApplication.zeroToTwoList.addAll(list);
					songSort(MyApplication.zeroToTwoList);
				} else if (whitch_load_statu == 2) {
					MyApplication.threeTofourList.clear();
					MyApplication.threeTofourList.addAll(list);
					songSort(MyApplication.threeTofourList);
				} else if (whitch_load_statu == 3) {
					MyApplication.fiveToSixList.clear();
					MyApplication.fiveToSixList.addAll(list);
					songSort(MyApplication.fiveToSixList);
				}
				// Only a non-empty download is sorted and saved locally, under the status string,
				// for example "1". An empty result skips the save.
				if (list != null && !list.isEmpty()) {
					songSort(list);
					Dao dao = new Dao(this);
					dao.saveLocalSong(list, String.valueOf(whitch_load_statu));

				}
			} else {
				// 加载本地歌曲
				Dao dao = new Dao(this);
				// On failure, the list saved for this status is loaded from the local database in
				// place of downloaded data.
				list = dao.queryAllSong(String.valueOf(whitch_load_statu));

				if (list != null && !list.isEmpty()) {
					songSort(list);

				}
				if (whitch_load_statu == 1) {
					MyApplication.zeroToTwoList.clear();
					MyApplication.zeroToTwoList.addAll(list);
					songSort(MyApplication.zeroToTwoList);
				} else if (whitch_load_statu == 2) {
					MyApplication.threeTofourList.clear();
					MyApplication.threeTofourList.addAll(list);
					songSort(MyApplication.threeTofourList);
				} else if (whitch_load_statu == 3) {
					MyApplication.fiveToSixList.clear();
					MyApplication.fiveToSixList.addAll(list);
					songSort(MyApplication.fiveToSixList);
				}
				// The app exits only when there are no local songs and no network. In that case
				// the dialog's only button closes the app.
				if ((list == null || list.isEmpty())
						&& !NetworkHttpManager.isNetworkAvailable(this)) {
					new AlertDialog.Builder(this).setTitle("没有网络")
							.setMessage(R.string.no_net_song_tip)
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MyApplication.getInstance().exit();
								}
							}).show();

				}

			}
			// Whether the data came from the download or the database, a new page is built, cached
			// under the current status, and shown in place of the current content.
			MyPageView myPageView = new MyPageView(this, list,
					main_tab_top.getWidth(), main_tab_top.getHeight(), false,
					this);
			songMap.put(whitch_load_statu, myPageView);

			if (main_page_layout != null) {
				main_page_layout.removeAllViews();
				main_page_layout.addView(myPageView);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_logo)) {
			whitch_load_statu = 1;
			// The cached page is reused only when songMap holds it and the shared list has data.
			// If the shared list has data but no page is cached, list is only refilled from it and
			// the view stays as it is. With no data, the task runs again.
			if (songMap != null && !songMap.isEmpty()
					&& songMap.containsKey(whitch_load_statu)
					&& MyApplication.zeroToTwoList != null
					&& !MyApplication.zeroToTwoList.isEmpty()) {
				if (main_page_layout != null) {
					main_page_layout.removeAllViews();
					if (songMap.containsKey(whitch_load_statu)) {
						main_page_layout.addView(songMap.get(whitch_load_statu));
					}
				}
			} else {
				if (MyApplication.zeroToTwoList != null
						&& !MyApplication.zeroToTwoList.isEmpty()) {
					list.clear();
					list.addAll(MyApplication.zeroToTwoList);
				} else {
					getSongTask();
				}

			}
		} else if (v.equals(fav_iv)) {
			// Favourites are read from the database on every click and are not cached. The page
			// gets the true flag and setFav(true).
			Dao dao = new Dao(this);
			list.clear();
			list.addAll(dao.getFavSong());
			if (list != null) {
				MyPageView myPageView = new MyPageView(this, list,
						main_tab_top.getWidth(), main_tab_top.getHeight(),
						true, this);
				myPageView.setFav(true);
				if (main_page_layout != null) {
					main_page_layout.removeAllViews();

					main_page_layout.addView(myPageView);
				}
			}

		} else if (v.equals(set_iv)) {
			Intent intent = new Intent(this, SetPreference.class);
			startActivity(intent);
		} else if (v.equals(share_iv)) {
			// The share panel is built once on the first click and then reused.
			if (shareView != null) {
				main_page_layout.removeAllViews();
				main_page_layout.addView(shareView);
			} else {
				// Three share targets with ids 1 to 3, each with a display name and a button
				// drawable.
				List<WeiboEntity> weiboEntities = new ArrayList<WeiboEntity>();
				WeiboEntity weiboEntity = new WeiboEntity();
				weiboEntity.setWeibo_id(1);
				weiboEntity.setWeibo_name("新浪微博");
				weiboEntity.setItem_resource(R.drawable.btn_sina);
				weiboEntities.add(weiboEntity);

				WeiboEntity weiboEntity1 = new WeiboEntity();
				weiboEntity1.setWeibo_id(2);
				weiboEntity1.setWeibo_name("腾讯微博");
				weiboEntity1.setItem_resource(R.drawable.btn_tx);
				weiboEntities.add(weiboEntity1);

				WeiboEntity weiboEntity2 = new WeiboEntity();
				weiboEntity2.setWeibo_id(3);
				weiboEntity2.setWeibo_name("人人网");
				weiboEntity2.setItem_resource(R.drawable.btn_renren);
				weiboEntities.add(weiboEntity2);

				shareView = new ShareView(this, weiboEntities,
						main_tab_top.getWidth(), main_tab_top.getHeight());
				main_page_layout.removeAllViews();
				main_page_layout.addView(shareView);
			}
		} else if (v.equals(help_iv)) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// 有存储卡时才注册了监听
		if (myReceiver != null) {
			// The receiver exists only when a card was present in onCreate.
			unregisterReceiver(myReceiver);
		}
		// Cancelling stops the timer's thread and any pending reset of isExit.
		tExit.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Set by a first back press and cleared 2000 ms later, so a later press starts over.
	 */
	private Boolean isExit = false;
	/**
	 * A single timer serves the activity's whole lifetime. It cannot take new tasks after
	 * onDestroy cancels it.
	 */
	Timer tExit = new Timer();

	// A second back press before the timer fires exits the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed by returning true; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// A TimerTask can be scheduled only once, so each first press schedules a new one.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's thread 2000 ms after the first press, so a press
						// after that counts as a first press again.
						isExit = false;
					}
				}, 2000);
			} else {
				MyApplication.getInstance().exit();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
