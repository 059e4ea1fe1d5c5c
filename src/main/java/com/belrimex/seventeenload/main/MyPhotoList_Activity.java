/*
 * Shows a grid of images found on the device and, below it, a strip of images already chosen,
 * taken from the static GlobalSource.localImgUrl list. The device images are gathered off the UI
 * thread by RequestTask, which calls Metheds.getImg and then Metheds.getImageData, and the result
 * feeds MyPhotoListAdapter. When a child activity returns OK with request code 1, the "imageurl"
 * it sends back becomes this screen's own result and the screen closes.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.MyPhotoListAdapter;
import com.belrimex.seventeenload.adapter.SelectedPhotoAdapter;
import com.belrimex.seventeenload.data.ImageFileNameAndImageFileList;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.util.Metheds;

import java.util.ArrayList;

public class MyPhotoList_Activity extends Activity

{

    /**
     * 完成
     */
    private TextView titleright_btn; 
    
    RelativeLayout piclist_bottom;
    /**
     * 图片列表List
     */
    GridView gridview;
    MyPhotoListAdapter adapter;
    GridView gridview_selectedpic; //已选中图片列表
    SelectedPhotoAdapter selectedPhotoAdapter;
    ArrayList<String> imgList = new ArrayList<String>(1);
    
    /**
     *选中图片预览
     */
    ImageView selectedpic1;
    ImageView selectedpic2;
    ImageView selectedpic3;
   
    LinearLayout selectimgs;

    @Override
    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogridview);
        
        gridview = (GridView)findViewById(R.id.gridview);
        gridview.setFocusable(true);
        
        piclist_bottom = (RelativeLayout) findViewById(R.id.piclist_bottom);
        // The strip starts hidden and is shown below only when selected images exist.
        piclist_bottom.setVisibility(View.GONE);
        
        gridview_selectedpic = (GridView)findViewById(R.id.gridview_selectedpic);
        gridview_selectedpic.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        titleright_btn = (TextView) findViewById(R.id.titleright_btn); // 完成
        titleright_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes without setting a result, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        
        // 已选中的图片
        if (GlobalSource.localImgUrl != null && GlobalSource.localImgUrl.size() != 0)
        { // 构造适配器，并且把图片名称的数据传递进去
            // A null or empty GlobalSource.localImgUrl keeps the strip hidden; otherwise
            // SelectedPhotoAdapter shows those entries.
            piclist_bottom.setVisibility(View.VISIBLE);
            piclist_bottom.setFocusable(false);
            selectedPhotoAdapter = new SelectedPhotoAdapter(this,GlobalSource.localImgUrl);
            gridview_selectedpic.setAdapter(selectedPhotoAdapter);
        }
        else
        {
            piclist_bottom.setVisibility(View.GONE);
        }
        
         // imgdata is declared with the initializer null, so on a newly created instance this
         // takes the task branch.
         if(imgdata != null)
        {
          adapter = new MyPhotoListAdapter(this, imgdata); // 构造适配器，并且把图片名称的数据传递进去
          gridview.setAdapter(adapter);
        }else
        {
           new RequestTask().execute();
           gridview.setFocusable(true);
        }
        
    }
    
    private ArrayList<ImageFileNameAndImageFileList> imgdata =null;
    
    /**
     * The callbacks run in order. onPreExecute shows a dialog on the UI thread, doInBackground
     * queries images off that thread, and onPostExecute closes the dialog and fills the grid.
     */
    public class RequestTask extends AsyncTask<Void, Void,ArrayList<ImageFileNameAndImageFileList>>
    {
        private ProgressDialog pdialog;
        @Override
        protected void onPostExecute(ArrayList<ImageFileNameAndImageFileList> result)
        {
            // The dialog is cancelled first, so it closes even when no images were found.
            pdialog.cancel();
            imgdata=result;
            // A null or an empty result shows the toast instead of an adapter; imgdata still keeps
            // the result.
            if(result!=null&&result.size()!=0)
            {
                 adapter = new MyPhotoListAdapter(MyPhotoList_Activity.this, result); // 构造适配器，并且把图片名称的数据传递进去
                 gridview.setAdapter(adapter);
                 gridview.setFocusable(true); 
            }else
            {
                Toast.makeText(MyPhotoList_Activity.this, "无图片文件！", Toast.LENGTH_SHORT).show();
            }
        }

     
        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();
            pdialog = new ProgressDialog(MyPhotoList_Activity.this);
            pdialog.setMessage("图片获取中，请稍等！");
            // Not cancelable, so the user cannot dismiss it while the query runs.
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected ArrayList<ImageFileNameAndImageFileList> doInBackground(Void... prams)
        {
            ArrayList<ImageFileNameAndImageFileList> data =new ArrayList<ImageFileNameAndImageFileList>(1);
            ArrayList<Uri> imgUrl = new ArrayList<Uri>(1);
            // The empty lists created above are replaced by the return values of these two calls.
            imgUrl = Metheds.getImg(MyPhotoList_Activity.this);
            data = Metheds.getImageData(imgUrl);
            return data;
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Results other than RESULT_OK are ignored, and only OK results are passed on to
        // super.onActivityResult.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 1)

            {
                // Expects the returned Intent to carry extras with "imageurl"; the value is
                // wrapped again in a new Bundle for this screen's result.
                String imageurl = data.getExtras().getString("imageurl");
                Intent intent = new Intent();
                intent.setClass(MyPhotoList_Activity.this, ReplyPost_Activity.class);
                Bundle b = new Bundle();
                b.putString("imageurl", imageurl);
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);// 返回值
                finish();

            }
            else
            {
                // Reached for an OK result with any request code other than 1.
                Toast.makeText(MyPhotoList_Activity.this, "获取图像失败！", Toast.LENGTH_LONG).show();
            }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
    
}
