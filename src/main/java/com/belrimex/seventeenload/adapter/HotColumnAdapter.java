/*
 * Shows a list of hot columns, one title per row, read by position from the held list.
 * setHotColumns swaps the list without notifying, so the caller must call notifyDataSetChanged for
 * the rows to change.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrimex.seventeenload.data.HotColumn;
import com.belrimex.seventeenload.main.R;

import java.util.ArrayList;

public class HotColumnAdapter extends BaseAdapter{
	private Context _context;
	private ArrayList<HotColumn> hotColumns;

	/** Constructor */
	public HotColumnAdapter(Context c, ArrayList<HotColumn> hotColumns) {
		_context = c;
		this.hotColumns = hotColumns;
	}

	@Override
	public int getCount() {
		return hotColumns.size();
	}

	@Override
	public Object getItem(int position) {
		return hotColumns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and follow the current list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no reusable view is passed in; otherwise only the
			// title is overwritten.
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_hotcolumn, null);
		}
	
		// 分类标签
		TextView title = (TextView) convertView
				.findViewById(R.id.title);

		title.setText(hotColumns.get(position).getTitle());
		
		return convertView;
	}
	public void setHotColumns(ArrayList<HotColumn> hotColumns) {
		this.hotColumns = hotColumns;
	}

}
