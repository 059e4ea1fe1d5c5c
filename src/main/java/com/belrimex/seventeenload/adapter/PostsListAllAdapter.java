/*
 * Lists the ordinary posts of a PostsListInfo (its common list), one listview_postslist row each,
 * with title, author, reply and view counts and date. getCount, getItem and getView all read
 * postsListInfo.common at call time, and setPostsList swaps the whole object for the next redraw.
 * The picture icon follows the post's ifupload flag, except that no-Wi-Fi image mode off Wi-Fi
 * always hides it.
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

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.PostInfo;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.main.R;

public class PostsListAllAdapter extends BaseAdapter {
	private Context _context;
	private PostsListInfo postsListInfo;

	public PostsListAllAdapter(Context c, PostsListInfo postsListInfo) {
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
					R.layout.listview_postslist, null);
		}
		// Rows are reused without a holder, so each field is looked up and rewritten on every
		// bind.
		PostInfo postInfo = postsListInfo.common.get(position);
		// 帖子标题
		TextView postlist_title = (TextView) convertView
				.findViewById(R.id.postlist_title);
		String title = postInfo.getPostBasic().getTitle();
		postlist_title.setText(Html.fromHtml(title));
		// 是否有pic图标标志
		ImageView pic_icon = (ImageView) convertView
				.findViewById(R.id.pic_icon);
		// Image mode on and linetype not exactly "WIFI" hides the icon for every post; a null
		// linetype throws here.
		if (Config.noWIFI_image_show_mode
				&& !(Config.linetype.equals("WIFI"))) {
			pic_icon.setVisibility(View.GONE);
		} else {
			// Only the exact string "1" shows the icon; a null flag throws.
			if (postInfo.getPostBasic().getIfupload().equals("1"))
				pic_icon.setVisibility(View.VISIBLE);
			else
				pic_icon.setVisibility(View.GONE);
		}
		// 作者
		TextView postlist_author = (TextView) convertView
				.findViewById(R.id.postlist_author);
		String author = postInfo.getPostBasic().getAuthor();
		postlist_author.setText(author);
		// 查看 回复
		TextView view_replies2 = (TextView) convertView
				.findViewById(R.id.postlist_views_replies);
		// Topic count first, article count second, e.g. 5 and 120 give "回复/浏览:5/120".
		String views_replies = "回复/浏览:" + postInfo.getPostBasic().getTopic()
				+ "/" + postInfo.getPostBasic().getArticle();
		view_replies2.setText(views_replies);
		// 发帖日期
		TextView postlist_dateline = (TextView) convertView
				.findViewById(R.id.postlist_dateline);
		String dateline = postInfo.getPostBasic().getDate();
		postlist_dateline.setText(dateline);
		// 简介
		TextView postlist_content = (TextView) convertView
				.findViewById(R.id.postlist_content);
		// The summary view is hidden in every row of this list.
		postlist_content.setVisibility(View.GONE);
		return convertView;
	}

	public void setPostsList(PostsListInfo postsListInfo) {
		// Only the reference changes; rows redraw after the adapter's data-change notification.
		this.postsListInfo = postsListInfo;
	}
}
