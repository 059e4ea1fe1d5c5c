/*
 * Lists group-buy entries, showing each one's title, the time left until it ends, and its original
 * price, current price and number sold. getCount can cap the rows at a whole number of 20-item
 * pages given by curpage, while getItem and getView index the full list directly. setUrlInfos
 * replaces the list without notifying the view.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrimex.seventeenload.data.UrlInfo;
import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.util.Metheds;

import java.util.ArrayList;

/**
 * 显示团购
 * 
 */
public class UrlInfoAdapter extends BaseAdapter {

	private ArrayList<UrlInfo> urlInfos = null;

	/**
	 * A value of -1 or 0 makes getCount show the whole list.
	 */
	private int curpage = -1;

	private Context _context = null;

	public UrlInfoAdapter(Context c, ArrayList<UrlInfo> urlInfos, int curpage) {
		_context = c;
		this.urlInfos = urlInfos;
		this.curpage = curpage;
	}

	/**
	 * Pages are counted as ceil(size/20) via (size+19)/20. If curpage lies between 1 and that
	 * count minus one, curpage*20 rows are shown; otherwise all of them are. Example: 45 items
	 * give 3 pages, so curpage 2 shows 40 rows, while curpage 3 or -1 shows all 45.
	 */
	@Override
	public int getCount() {

		// 每页20条
		return (curpage > 0)
				&& (curpage < (urlInfos.size() + 19)
						/ 20) ? curpage
				* 20 : urlInfos.size();

	}

	@Override
	public UrlInfo getItem(int position) {

		return urlInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long etime;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_tuangou, null);
		}
		// The end time is stored as a string of seconds and is multiplied by 1000 to get
		// milliseconds. A non-numeric value throws NumberFormatException.
		etime = Long.parseLong(urlInfos.get(position).getData().getEndTime()) * 1000;

		TextView tuangou_title = (TextView) convertView
				.findViewById(R.id.tuangou_title);
		tuangou_title.setText(Html.fromHtml(urlInfos.get(position).getData()
				.getTitle()));
		TextView tuangou_time = (TextView) convertView
				.findViewById(R.id.tuangou_time);
		tuangou_time.setText(Html.fromHtml("距离结束的时间还剩下："
				+ Metheds.calTime(etime)));
		TextView tuangou_location = (TextView) convertView
				.findViewById(R.id.tuangou_location);
		// Location is hidden on every call, so recycled rows stay consistent.
		tuangou_location.setVisibility(View.GONE);
		
		TextView tuangou_description = (TextView) convertView
				.findViewById(R.id.tuangou_description);
		tuangou_description.setText("原价：" + urlInfos.get(position).getData().getValue() + 
				"     现价：" + urlInfos.get(position).getData().getPrice() + "     已售出：" +
				urlInfos.get(position).getData().getBought() + "件");

		return convertView;
	}

	/**
	 * 刷新列表
	 * 
	 * @param urlInfos
	 */
	public void setUrlInfos(ArrayList<UrlInfo> urlInfos) {
		this.urlInfos = urlInfos;
	}

}
