/*
 * Grid adapter for one page of six songs. Each cell is a MyGridViewItem built from the song, the
 * shared AsyncImageLoader and the activity. A cell is rebuilt unless the recycled view is tagged
 * with this very entity object, compared by identity. In favourite mode, a delete from a cell
 * removes that entity from this page's list and refreshes the grid.
 */
package com.drabedex.android.character.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drabedex.android.character.control.MyGridViewItem;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.net.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TestPageGridViewAdapter extends BaseAdapter{
	private Context mContext;
	public final int SIZE = 6;
	List<SongEntity> list = new ArrayList<SongEntity>();
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Holds only the most recently built item; each cell is kept through the view returned from
	 * getView.
	 */
	MyGridViewItem myViewItem;
	private boolean isFav = false;
	private Activity activity;
	public TestPageGridViewAdapter(Context context,List<SongEntity> songs,int page,GridView gridView,boolean isFav,Activity activity){
		mContext = context;
		this.isFav = isFav;
		this.activity = activity;
		asyncImageLoader = new AsyncImageLoader();
			// Page 1 gives begin 6 and end 12, so indices 6 to 11 are copied, or fewer if songs
			// runs out.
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
	/**
	 * Affects only cells built afterwards; existing items keep the mode they were created with.
	 */
	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SongEntity tempEntity = list.get(position);
		View view;
		// A recycled item shows its own song, so it is kept only for that song.
		if(convertView == null || convertView.getTag() != tempEntity){
			// 获取指定视图对应的视图
			System.out.println("-----------------------------"+tempEntity.getSongName());
			if (isFav) {
				// In favourite mode the item gets true in its constructor and also a setFave call.
				myViewItem = new MyGridViewItem(mContext,tempEntity,asyncImageLoader,true,activity);
				myViewItem.setFave(isFav);
			}else {
				myViewItem = new MyGridViewItem(mContext,tempEntity,asyncImageLoader,false,activity);
			}
			view = myViewItem;
			view.setTag(tempEntity);
			myViewItem.setDelItemListener(new MyGridViewItem.DelItemListeners() {
				@Override
				public void delItem(SongEntity entity, boolean isFave) {
					// Removal happens only when the item reports favourite mode. It changes only
					// this page's copy, not the songs list passed to the constructor.
					if (isFave) {
						list.remove(entity);
						notifyDataSetChanged();
					}
				}
			});
	    }else {
	    	view = convertView;
		}
		return view;
	}
}
