/*
 * Feeds a list view with one row per hot post held in a HotPostInfo. getCount, getItem and getView
 * all read hotPostInfo.getHotPosts() at call time, so a position is valid only while that list is
 * unchanged, and setHotPostInfo swaps the data for the next redraw. Each row is inflated from
 * listview_postslist when no recycled view is given, and every field is rewritten on each bind so
 * nothing from a previous row remains.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.HotPostInfo;
import com.belrimex.seventeenload.main.R;

public class HotPostAdapter extends BaseAdapter {
	private Context _context;
	private HotPostInfo hotPostInfo;

	public HotPostAdapter(Context c, HotPostInfo hotPostInfo) {
		this._context = c;
		this.hotPostInfo = hotPostInfo;
	}

	@Override
	public int getCount() {
		// Must agree with the list that getView indexes; a null hotPostInfo throws a
		// NullPointerException here.
		return hotPostInfo.getHotPosts().size();
	}

	@Override
	public Object getItem(int position) {
		return hotPostInfo.getHotPosts().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_postslist, null);
		}
		// 帖子标题
		TextView postlist_title = (TextView) convertView
				.findViewById(R.id.postlist_title);
		// The title goes through Html.fromHtml, so tags and entities in it render as formatting
		// instead of raw text.
		String title = hotPostInfo.getHotPosts().get(position).getTitle();
		postlist_title.setText(Html.fromHtml(title));
		ImageView pic_icon = (ImageView) convertView
				.findViewById(R.id.pic_icon);
		// Only the exact string "1" shows the picture icon; any other value, such as "0" or "",
		// hides it, and a null value throws.
		if (hotPostInfo.getHotPosts().get(position).getIfupload().equals("1"))
			pic_icon.setVisibility(View.VISIBLE);
		else
			pic_icon.setVisibility(View.GONE);
		// 作者
		TextView postlist_author = (TextView) convertView
				.findViewById(R.id.postlist_author);
		String author = hotPostInfo.getHotPosts().get(position).getAuthor();
		postlist_author.setText(author);
		// 查看 回复
		TextView view_replies2 = (TextView) convertView
				.findViewById(R.id.postlist_views_replies);
		// Replies come before views, e.g. 12 replies and 340 views give "回复/浏览:12/340".
		String views_replies = "回复/浏览:"
				+ hotPostInfo.getHotPosts().get(position).getReplies() + "/"
				+ hotPostInfo.getHotPosts().get(position).getViews();
		view_replies2.setText(views_replies);
		// 发帖日期
		TextView postlist_dateline = (TextView) convertView
				.findViewById(R.id.postlist_dateline);
		String dateline = hotPostInfo.getHotPosts().get(position).getPostdate();
		postlist_dateline.setText(dateline);
		// 简介
		TextView postlist_content = (TextView) convertView
				.findViewById(R.id.postlist_content);
		// The summary view in the shared row layout is hidden for every hot post row.
		postlist_content.setVisibility(View.GONE);
		return convertView;
	}

	public void setHotPostInfo(HotPostInfo hotPostInfo) {
		// Only the reference changes; rows redraw after the adapter's data-change notification.
		this.hotPostInfo = hotPostInfo;
	}

}
