/*
 * Totals for one download: file size and bytes completed, both 0 when Downloader could not set the
 * download up.
 */
package com.drabedex.android.character.icss.entity;

/**
 * 一个下载的总体信息: 文件大小和已完成的大小.
 */
public class LoadInfo {
	private int fileSize;// 文件大小
	private int complete;// 完成度

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
