/*
 * Shows a grid of weibo entries, each with its icon, its name and a mark when WeiBoDB holds a
 * token for its weibo id. A tap on entry id 1 or 2 opens AuthorizeActivity with the matching weibo
 * name, and the token marks are read again on every bind.
 */
package com.drabedex.android.character.control;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenex.peng.AuthorizeActivity;
import com.drabedex.android.character.R;
import com.drabedex.android.character.dao.WeiBoDB;
import com.drabedex.android.character.domain.WeiboEntity;

import java.util.List;

/**
 * 分享页: the weibo entries in a grid, each marked when its token is saved in WEIBO_ACCOUNT.
 */
public class ShareView extends LinearLayout {
	private Context context;
	private List<WeiboEntity> list;
	private GridView gridView;
	private ShareAdapter adapter;

	public ShareView(Context context, List<WeiboEntity> list, int width, int height) {
		super(context);
		this.context = context;
		this.list = list;
		setLayoutParams(new LayoutParams(width, height));
		// Inflated without a parent and then added with MATCH_PARENT, so the grid fills the width
		// and height passed to the constructor.
		View view = LayoutInflater.from(context).inflate(R.layout.sharemain, null);
		gridView = (GridView) view.findViewById(R.id.share_page_gridview);
		adapter = new ShareAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemListener);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds the grid again whenever the view becomes visible, e.g. back from AuthorizeActivity,
	 * so a new token shows its mark.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 新浪(1)、腾讯(2) open AuthorizeActivity; other entries have no sign-in and do nothing.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the same list the adapter shows.
			WeiboEntity entity = list.get(position);
			String thirdWeibo = null;
			// Entries are matched by weibo id, not by grid position, so the list order does not
			// affect which sign-in opens.
			if (entity.getWeibo_id() == 1) {
				thirdWeibo = "sina_weibo";
			} else if (entity.getWeibo_id() == 2) {
				thirdWeibo = "tencent_weibo";
			}
			if (thirdWeibo != null) {
				Intent intent = new Intent(context, AuthorizeActivity.class);
				intent.putExtra("thrid_weibo", thirdWeibo);
				context.startActivity(intent);
			}
		}
	};

	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows an empty grid.
			return list == null ? 0 : list.size();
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
			// Rows are reused, so every field, including the mark's visibility, is set on each
			// bind and a reused row never keeps an old state.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
			}
			WeiboEntity entity = list.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.share_item);
			TextView name = (TextView) convertView.findViewById(R.id.text1);
			ImageView succ = (ImageView) convertView.findViewById(R.id.succ);
			image.setImageResource(entity.getItem_resource());
			name.setText(entity.getWeibo_name());
			// 已授权的微博显示标记, read from WEIBO_ACCOUNT on every bind
			WeiBoDB db = new WeiBoDB(context);
			// A new WeiBoDB is opened and closed for each row bound. The weibo id is passed as a
			// string, and any non-null token counts as signed in.
			if (db.queryToken(String.valueOf(entity.getWeibo_id())) != null) {
				succ.setVisibility(View.VISIBLE);
			} else {
				succ.setVisibility(View.GONE);
			}
			db.close();
			return convertView;
		}
	}
}
