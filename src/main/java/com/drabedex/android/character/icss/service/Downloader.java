/*
 * Downloads one URL into a local file with several threads; each fetches its own inclusive byte
 * range with an HTTP Range request and resumes from the progress stored for it.
 * getDownloaderInfors must run first to build or reload the segment list, and download() then
 * starts one thread per segment. Threads write and record progress under the Downloader lock and
 * post what=1 for each chunk. The round that completes the file removes its MyApplication queue
 * entry and posts what=2. The generation counter and the state field together decide whether a
 * thread may still write.
 */
package com.drabedex.android.character.icss.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drabedex.android.character.MyApplication;
import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.icss.entity.DownloadInfo;
import com.drabedex.android.character.icss.entity.LoadInfo;
import com.drabedex.android.character.net.HttpConnectionWraper;
import com.drabedex.android.character.util.Tools;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载器: 每个线程用Range请求下载文件的一段, 进度记在download_info表里.
 * 通过handler通知: what=1 (arg1=刚写入的字节数), what=2 (obj=url, 全部下完).
 */
public class Downloader {
	private String urlstr;// 下载的地址
	private String localfile;// 保存路径
	private int threadcount;// 线程数
	private Handler mHandler;// 消息处理器
	private Context context;
	private Dao dao;
	private int fileSize;// 所要下载的文件的大小
	private List<DownloadInfo> infos;// 存放下载信息类的集合
	private static final int INIT = 1;// 定义三种下载的状态：初始化状态，正在下载状态，暂停状态
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	/**
	 * Threads write only while this is DOWNLOADING; pause and stop move it away, and the threads
	 * quit at their next chunk.
	 */
	private int state = INIT;
	/** 每次download()加一, 旧的线程看到后不再写入 **/
	private int generation = 0;

	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.context = context;
		this.dao = new Dao(context);
	}

	/**
	 * 判断是否正在下载
	 */
	public synchronized boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 得到downloader里的信息: 首次下载时向服务器取文件大小, 建本地文件并分段保存; 否则读数据库里的记录
	 */
	public synchronized LoadInfo getDownloaderInfors() {
		// When dao.isHasInfors(urlstr) is true, the size is fetched and new segments are saved;
		// otherwise the saved segments are read back.
		if (dao.isHasInfors(urlstr)) {
			if (!init()) {
				infos = null;
				// Setup failed, so infos stays null and download() does nothing until a later call
				// succeeds.
				return new LoadInfo(0, 0);
			}
			int range = fileSize / threadcount;
			infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount; i++) {
				// The last segment takes the remainder: size 10 with 3 threads gives range 3 and
				// segments 0-2, 3-5 and 6-9.
				int end = i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1;
				infos.add(new DownloadInfo(i, i * range, end, 0, urlstr));
			}
			// 保存infos中的数据到数据库
			dao.saveInfos(infos);
			return new LoadInfo(fileSize, 0);
		}
		// 正在下载时线程用着内存里的记录 (和数据库一致)
		if (state != DOWNLOADING || infos == null) {
			// Reloaded from the database unless a round is running, because running threads update
			// the DownloadInfo objects held in memory.
			infos = dao.getInfos(urlstr);
		}
		int size = 0;
		int compeleteSize = 0;
		for (DownloadInfo info : infos) {
			compeleteSize += info.getCompeleteSize();
			size += info.getEndPos() - info.getStartPos() + 1;
		}
		// fileSize becomes the sum of the segment lengths, e.g. 3 + 3 + 4 = 10 for the segments
		// above.
		fileSize = size;
		return new LoadInfo(size, compeleteSize);
	}

	/**
	 * 向服务器取文件大小, 建一个同样大小的本地文件
	 */
	private boolean init() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new HttpConnectionWraper(context, urlstr).getConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			fileSize = connection.getContentLength();
			// A missing or zero Content-Length fails setup, since the segments cannot be sized
			// without it.
			if (fileSize <= 0) {
				return false;
			}
			File file = new File(localfile);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// 本地访问文件
			RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
			// Pre-sizes the file so each thread can seek to its own offset and write there.
			accessFile.setLength(fileSize);
			accessFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 利用线程开始下载数据
	 */
	public synchronized void download() {
		// Needs infos from getDownloaderInfors. A call during a running round is ignored, so a
		// second set of threads is never started.
		if (infos != null && state != DOWNLOADING) {
			state = DOWNLOADING;
			// The new generation makes threads from any earlier round fail running() and exit
			// without writing.
			generation++;
			for (DownloadInfo info : infos) {
				new MyThread(info, infos, generation).start();
			}
		}
	}

	/** 本轮下载还在进行 **/
	private boolean running(int gen) {
		return state == DOWNLOADING && gen == generation;
	}

	public class MyThread extends Thread {
		private DownloadInfo info;
		private List<DownloadInfo> all;
		private int gen;

		public MyThread(DownloadInfo info, List<DownloadInfo> all, int gen) {
			this.info = info;
			this.all = all;
			this.gen = gen;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				int size = info.getEndPos() - info.getStartPos() + 1;
				if (info.getCompeleteSize() < size) {
					// Resumes after the bytes already done: segment 3-5 with 1 byte done requests
					// bytes=4-5 and seeks to 4.
					int start = info.getStartPos() + info.getCompeleteSize();
					connection = (HttpURLConnection) new HttpConnectionWraper(context, urlstr).getConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					// 设置范围，格式为Range：bytes x-y;
					connection.setRequestProperty("Range", "bytes=" + start + "-" + info.getEndPos());
					randomAccessFile = new RandomAccessFile(localfile, "rw");
					randomAccessFile.seek(start);
					// 将要下载的文件写到保存在保存路径下的文件中
					is = connection.getInputStream();
					byte[] buffer = new byte[8192];
					int length;
					// Each read is capped at the bytes left in the segment, so a segment never
					// receives more than its length.
					while (info.getCompeleteSize() < size
							&& (length = is.read(buffer, 0, Math.min(buffer.length, size - info.getCompeleteSize()))) != -1) {
						// The write, the progress update and the database update happen under the
						// lock, so a pause or stop takes effect before the next chunk is written.
						synchronized (Downloader.this) {
							// 暂停或停止后不再写入
							if (!running(gen)) {
								return;
							}
							randomAccessFile.write(buffer, 0, length);
							info.setCompeleteSize(info.getCompeleteSize() + length);
							// 更新数据库中的下载信息
							dao.updataInfos(info.getThreadId(), info.getCompeleteSize(), urlstr);
							// 用消息将下载信息传给进度条，对进度条进行更新
							mHandler.sendMessage(mHandler.obtainMessage(1, length, 0, urlstr));
						}
					}
				}
				// Reached when the segment is full or the stream ended early; finish() tells these
				// two cases apart.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (Downloader.this) {
					if (running(gen)) {
						// Only a failure in the current round resets the state, which also stops
						// that round's other threads; a failure in an old thread leaves a newer
						// round alone.
						state = INIT;
					}
				}
			} finally {
				Tools.close(is, randomAccessFile);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		/**
		 * 所有线程都下完了: 离开下载队列, 通知what=2
		 */
		private void finish() {
			synchronized (Downloader.this) {
				if (!running(gen)) {
					return;
				}
				// Only a thread that finds every segment full goes on; it sets the state to INIT,
				// so later threads return at the running check.
				for (DownloadInfo one : all) {
					if (one.getCompeleteSize() < one.getEndPos() - one.getStartPos() + 1) {
						// 本段没下完(连接提前结束)
						if (one == info) {
							// If this thread's own segment is short, the round ends here; if
							// another segment is short, its thread is still working and will check
							// again.
							state = INIT;
						}
						return;
					}
				}
				state = INIT;
			}
			// Posted before what=2 on the same handler, so the queue entry is gone by the time
			// what=2 is handled. The identity check leaves a newer Downloader for the same URL in
			// place.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (MyApplication.getInstance().downloaderMap().get(urlstr) == Downloader.this) {
						MyApplication.getInstance().downloaderMap().remove(urlstr);
					}
				}
			});
			mHandler.sendMessage(mHandler.obtainMessage(2, urlstr));
		}
	}

	/**
	 * 删除数据库中urlstr对应的下载器信息, 并离开下载队列
	 */
	public synchronized void delete(String urlstr) {
		// The state is not changed here; setting infos to null keeps download() from starting
		// until getDownloaderInfors runs again.
		dao.delete(urlstr);
		MyApplication.getInstance().downloaderMap().remove(urlstr);
		infos = null;
	}

	/**
	 * 设置暂停
	 */
	public synchronized void pause() {
		// Threads stop at their next chunk. The in-memory and stored progress remain, so a later
		// download() resumes from them.
		state = PAUSE;
	}

	/**
	 * 停止下载 (线程结束, 记录保留到delete)
	 */
	public synchronized void stop() {
		// Affects the threads the same way as pause(); only the state value differs.
		state = INIT;
	}
}
