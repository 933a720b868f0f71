/*
 * Builds the home screen: it loads a song list in the background, keeps it sorted by song id and
 * shows it as a paged view in a content layout, swapping in a favourites page or a share panel
 * when those buttons are tapped. onCreate first checks for storage; if there is none it shows a
 * toast and exits after three seconds. Otherwise it registers a storage-removal receiver, wires
 * views and listeners, and starts GetSongTask, whose result comes back through updateViews.
 * updateViews mirrors the songs into the MyApplication list for the current source and saves them
 * through Dao, or on failure reads the saved copy. It then caches each built page in songMap by
 * source value.
 */
package com.drabedex.android.character;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;
import com.drabedex.android.character.control.PageView;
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

public class MainActivity extends AbsCommonActivity implements
		AsyncUpdate, View.OnClickListener {

	// 程序初始时添加的歌曲信息
	private List<SongEntity> list = new ArrayList<SongEntity>();
	/**
	 * Holds one built PageView per source value of whitch_load_statu, so switching back to a
	 * source can re-add the cached view instead of loading the songs again.
	 */
	private Map<Integer, PageView> songMap = new HashMap<Integer, PageView>();

	private ImageButton set_btn;
	private ImageButton help_btn;
	private ImageButton more_btn;
	private ImageButton share_btn;
	
	/**
	 * Created on the first share tap and reused after that.
	 */
	private ShareView shareView;
	// SD卡拔出监听
	private MyReceiver myReceiver;
	// 主页面切歌框
	private LinearLayout lin_foot;

	// 页面广告
	private LinearLayout adv_layout;
	// 内容布局
	private LinearLayout main_page_layout;

	private LinearLayout main_top_layout, main_tab_layout;

	private RadioButton fifty_radio;
	private RadioButton fav_radio;

	// 程序退出标记
	private Boolean isExit = false;

	/**
	 * Screen size in pixels, read once in onCreate and passed to every PageView and ShareView.
	 */
	private int width = 0;
	private int height = 0;

	// 列表显示内容来源
	private int whitch_load_statu = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Display display = this.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		MyApplication.getInstance().addActivity(this);

		// The receiver and all view lookups happen only when storage is present, so without
		// storage myReceiver stays null, which onDestroy checks before unregistering.
		if (!Tools.checkSDCardExist()) {
			noSDCardClose();
		} else {
			// 注册SD卡拔出监听
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// The storage broadcasts carry a file: data URI, and a filter with actions but no data
			// scheme would not match them.
			intentFilter.addDataScheme("file");
			myReceiver = new MyReceiver();
			registerReceiver(myReceiver, intentFilter);
			findViews();
			setViews();
			setListeners();

			// Started after findViews because updateViews reads main_top_layout, main_tab_layout
			// and lin_foot when the task reports back.
			getSongTask();
			adv_layout = (LinearLayout) findViewById(R.id.adv_layout);
		}
	}

	AdsMogoLayout adsMogoLayoutCode;

	@Override
	protected void findViews() {
		set_btn = (ImageButton) findViewById(R.id.main_set_btn);
		help_btn = (ImageButton) findViewById(R.id.main_help_btn);
		more_btn= (ImageButton) findViewById(R.id.more_btn);
		share_btn= (ImageButton) findViewById(R.id.share_btn);
		
		fifty_radio = (RadioButton) findViewById(R.id.radio_fifty);
		fav_radio = (RadioButton) findViewById(R.id.radio_fav);

		main_page_layout = (LinearLayout) findViewById(R.id.main_page_layout);
		
		adv_layout=(LinearLayout) findViewById(R.id.adv_layout);
		
		main_top_layout = (LinearLayout) findViewById(R.id.main_top_layout);
		main_tab_layout = (LinearLayout) findViewById(R.id.main_tab_layout);
		lin_foot = (LinearLayout) findViewById(R.id.lin_foot);
	}

	@Override
	protected void setListeners() {
		set_btn.setOnClickListener(this);
		help_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);

		fifty_radio.setOnClickListener(this);
		fav_radio.setOnClickListener(this);
	}

	@Override
	protected void setViews() {

	}

	/**
	 * 建立读取歌曲的线程
	 */
	private void getSongTask() {
		GetSongTask getSongTask = new GetSongTask(MainActivity.this,
				MainActivity.this, AsyncUpdateType.GET_SONG_LIST_TASK);
		getSongTask.setShowProgressDialog(true);
		getSongTask.execute();
	}

	/**
	 * SDCard检测，不存在时提示并延时退出程序
	 */
	private void noSDCardClose() {
		// Checked again because MyReceiver also calls this method; if storage is present by then,
		// nothing is shown and the app stays open.
		if (!Tools.checkSDCardExist()) {
			Toast.makeText(this, "请插入存储卡/关闭数据存储 功能后，再打开本软件",
					Toast.LENGTH_LONG).show();
			// The runnable calls MyApplication exit 3000 ms later, giving the toast time to be
			// read.
			handler.postDelayed(runnable, 3000);
		}
	}

	private void songSort(List<SongEntity> songList) {
		try {
			// Orders songs by ascending getSongId, so ids 7, 3, 5 become 3, 5, 7; equal ids
			// compare as 0. Any exception from sorting is printed and not rethrown.
			Comparator<SongEntity> sortCom = new Comparator<SongEntity>() {
				@Override
				public int compare(SongEntity object1, SongEntity object2) {
					int i = 0;
					if (object1.getSongId() < object2.getSongId()) {
						i = -1;
					} else if (object1.getSongId() == object2.getSongId()) {
						i = 0;
					} else {
						i = 1;
					}
					return i;
				}
			};
			Collections.sort(songList, sortCom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handler、Runnable用于拔掉SD卡3秒后退出程序
	private Handler handler = new Handler();
	/**
	 * Posted on the main-thread handler by noSDCardClose, so the exit runs on the UI thread.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			MyApplication.getInstance().exit();
		}
	};
	// 数据更新后的处理逻辑
	@Override
	public void updateViews(int asyncUpdateType, int resultCode) {
		// Only the song list task is handled, the type getSongTask passes to GetSongTask.
		switch (asyncUpdateType) {
		case AsyncUpdateType.GET_SONG_LIST_TASK:
			// The list is emptied first; on success it is refilled from the shared
			// Contast.songList.
			list.clear();
			if (resultCode == AsyncUpdate.SUCCESS) {
				list.addAll(Contast.songList);

				// The source value picks which shared list mirrors the result: 1 is zeroToTwoList,
				// 2 is threeTofourList, 3 is fiveToSixList, and any other value updates none. The
				// Dao key is the same value as a string, for example "1".
				if (whitch_load_statu == 1) {
					MyApplication.zeroToTwoList.clear();
					MyApplication.zeroToTwoList.addAll(list);
					// 排序
					songSort(MyApplication.zeroToTwoList);
				} else if (whitch_load_statu == 2) {
					MyApplication.threeTofourList.clear();
					MyApplication.threeTofourList.addAll(list);
					// 排序
					songSort(MyApplication.threeTofourList);
				} else if (whitch_load_statu == 3) {
					MyApplication.fiveToSixList.clear();
					MyApplication.fiveToSixList.addAll(list);
					// 排序
					songSort(MyApplication.fiveToSixList);
				}

				// list and the shared copy are separate list objects, so each is sorted on its
				// own. An empty download is never passed to saveLocalSong.
				if (list != null && !list.isEmpty()) {
					// 排序
					songSort(list);
					Dao dao = new Dao(this);
					dao.saveLocalSong(list, String.valueOf(whitch_load_statu));
				}
			} else {
				// On failure it falls back to songs saved under the same source key by an earlier
				// successful load.
				Dao dao = new Dao(this);
				list = dao.queryAllSong(String.valueOf(whitch_load_statu));
				if (list != null && !list.isEmpty()) {
					// 排序
					songSort(list);
				}

				if (whitch_load_statu == 1) {
					MyApplication.zeroToTwoList.clear();
					MyApplication.zeroToTwoList.addAll(list);
					// 排序
					songSort(MyApplication.zeroToTwoList);
				} else if (whitch_load_statu == 2) {
					MyApplication.threeTofourList.clear();
					MyApplication.threeTofourList.addAll(list);
					// 排序
					songSort(MyApplication.threeTofourList);
				} else if (whitch_load_statu == 3) {
					MyApplication.fiveToSixList.clear();
					MyApplication.fiveToSixList.addAll(list);
					// 排序
					songSort(MyApplication.fiveToSixList);
				}

				// The exit dialog appears only when nothing is saved and the network is down; with
				// a network but nothing saved, an empty page is still built below.
				if (list == null || list.isEmpty()) {
					if (!NetworkHttpManager.isNetworkAvailable(this)) {
						new AlertDialog.Builder(this)
								.setTitle("没有网络")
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
			}
			System.out.println("-main_top_layout-"+ (main_top_layout.getHeight()+12));
			System.out.println("-main_tab_layout-"+ (main_tab_layout.getHeight()));
			System.out.println("-lin_foot-"+ lin_foot.getHeight());
			// Adds the top bar plus 12, the tab bar and the footer, so heights of 60, 50 and 70
			// give 192.
			MyApplication.newheight=main_top_layout.getHeight()+12+main_tab_layout.getHeight()+lin_foot.getHeight();
			// false marks a normal song page; the favourites branch passes true.
			PageView pageView = new PageView(this, list, width, height, false,this);
			// Replaces any page cached earlier for this source.
			songMap.put(whitch_load_statu, pageView);
			if (main_page_layout != null) {
				main_page_layout.removeAllViews();
				main_page_layout.addView(pageView);
			}
			break;
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		// The cached page for source 1 is re-added only when songMap has key 1 and zeroToTwoList
		// is non-empty. An empty shared list starts a new load, and updateViews then builds and
		// shows a fresh page.
		if (v.equals(fifty_radio)) {
			whitch_load_statu = 1;
			if (songMap == null || songMap.isEmpty()
					|| !songMap.containsKey(whitch_load_statu)
					|| MyApplication.zeroToTwoList == null
					|| MyApplication.zeroToTwoList.isEmpty()) {
				if (MyApplication.zeroToTwoList == null
						|| MyApplication.zeroToTwoList.isEmpty()) {
					getSongTask();
				} else {
					list.clear();
					list.addAll(MyApplication.zeroToTwoList);
				}
			} else {
				if (main_page_layout != null) {
					main_page_layout.removeAllViews();
					if (songMap.containsKey(whitch_load_statu)) {
						main_page_layout.addView(songMap
								.get(whitch_load_statu));
					}
				}
			}
		} else if (v.equals(fav_radio)) {
			// The favourites page is rebuilt from Dao on every tap and never cached in songMap, so
			// each tap shows the current favourites.
			Dao dao = new Dao(this);
			list.clear();
			list.addAll(dao.getFavSong());
			if (list != null) {
				PageView pageView = new PageView(this, list, width, height,
						true,this);
				pageView.setFav(true);
				if (main_page_layout != null) {
					main_page_layout.removeAllViews();
					main_page_layout.addView(pageView);
				}
			}
		} else if (v.equals(set_btn)) {
            Intent intent = new Intent(this, SetPreference.class);
            startActivity(intent);
       }else if (v.equals(more_btn)) {
    	  Uri uri =  Uri.parse("http://apps.example/mobile");   
          Intent intent =  new Intent(Intent.ACTION_VIEW, uri);  
          startActivity(intent); 

		}else if (v.equals(share_btn)) {
			
			// The panel is built once with three entries, ids 1 to 3, each with its own icon, and
			// later taps only re-add it.
			if (shareView!=null) {
				main_page_layout.removeAllViews();
				main_page_layout.addView(shareView);
				
			}else {
				List<WeiboEntity> weiboEntities= new ArrayList<WeiboEntity>();
				WeiboEntity  weiboEntity= new  WeiboEntity();
				weiboEntity.setWeibo_id(1);
				weiboEntity.setWeibo_name("新浪微博");
				weiboEntity.setItem_resource(R.drawable.btn_sina);
				weiboEntities.add(weiboEntity);
				   weiboEntity= new  WeiboEntity();
				weiboEntity.setWeibo_id(2);
				weiboEntity.setWeibo_name("腾讯微博");
				weiboEntity.setItem_resource(R.drawable.btn_tx);
				weiboEntities.add(weiboEntity);
				   weiboEntity= new  WeiboEntity();
				weiboEntity.setWeibo_id(3);
				weiboEntity.setWeibo_name("人人网");
				weiboEntity.setItem_resource(R.drawable.btn_renren);
				weiboEntities.add(weiboEntity);
				shareView=new ShareView(this,weiboEntities,width,height);
				main_page_layout.removeAllViews();
				main_page_layout.addView(shareView);
			}
		
		}else if (v.equals(help_btn)) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		// 有存储卡时才注册了监听
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		// Cancelling ends the timer thread and drops any pending task that would reset isExit.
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
	 * 按下返回键时提示，再按一次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2 seconds exit. The timer task clears isExit 2 seconds after
			// each first press.
			if (isExit == false) {
				isExit = true; // 为true时弹出再按一次退出程序
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// A TimerTask can be scheduled only once, so each first press schedules a new one.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
					}
				}, 2000);
			} else {
				// Reached on a second back press while isExit is still true, that is, within 2000
				// ms of the first.
				MyApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both storage actions go through noSDCardClose, which exits only if storage is really
	 * missing.
	 */
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * SD卡拔出或卸载时提示并退出程序
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_UMS_DISCONNECTED)) {
				noSDCardClose();
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				noSDCardClose();
			}
		}
	}

	// 程序退出
	Timer tExit = new Timer();
}
