/*
 * Shows a grid of local image files, given as path strings, and lets the user pick one to hand
 * back to the calling screen. getView decodes each path into a 100x100 thumbnail. A tap either
 * warns that the path is already in GlobalSource.localImgUrl or sets an OK result carrying the
 * path and finishes the hosting screen. The context passed in has to be an Activity, because the
 * click handler casts it.
 */
package com.belrimex.seventeenload.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.main.MyPhotoList_Activity;
import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.net.GlobalSource;

import java.util.ArrayList;

public class MyPhotoAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> imagedata;

	public MyPhotoAdapter(Context c, ArrayList<String> imagedata) {
		context = c;
		this.imagedata = imagedata;
	}

	@Override
	public int getCount() {
		return imagedata.size();
	}

	@Override
	public String getItem(int position) {
		return imagedata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_gridview_item, null);
		}
		// Final so the click listener can capture it; each bind installs a new listener for the
		// current path, replacing the one left on a recycled view.
		final String imageurl = imagedata.get(position);
		final ImageView imageView1 = (ImageView) convertView
				.findViewById(R.id.photogallery_image);
		imageView1.setTag(imageurl);
		// The full-size file is decoded on every bind; a missing or undecodable path yields null
		// and the image view keeps whatever it showed before.
		Bitmap bitmap1 = BitmapFactory.decodeFile(imageurl);
		if (bitmap1 != null) {
			Bitmap newBitmap1 = Bitmap.createScaledBitmap(bitmap1, 100, 100,
					true);
			// Only the 100x100 copy is displayed, so the full-size bitmap is released right after
			// scaling.
			bitmap1.recycle();
			if (newBitmap1 != null) {
				imageView1.setImageBitmap(newBitmap1);
			}
		}
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A path that is already selected is refused with a toast, so the same file is not
				// returned twice.
				if (GlobalSource.localImgUrl.contains(imageurl)) {
					Toast.makeText(context, "该图片已选！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// This intent is not started; it only carries the chosen path back through
					// setResult under the key "imageurl".
					intent.setClass(context, MyPhotoList_Activity.class);

					Bundle b = new Bundle();
					b.putString("imageurl", imageurl);
					intent.putExtras(b);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}

			}
		});
		final TextView textView1 = (TextView) convertView
				.findViewById(R.id.photogallery_text);
		// The caption view from the shared grid item layout is hidden in this grid.
		textView1.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		public RelativeLayout layout;
		public RelativeLayout img_layout;
		public ImageView image;
		public TextView title;
	}

}
