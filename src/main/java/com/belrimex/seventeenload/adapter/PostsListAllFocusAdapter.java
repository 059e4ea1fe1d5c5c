/*
 * Lists the common posts of a PostsListInfo in compact rows from listview_postslist_jiaodian that
 * show only the title and a picture icon. The author, counts, date and summary views are looked up
 * and hidden on each bind. Unlike the other post list adapters here, the icon ignores the Wi-Fi
 * settings and depends only on the ifupload flag.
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

import com.belrimex.seventeenload.data.PostInfo;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.main.R;

public class PostsListAllFocusAdapter extends BaseAdapter {
	private Context _context;
	private PostsListInfo postsListInfo;

	public PostsListAllFocusAdapter(Context c, PostsListInfo postsListInfo) {
		this._context = c;
		this.postsListInfo = postsListInfo;
	}

	@Override
	public int getCount() {
		return postsListInfo.common.size();
	}

	@Override
	public PostInfo getItem(int position) {
		return postsListInfo.common.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_postslist_jiaodian, null);
		}
		PostInfo postInfo = postsListInfo.common.get(position);
		// 帖子标题
		TextView postlist_title = (TextView) convertView
				.findViewById(R.id.postlist_title);
		String title = postInfo.getPostBasic().getTitle();
		postlist_title.setText(Html.fromHtml(title));
		ImageView pic_icon = (ImageView) convertView
				.findViewById(R.id.pic_icon);
		// Only the exact string "1" shows the icon, whatever the connection type; a null flag
		// throws.
		if (postInfo.getPostBasic().getIfupload().equals("1"))
			pic_icon.setVisibility(View.VISIBLE);
		else
			pic_icon.setVisibility(View.GONE);
		// 作者
		TextView postlist_author = (TextView) convertView
				.findViewById(R.id.postlist_author);
		// The compact layout must still contain each of these ids, since a missing one returns
		// null and the hide call throws.
		postlist_author.setVisibility(View.GONE);
		// 查看 回复
		TextView postlist_views_replies = (TextView) convertView
				.findViewById(R.id.postlist_views_replies);
		postlist_views_replies.setVisibility(View.GONE);
		// 发帖日期
		TextView postlist_dateline = (TextView) convertView
				.findViewById(R.id.postlist_dateline);
		postlist_dateline.setVisibility(View.GONE);
		// 简介
		TextView postlist_content = (TextView) convertView
				.findViewById(R.id.postlist_content);
		postlist_content.setVisibility(View.GONE);
		return convertView;
	}

	public void setPostsList(PostsListInfo postsListInfo) {
		// Only the reference changes; rows redraw after the adapter's data-change notification.
		this.postsListInfo = postsListInfo;
	}
}
