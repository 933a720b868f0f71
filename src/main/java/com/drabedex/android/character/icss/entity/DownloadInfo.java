/*
 * One thread's byte range of a download and how many of its bytes are done; only the progress can
 * change after construction.
 */
package com.drabedex.android.character.icss.entity;

/**
 * 一个下载线程的下载信息 (download_info表的一行).
 */
public class DownloadInfo {
	private int threadId;// 下载器id
	private int startPos;// 开始点
	private int endPos;// 结束点 (包含)
	/**
	 * Counted from startPos, so a thread resumes at startPos + compeleteSize. The range holds
	 * endPos - startPos + 1 bytes; for example, 3 to 5 is 3 bytes.
	 */
	private int compeleteSize;// 完成度
	private String url;// 下载地址

	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
