/*
 * Callback through which tasks report back: updateViews gets an AsyncUpdateType task code and one
 * of these result codes.
 */
package com.drabedex.android.character.task;

/**
 * 用于更新前台的接口方法
 */
public interface AsyncUpdate {

	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	public static final int CANCEL = 2;
	public static final int PWD_USERNAME = 3;
	public static final int NO_USERNAME = 4;

	// 用于异步任务中，更新前台的接口方法
	public void updateViews(int asyncUpdateType, int result);

}
