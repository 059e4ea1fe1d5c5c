/*
 * Binds headline entries to rows, each with a plain-text title, an HTML-rendered description and
 * an image. The same no-Wi-Fi image setting used by the other lists decides whether the left image
 * block shows. When it does show, the image is loaded through imageDispose.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.HandlinesBasicInfo;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.main.R;

import java.util.ArrayList;

public class HandlinesAdapter extends BaseAdapter{
	private Context _context;
	private ArrayList<HandlinesBasicInfo> handlinesBasicInfos;
	
	/** Constructor */
	public HandlinesAdapter(Context c,ArrayList<HandlinesBasicInfo> handlinesBasicInfos) {
		_context = c;
		this.handlinesBasicInfos = handlinesBasicInfos;
	}

	/** 获得Item的数量 */
	@Override
	public int getCount() {
		return handlinesBasicInfos.size();
	}

	/** 获得指定位置的Item */
	@Override
	public Object getItem(int position) {
		return handlinesBasicInfos.get(position);
	}

	/** 获得指定位置Item的ID */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 获得每一个Item的View */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_handlineslist, null);
		}

		
		TextView title = (TextView) convertView
				.findViewById(R.id.handlines_title);
		// The title is set as plain text, while the description below is parsed as HTML.
		title.setText(handlinesBasicInfos.get(position).getTitle());
		
		TextView content = (TextView) convertView
		.findViewById(R.id.handlines_content);
		
		content.setText(Html.fromHtml(handlinesBasicInfos.get(position).getDescrip()));
	
		
		// When image saving is on and the connection is not Wi-Fi, the left block is hidden and no
		// image is requested for the row.
		if(Config.noWIFI_image_show_mode && !Config.linetype.equals("WIFI")) {
			RelativeLayout handline_left = (RelativeLayout) convertView
			.findViewById(R.id.handline_left);

			ImageView imageView = (ImageView) convertView
			.findViewById(R.id.post_image);
			
			handline_left.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
		else {
			RelativeLayout handline_left = (RelativeLayout) convertView
			.findViewById(R.id.handline_left);

			ImageView imageView = (ImageView) convertView
			.findViewById(R.id.post_image);
			
			// Both branches set the block's visibility because a reused row may still carry the
			// other state.
			handline_left.setVisibility(View.VISIBLE);
			// The image address is stored as the tag before the load starts.
			imageView.setTag(handlinesBasicInfos.get(position).getImg());		
			// Unlike the activity lists, this call passes two extra integers, 108 and 80, after
			// the placeholder.
			imageDispose
			.loadDrawable(handlinesBasicInfos.get(position).getImg(),
					imageView,R.drawable.defalut_img_small,108,80);
			imageView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
