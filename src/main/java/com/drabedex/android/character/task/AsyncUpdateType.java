/*
 * Integer codes naming each background task, passed as the first argument of
 * AsyncUpdate.updateViews so that one listener can serve several tasks; the values must stay
 * distinct.
 */
package com.drabedex.android.character.task;

/**
 * 异步任务
 */
public final class AsyncUpdateType {
    public static final int NONE = 0;
    // 视频下载Task
    public static final int DOWN_VIDEO_TASK = 1;
    // 获取歌曲列表Task
    public static final int GET_SONG_LIST_TASK = 2;
    // 记录播放情况Task
    public static final int PLAY_RECORD_TASK = 3;
    // 检测版本更新
    public static final int CHECK_VERSION_TASK = 4;
    // 下载更新文件
    public static final int DOWN_UPDATE_FILE_TASK = 5;


}
