/*
 * Binds each auction entry to a row, using the same ActivitiesInfo type as the activities list and
 * reading every field by position from getActivities(). A row shows the title, start and end
 * times, status, auction type, point type, popularity, description and logo. The title and times
 * go through Html.fromHtml, so the <br> puts the end time on its own line. The logo is hidden when
 * the no-Wi-Fi image mode is on and the connection is not Wi-Fi; otherwise imageDispose loads it
 * with a default placeholder. setPostsList replaces the data without telling the list to redraw.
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

import com.belrimex.seventeenload.data.ActivitiesInfo;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.main.R;

public class AuctionsAdapter extends BaseAdapter{
	private Context _context;
	private ActivitiesInfo activitiesInfo;

	/** Constructor */
	public AuctionsAdapter(Context c, ActivitiesInfo activitiesInfo) {
		_context = c;
		this.activitiesInfo = activitiesInfo;
	}

	@Override
	public int getCount() {
		return activitiesInfo.getActivities().size();
	}

	@Override
	public Object getItem(int position) {
		return activitiesInfo.getActivities().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_auctions, null);
		}

		// 分类标签
		TextView autions_title = (TextView) convertView
				.findViewById(R.id.autions_title);
		// 调用fromHtml()方法，实现HTML标签Span效果
		
		// 设置界面标签内容
		autions_title.setText(Html.fromHtml(activitiesInfo.getActivities().get(position).getTitle()));
		
		TextView autions_time = (TextView) convertView
				.findViewById(R.id.autions_time);
		
		String start_time = activitiesInfo.getActivities().get(position).getStime();
		
		String end_time = activitiesInfo.getActivities().get(position).getEtime();
		
		autions_time.setText(Html.fromHtml("开始："+start_time+"<br> 结束："+end_time));
		
		TextView autions_status = (TextView) convertView
		.findViewById(R.id.autions_status);
		
		// Only the ended and running status strings set the label, with the same activity prefix
		// used by the activities list. Any other status leaves the reused view's earlier text in
		// place.
		if(activitiesInfo.getActivities().get(position).getStatus().equals("已结束"))
			autions_status.setText(Html.fromHtml("<font color='black'>活动："+"</font>"+"<font color='black'><b>"+activitiesInfo.getActivities().get(position).getStatus()+"</b></font>"));
		else if(activitiesInfo.getActivities().get(position).getStatus().equals("进行中"))
			autions_status.setText(Html.fromHtml("<font color='black'>活动："+"</font>"+"<font color='red'><b>"+activitiesInfo.getActivities().get(position).getStatus()+"</b></font>"));

		TextView autions_location = (TextView) convertView
				.findViewById(R.id.autions_location);
		// The view id reads location, but it holds the auction-type label filled from getJPType.
		autions_location.setText("竞拍类型："+activitiesInfo.getActivities().get(position).getJPType());
		
		TextView autions_ctype = (TextView) convertView
				.findViewById(R.id.autions_ctype);
		autions_ctype.setText("积分类型："+activitiesInfo.getActivities().get(position).getCType());

		
		TextView autions_popularity = (TextView) convertView
		.findViewById(R.id.autions_popularity);
		autions_popularity.setText("人气："+activitiesInfo.getActivities().get(position).getPopularity());
		
		TextView autions_description = (TextView) convertView
				.findViewById(R.id.autions_description);
		autions_description.setText("简介："+activitiesInfo.getActivities().get(position).getDepict());

		

		ImageView autions_image = (ImageView) convertView
		.findViewById(R.id.autions_image);
		// Images are skipped only when the no-Wi-Fi image mode is on and Config.linetype is not
		// "WIFI".
		if(Config.noWIFI_image_show_mode && !Config.linetype.equals("WIFI")) {
			autions_image.setVisibility(View.GONE);
		}
		else {
			autions_image.setVisibility(View.VISIBLE);
			// The logo address is stored as the view's tag before the load for it begins.
			autions_image.setTag(activitiesInfo.getActivities().get(position).getLogo());		
			imageDispose
			.loadDrawable(activitiesInfo.getActivities().get(position).getLogo(),
					autions_image,R.drawable.defalut_img_small);
		}
			
		return convertView;
	}
	public void setPostsList(ActivitiesInfo activitiesInfo) {
		// No notifyDataSetChanged here; the caller must trigger the redraw after swapping data.
		this.activitiesInfo = activitiesInfo;
		
	}

}
