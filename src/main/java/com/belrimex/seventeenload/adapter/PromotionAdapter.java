/*
 * Feeds a list view from the posts held by a PromotionPostInfo and shows only each post's title.
 * getCount, getItem and getView all read the same getPromotionPosts() list, so positions handed to
 * getView stay valid only while that list keeps the size reported by getCount.
 * setPromotionPostInfo swaps the source object without notifying the view.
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

import com.belrimex.seventeenload.data.PromotionPostInfo;
import com.belrimex.seventeenload.main.R;

/**
 * 首页的适配器
 */
public class PromotionAdapter extends BaseAdapter {

	/**
	 * Source of every row; the constructor and setPromotionPostInfo are the only writers.
	 */
	private PromotionPostInfo promotionPostInfo;
	private Context _context = null;

	public PromotionAdapter(Context c, PromotionPostInfo promotionPostInfo) {
		_context = c;
		this.promotionPostInfo = promotionPostInfo;
	}

	@Override
	public int getCount() {

		return promotionPostInfo.getPromotionPosts().size();
	}

	@Override
	public Object getItem(int position) {
		return promotionPostInfo.getPromotionPosts().get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated only when the list passes none.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_postslist_jiaodian, null);
		}

		TextView postlist_title = (TextView) convertView
				.findViewById(R.id.postlist_title);
		// The title is parsed as HTML, so tags and entities in it render as styled text rather
		// than raw markup.
		postlist_title.setText(Html.fromHtml(promotionPostInfo
				.getPromotionPosts().get(position).getTitle()));
		ImageView pic_icon = (ImageView) convertView.findViewById(R.id.pic_icon);
		// The row layout is shared with a fuller post list; every other field is set GONE on each
		// call, so a recycled row never shows leftover content and only the title remains.
		pic_icon.setVisibility(View.GONE);
		TextView postlist_author = (TextView) convertView
				.findViewById(R.id.postlist_author);
		postlist_author.setVisibility(View.GONE);

		TextView postlist_views_replies = (TextView) convertView
				.findViewById(R.id.postlist_views_replies);
		postlist_views_replies.setVisibility(View.GONE);

		TextView postlist_dateline = (TextView) convertView
				.findViewById(R.id.postlist_dateline);
		postlist_dateline.setVisibility(View.GONE);

		TextView postlist_content = (TextView) convertView
				.findViewById(R.id.postlist_content);
		postlist_content.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 刷新列表
	 */
	public void setPromotionPostInfo(PromotionPostInfo promotionPostInfo) {
		this.promotionPostInfo = promotionPostInfo;
	}
}
