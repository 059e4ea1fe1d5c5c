/*
 * Binds each activity in an ActivitiesInfo to a row, reading every field by position from
 * getActivities(). A row shows the title and the start and end times, both rendered through
 * Html.fromHtml, plus the status, board, description and logo. The logo is hidden when the
 * no-Wi-Fi image mode is on and the connection is not Wi-Fi; otherwise it is fetched through
 * imageDispose with a small default placeholder. setPostsList swaps the data source without
 * telling the list to redraw.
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

public class ActivitiesAdapter extends BaseAdapter{
	private Context _context;
	private ActivitiesInfo activitiesInfo;

	/** Constructor */
	public ActivitiesAdapter(Context c, ActivitiesInfo activitiesInfo) {
		_context = c;
		this.activitiesInfo = activitiesInfo;
	}

	@Override
	public int getCount() {
		// The count comes from the current ActivitiesInfo, so it follows whatever setPostsList
		// last stored.
		return activitiesInfo.getActivities().size();
	}

	@Override
	public Object getItem(int position) {
		return activitiesInfo.getActivities().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_activities, null);
		}

		// 分类标签
		TextView activities_title = (TextView) convertView
				.findViewById(R.id.activities_title);
		// 调用fromHtml()方法，实现HTML标签Span效果
		
		// 设置界面标签内容
		activities_title.setText(Html.fromHtml(activitiesInfo.getActivities().get(position).getTitle()));
		
		TextView activities_time = (TextView) convertView
				.findViewById(R.id.activities_time);
		
		String start_time = activitiesInfo.getActivities().get(position).getStime();
		
		String end_time = activitiesInfo.getActivities().get(position).getEtime();
		
		// Once parsed as HTML, the <br> tag puts the end time on its own line under the start
		// time.
		activities_time.setText(Html.fromHtml("开始："+start_time+"<br> 结束："+end_time));
		
		TextView activities_status = (TextView) convertView
		.findViewById(R.id.activities_status);
		
		// Only these two status strings set the label: the ended one in bold black, the running
		// one in bold red. Any other value leaves whatever text the inflated or reused view
		// already had.
		if(activitiesInfo.getActivities().get(position).getStatus().equals("已结束"))
			activities_status.setText(Html.fromHtml("<font color='black'>活动："+"</font>"+"<font color='black'><b>"+activitiesInfo.getActivities().get(position).getStatus()+"</b></font>"));
		else if(activitiesInfo.getActivities().get(position).getStatus().equals("进行中"))
			activities_status.setText(Html.fromHtml("<font color='black'>活动："+"</font>"+"<font color='red'><b>"+activitiesInfo.getActivities().get(position).getStatus()+"</b></font>"));
		TextView activities_location = (TextView) convertView
				.findViewById(R.id.activities_location);
		activities_location.setText("版块："+activitiesInfo.getActivities().get(position).getAddress());
		
		TextView activities_description = (TextView) convertView
				.findViewById(R.id.activities_description);
		activities_description.setText("简介："+activitiesInfo.getActivities().get(position).getDepict());

		

		ImageView activities_image = (ImageView) convertView
		.findViewById(R.id.activities_image);
		// Images are skipped only when the no-Wi-Fi image mode is on and Config.linetype is
		// anything other than "WIFI".
		if(Config.noWIFI_image_show_mode && !Config.linetype.equals("WIFI")) {
			activities_image.setVisibility(View.GONE);
		}
		else {
			activities_image.setVisibility(View.VISIBLE);
			// The logo address is stored as the view's tag before the load for that address
			// starts.
			activities_image.setTag(activitiesInfo.getActivities().get(position).getLogo());		
			imageDispose
			.loadDrawable(activitiesInfo.getActivities().get(position).getLogo(),
					activities_image,R.drawable.defalut_img_small);
		}
			
		return convertView;
	}
	public void setPostsList(ActivitiesInfo activitiesInfo) {
		// Does not call notifyDataSetChanged; the caller must call it for the rows to be rebuilt.
		this.activitiesInfo = activitiesInfo;
		
	}

}
