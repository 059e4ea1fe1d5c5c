/*
 * Shows a swipeable gallery of full-size images from URLs passed in the "UrlList" Intent extra,
 * with a caption giving the current position out of the total. The activity registers itself with
 * ExitApplication. An inline adapter creates a fresh ImageView for each position and loads that
 * position's URL into it. The selection listener rewrites the caption each time the gallery
 * settles on another item.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.net.GlobalSource;

import java.util.ArrayList;

public class PostImg_Activity extends Activity {

	Gallery gallery_big;

	TextView textView;
	Gallery gallery;
	ArrayList<String> imgUrl;
	/**
	 * The URL count as text, computed once in onCreate; nothing here changes the list afterwards,
	 * so the caption total stays correct.
	 */
	String totalPages;

	
    
      

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_activity);
		
		ExitApplication.getInstance().addActivity(PostImg_Activity.this);
		imgUrl=getIntent().getStringArrayListExtra("UrlList");
		// Requires the "UrlList" extra: getStringArrayListExtra returns null when it is absent,
		// and size() then throws.
		totalPages=String.valueOf(imgUrl.size());
		 
		       
		
		gallery_big = (Gallery) findViewById(R.id.galleryimg_big);
		gallery_big.setAnimationDuration(1000);

	
		
		textView = (TextView) findViewById(R.id.img_textView);
		// Sets the caption for the first image before any selection callback arrives; its wording
		// differs slightly from the one written in onItemSelected.
		textView.setText("第1张，共" + totalPages + "张");

		gallery_big.setAdapter(new BaseAdapter() {
			public int getCount() {
				return imgUrl.size();
			}

			public Object getItem(int position) {
				// getItem and getItemId return fixed values; only getCount and getView supply real
				// data to the gallery.
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView,
					ViewGroup parent) {

				// convertView is never reused, so a new ImageView is built on every call.
				ImageView iv = new ImageView(PostImg_Activity.this);
				// Passes the URL, the pic_bg drawable and the screen width to imageDispose, which
				// fills this ImageView.
				imageDispose.loadGarlleyView(imgUrl.get(position), iv,
						R.drawable.pic_bg, GlobalSource.screenWidth);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				

				return iv;
			}
		});
		gallery_big.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position is zero-based, so selecting index 2 of 5 URLs shows "第3张/共5张".
				textView.setText("第" + String.valueOf(position + 1) + "张/共"+ totalPages + "张");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

}
