/*
 * Shows one grid cell per image group, each ImageFileNameAndImageFileList pairing a name with a
 * list of file paths. A cell shows a 100x100 thumbnail of the group's first path and a
 * "name(count)" caption. Tapping it opens MyPhoto_Activity with the group's whole path list and
 * request code 1, so the hosting Activity gets that screen's result back. The context has to be an
 * Activity, because the click handler casts it.
 */
package com.belrimex.seventeenload.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.seventeenload.data.ImageFileNameAndImageFileList;
import com.belrimex.seventeenload.main.MyPhoto_Activity;
import com.belrimex.seventeenload.main.R;

import java.util.ArrayList;

public class MyPhotoListAdapter extends BaseAdapter {
	Context context;
	ArrayList<ImageFileNameAndImageFileList> imagedata;

	public MyPhotoListAdapter(Context c,
			ArrayList<ImageFileNameAndImageFileList> imagedata) {
		context = c;
		this.imagedata = imagedata;
	}

	@Override
	public int getCount() {
		return imagedata.size();
	}

	@Override
	public ImageFileNameAndImageFileList getItem(int position) {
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

		RelativeLayout gallery_image1 = (RelativeLayout) convertView
				.findViewById(R.id.gallery_image1);

		if (convertView.isSelected()) {
			gallery_image1.setBackgroundResource(R.drawable.tabs_bg_normal);
		} else {
			gallery_image1.setBackgroundResource(R.drawable.tabs_bg_normal);
		}
		// Final so the click listener created below can capture the group of this position.
		final ImageFileNameAndImageFileList imageList = imagedata.get(position);
		final ImageView imageView1 = (ImageView) convertView
				.findViewById(R.id.photogallery_image);
		// Each group needs at least one path; an empty file list throws IndexOutOfBoundsException
		// here.
		imageView1.setTag(imageList.getImageFileList().get(0));
		// A missing or undecodable first file yields null and leaves the image view showing its
		// previous bitmap; otherwise only the scaled 100x100 copy is kept.
		Bitmap bitmap1 = BitmapFactory.decodeFile(imageList.getImageFileList().get(0));
		if (bitmap1 != null) {
			Bitmap newBitmap1 = Bitmap.createScaledBitmap(bitmap1, 100, 100,
					true);
			bitmap1.recycle();
			if (newBitmap1 != null) {
				imageView1.setImageBitmap(newBitmap1);
			}
		}
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyPhoto_Activity.class);

				// The whole path list of the group travels under "imglist", and request code 1
				// lets the caller tell this result apart in onActivityResult.
				intent.putStringArrayListExtra("imglist",
						imageList.getImageFileList());
				((Activity) context).startActivityForResult(intent, 1);
			}
		});
		final TextView textView1 = (TextView) convertView
				.findViewById(R.id.photogallery_text);
		// The caption is the name plus the path count in brackets, e.g. a group "Camera" with 3
		// paths shows "Camera(3)"; Html.fromHtml renders any markup in the name.
		textView1.setText(Html.fromHtml(imageList.getImageFileName() + "("
				+ imageList.getImageFileList().size() + ")"));

		return convertView;
	}

	class ViewHolder {
		public RelativeLayout layout;
		public RelativeLayout img_layout;
		public ImageView image;
		public TextView title;
	}

}
