/*
 * Holds process-wide state: the open activities that exit() closes, a URL-keyed download queue
 * that Downloader also removes entries from, and static song lists for each age group. onCreate
 * stores the instance for getInstance() and sets up the image loader with a default configuration.
 */
package com.drabedex.android.character;

import android.app.Activity;
import android.app.Application;

import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.icss.service.Downloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用程序: 保存打开的Activity、各年龄段的歌曲列表和下载器.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getInstance() returns null until the application object has been
	 * created.
	 */
	private static MyApplication instance;
	/** 打开的Activity, exit()时全部关闭 **/
	private List<Activity> activityList = new LinkedList<Activity>();
	/** 下载器, 按加入顺序排队 (url -> Downloader) **/
	private Map<String, Downloader> downloaders = new LinkedHashMap<String, Downloader>();

	/** 0-2岁 / 3-4岁 / 5-6岁 歌曲 **/
	public static List<SongEntity> zeroToTwoList = new ArrayList<SongEntity>();
	public static List<SongEntity> threeTofourList = new ArrayList<SongEntity>();
	public static List<SongEntity> fiveToSixList = new ArrayList<SongEntity>();
	/** 主界面顶部、标签和底部所占的高度 **/
	public static int newheight = 0;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The guard means the image loader is initialized at most once in the process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有加入的Activity.
	 */
	public void exit() {
		// Loops over a copy so the list may change while activities finish, and activities already
		// finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public Map<String, Downloader> downloaderMap() {
		return downloaders;
	}

	public void addDownloader(String url, Downloader downloader) {
		// Putting a URL that is already queued replaces its Downloader but keeps the entry's place
		// in the LinkedHashMap order.
		downloaders.put(url, downloader);
	}
}
