/*
 * Grid adapter that shows one page of songs, four per page, each cell a preview image with a
 * progress bar. Tapping a cell plays the song's local MP4 in VideoPlayer when the file is on the
 * SD card. Otherwise it starts a DownVideoTask and drives the cell's progress bar through the
 * task's callbacks. Views are found by tag rather than by reference: the image view carries
 * preUrlSmall and the bar carries mp4UrlSmall, so asynchronous results reach whichever cell shows
 * that URL when they arrive. The running download sits in a static field shared by all instances,
 * and while the global Contast.isDownLoadStatu flag is set, taps only produce a toast.
 */
package com.drabedex.android.character.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabedex.android.character.MainActivity;
import com.drabedex.android.character.R;
import com.drabedex.android.character.VideoPlayer;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.net.AsyncImageLoader;
import com.drabedex.android.character.task.AsyncUpdateType;
import com.drabedex.android.character.task.DownVideoTask;
import com.drabedex.android.character.util.Contast;
import com.drabedex.android.character.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class PageGridViewAdapter extends BaseAdapter{
	private Context mContext;
	public final int SIZE = 4;
	List<SongEntity> list = new ArrayList<SongEntity>();
	private AsyncImageLoader asyncImageLoader;
	private GridView gridView;
	/**
	 * Static so that stopDownLoadSong can reach it without an adapter. Each new download replaces
	 * the reference, so only the latest task can be cancelled.
	 */
	private static DownVideoTask downTask;
	public PageGridViewAdapter(Context context,List<SongEntity> songs,int page,GridView gridView){
		mContext = context;
		this.gridView = gridView;
		asyncImageLoader = new AsyncImageLoader();
			// Copies only this page's slice. For example, page 2 gives begin 8 and end 12, so from
			// 10 songs it takes indices 8 and 9; a page past the end leaves the list empty.
			int begin = (page) * SIZE;
			int end =  begin + SIZE;
			for(int i  = begin;i < songs.size() && i < end ;i++){
				list.add(songs.get(i));
			}
		

	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused as it is, but the click listener and tags below are set on every
		// call, so a recycled cell points at its new song.
		final SongEntity tempEntity = list.get(position);
		if(convertView == null){
			// 获取指定视图对应的视图
			System.out.println("-----------------------------"+tempEntity.getSongName());
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_gridview_item, parent, false);
	    }
		RelativeLayout gridview_item_bg = (RelativeLayout) convertView.findViewById(R.id.gridview_item_bg);
		gridview_item_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is checked first, so a tap while it is set starts nothing and only
				// posts the busy message.
				if (Contast.isDownLoadStatu) {
					handler.sendEmptyMessage(LOAD_STATU);
				} else {
					// The local path is the SD root, then /example/sanzijing/, the age id, and the
					// file name taken from mp4UrlSmall; the same URL tags the progress bar.
					String fileStr = Tools.getSDPath()+"/example/sanzijing/"+tempEntity.getAgeId()+"/"+Tools.fileName(tempEntity.getMp4UrlSmall());
					if (Tools.isFileExist(fileStr) ) {
						Intent intent = new Intent(mContext, VideoPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("SONG_ENTITY_KEY", tempEntity);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else {
						((ProgressBar)gridView.findViewWithTag(tempEntity.getMp4UrlSmall())).setVisibility(View.VISIBLE);
						// The cast requires the adapter's context to be a MainActivity; any other
						// context throws ClassCastException here.
						downTask=new DownVideoTask(((MainActivity)mContext), mContext,AsyncUpdateType.DOWN_VIDEO_TASK);
						downTask.execute(tempEntity);
						// The listener is set after execute(). Its callbacks use the url they are
						// given, not tempEntity, to find the cell's bar.
						downTask.setUpdateProgress(new DownVideoTask.UpdateProgressBar() {
							@Override
							public void updateProgress(int progress,String url) {
								try {
									// Each progress update first pauses 800 ms on whatever thread
									// invokes the callback.
									Thread.sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// 进度条已不在表格里(翻页或回收)时不更新
								ProgressBar bar = (ProgressBar)gridView.findViewWithTag(url);
								if (bar != null) {
									bar.setProgress(progress);
								}
							}
							
							@Override
							public void progressFinish(String url) {
								ProgressBar bar = (ProgressBar)gridView.findViewWithTag(url);
								if (bar != null) {
									bar.setVisibility(View.GONE);
								}
								// The toast names the song captured when the cell was tapped, even
								// if that cell now shows another song.
								Toast.makeText(mContext, tempEntity.getSongName()+"下载完成!", Toast.LENGTH_LONG).show();
								
							}

							@Override
							public void isLoadNow(String words) {
								handler.sendEmptyMessage(LOAD_STATU);
							}
						});
					}
				}
				
			}
		});
		ImageView item_bg = (ImageView) convertView.findViewById(R.id.item_img_bg);
		ProgressBar progressBar =(ProgressBar) convertView.findViewById(R.id.item_progressbar);
		if(tempEntity!=null){  
			// Tagging before loadDrawable lets the callback find this image view by URL.
			item_bg.setTag(tempEntity.getPreUrlSmall());
			Drawable d = asyncImageLoader.loadDrawable(tempEntity.getPreUrlSmall(),
	        		new AsyncImageLoader.ImageCallback() {  
                public void imageLoaded(Drawable imageDrawable,String baseUrl) {  
                	ImageView tagIv =  ((ImageView)gridView.findViewWithTag(baseUrl));
                	
                	// 图片到达前该行已回收或已翻页时, 表格里已没有这个tag
                	if(tagIv != null && imageDrawable != null){
                		tagIv.setBackgroundDrawable(imageDrawable);
                	}
                }  
            }); 
			
			// A non-null return is applied at once; the callback path sets the image only if it
			// finds a view with that tag.
			if (d != null) {
				item_bg.setBackgroundDrawable(d);
			}
			progressBar.setTag(tempEntity.getMp4UrlSmall());
		}
		return convertView;
	}
	/**
	 * 停止下载任务
	 */
	public static void stopDownLoadSong(){
		// Does nothing before any adapter has started a download.
		if (downTask!=null) {
			downTask.cancel(true);
		}
	}
	/**
	 * Sent when a tap arrives during a download.
	 */
	private static final int LOAD_STATU=0;
	/**
	 * Built on the looper of the thread that constructs the adapter; both busy cases, the flag
	 * check and isLoadNow, post LOAD_STATU here to show the toast.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_STATU:
				Toast.makeText(mContext, "不要急有其它文件在下载.", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			// Returning false lets Handler's own handleMessage run as well, and that method does
			// nothing here.
			return false;
		}
	});
}
