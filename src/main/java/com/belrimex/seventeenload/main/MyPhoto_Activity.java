/*
 * Shows a grid of image paths passed in the starting Intent under "imglist". When the shared
 * GlobalSource.localImgUrl list has entries, it also shows a second grid of those entries in a
 * bottom strip that is otherwise hidden. Each grid gets its cells from an adapter built over its
 * list during onCreate.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.belrimex.seventeenload.adapter.MyPhotoAdapter;
import com.belrimex.seventeenload.adapter.SelectedPhotoAdapter;
import com.belrimex.seventeenload.net.GlobalSource;

import java.util.ArrayList;

/**
 * MyPhoto_Activity.java的实现用途:显示本地相册中的图片列表<br>
 * 实现步骤:加载布局在GridView组件中显示图片列表
 */

public class MyPhoto_Activity extends Activity {

	GridView gridview;
	ArrayList<String> imgdata;
	MyPhotoAdapter adapter;
	GridView gridview_selectedpic;
	SelectedPhotoAdapter selectedPhotoAdapter;
	RelativeLayout piclist_bottom;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogridview);
	
		
		gridview = (GridView)findViewById(R.id.gridview);
		
		gridview_selectedpic=(GridView)findViewById(R.id.gridview_selectedpic);
		// A transparent selector means touching a cell in the selected-picture strip draws no
		// highlight.
		gridview_selectedpic.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		piclist_bottom=(RelativeLayout)findViewById(R.id.piclist_bottom);
		// Hidden by default; it is made visible below only when GlobalSource.localImgUrl has at
		// least one item.
		piclist_bottom.setVisibility(View.GONE);
		
		// Is null if the caller put no "imglist" extra; the list is handed to MyPhotoAdapter as it
		// is.
		imgdata=getIntent().getStringArrayListExtra("imglist");
		

		// The null test runs before size() so an unset list does not throw; an empty list keeps
		// the strip hidden, the same as null.
		if(GlobalSource.localImgUrl!=null&&GlobalSource.localImgUrl.size()!=0){

			piclist_bottom.setVisibility(View.VISIBLE);
			selectedPhotoAdapter=new SelectedPhotoAdapter(MyPhoto_Activity.this, GlobalSource.localImgUrl);
			gridview_selectedpic.setAdapter(selectedPhotoAdapter);

		}else{
			piclist_bottom.setVisibility(View.GONE);
		}

		adapter = new MyPhotoAdapter(this,imgdata);
		gridview.setAdapter(adapter);
				
	}
}
