package com.drabedex.android.character.util;

import com.drabedex.android.character.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量和全局状态.
 */
public class Contast {
	/** 最近一次取到的歌曲 **/
	public static List<SongEntity> songList = new ArrayList<SongEntity>();
	/** 是否有文件正在下载 **/
	public static boolean isDownLoadStatu = false;
	/** 歌曲在SD卡上的目录, 以"/"结尾 **/
	public static String FOLDER_FILE = Tools.getSDPath() + "/example/sanzijing/";
}
