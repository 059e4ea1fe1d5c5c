/*
 * Shows a rounded thumbnail for each selected image in a grid. The row count comes from imagedata,
 * but each cell's file path is read from GlobalSource.localImgUrl at the same position, so both
 * lists must hold matching entries in the same order.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.util.Metheds;

import java.util.ArrayList;

/**
 * 选中的图片展示
 */
public class SelectedPhotoAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> imagedata;

	public SelectedPhotoAdapter(Context c, ArrayList<String> imagedata) {
		context = c;
		this.imagedata = imagedata;
	}

	@Override
	public int getCount() {
		return imagedata.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selectedpic_gridview_item, null);
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		Bitmap bitmap;

		// The full file is decoded each time a cell is drawn; decodeFile yields null for an
		// unreadable path, and then no image is set on the cell.
		bitmap = BitmapFactory
				.decodeFile(GlobalSource.localImgUrl.get(position));
		
		if (bitmap != null) {
			// Scaled to exactly 80 by 80 pixels regardless of the source aspect ratio, after which
			// the full-size bitmap is recycled to free its memory.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
			bitmap.recycle();
			if (thumb != null) {
				// Corners are rounded with a radius of 10.
				thumb=Metheds.getRoundedCornerBitmap(thumb, 10.0F);//圆角
				imageView.setImageBitmap(thumb);
			}
		}

		return convertView;
	}
}
