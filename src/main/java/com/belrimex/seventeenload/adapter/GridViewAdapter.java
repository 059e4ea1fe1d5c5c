/*
 * Fills a grid with face images, one cell per FaceInfo. Each cell's drawable is built from the
 * entry's path through imageDispose.getTextImg. If that call throws IOException, the cell falls
 * back to the app icon.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrimex.seventeenload.data.FaceInfo;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.main.R;

import java.io.IOException;
import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with its argument.
	 */
	ArrayList<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
    Context context;

    public GridViewAdapter(Context c, ArrayList<FaceInfo> f) {
        context = c;
        faceInfos = f;
    }
    
    @Override
    public int getCount() {
        return faceInfos.size();
    }
 
    @Override
    public FaceInfo getItem(int position) {
        return faceInfos.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.grid_row, null);
        }
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.gridView_ImageView01);
        // The default picture stays in place if the load below throws.
        Drawable drawable=context.getResources().getDrawable(R.drawable.icon);
        // The drawable is rebuilt on every bind, reused cells included; nothing is cached here.
        try {
			drawable = imageDispose.getTextImg(context, faceInfos.get(position).getPath(), null, null);
		} catch (IOException e) {
			// The failure is only printed, and the cell still shows the icon.
			e.printStackTrace();
		}
        imageView.setImageDrawable(drawable);

        return convertView;
    }
}
