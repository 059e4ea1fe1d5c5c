/*
 * Shows a paged list of posts for the fid read from the grandparent activity's intent, and opens a
 * post screen when a row is tapped. onCreate wires the list and a footer button, then starts
 * PostsListInfoRequestTask for page 1. Each footer tap advances requestPage and starts another
 * task, whose onPostExecute appends the new page to postsListInfo and rebuilds the adapter.
 * requestPage, totalPage and postsListInfo are shared between the UI handlers and the task: the
 * background step may roll requestPage back, and totalPage is known only after a result arrives.
 * The menu key toggles a popup with refresh, settings, about and exit, and back closes that popup
 * before it closes the screen.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.PostsListAllAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.net.GlobalSource;

/**
 * 描  述： 板块下帖子列表
 */
public class PostslistAll_Activity extends Activity {
	public ListView LView = null; 
	/**
	 * Page count derived in onPostExecute from the latest result; it stays 0 until the first page
	 * arrives.
	 */
	public int totalPage = 0;
	/**
	 * Page to request next: starts at 1, is advanced by the footer button, reset by refresh, and
	 * stepped back by doInBackground, so it is written on both the UI thread and the background
	 * thread.
	 */
	public int requestPage = 1 ;
	public String fid = "";
	public String title = "";
	public Intent intent_PostsList;
	/**
	 * Merged list of every page loaded so far; it is null until the first result and after a
	 * refresh, which tells onPostExecute to replace rather than append.
	 */
	public PostsListInfo postsListInfo;	
	public PostsListAllAdapter postsListAllAdapter = null;
	public TextView postlist_page_btn = null;
	public EditText pagEditText = null;	
	private RelativeLayout menu_refresh,menu_set,menu_exit,menu_about,loadingView;
	/**
	 * Records whether the popup was last opened; together with pw.isShowing it decides whether the
	 * menu key opens or closes it.
	 */
	private boolean menu_display = false;
	private Button loadingbtn;
	private PopupWindow pw = null;
	private ProgressDialog pdialog;

   @Override
    public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
   	   setContentView(R.layout.postslist_activity);
   	   ExitApplication.getInstance().addActivity(this);
	    // Extras come from the grandparent activity's intent, so this screen works only when
	    // nested two levels inside host activities; getParent returns null otherwise and this line
	    // throws.
	    Bundle b = PostslistAll_Activity.this.getParent().getParent().getIntent().getExtras();
	    title = b.getString("title");
	    fid = b.getString("fid");     
	    postsListInfo = null;
        LView = (ListView) findViewById(R.id.postslist_listview);
        LView.setDivider(getResources().getDrawable(R.drawable.divider));
        LView.setDividerHeight(2);
        loadingView = (RelativeLayout) LayoutInflater.from(PostslistAll_Activity.this).inflate(
                R.layout.loadingview, null);
        loadingbtn = (Button)loadingView.findViewById(R.id.load_btn);
        loadingbtn.setOnClickListener(new View.OnClickListener() {      	 
            public void onClick(View arg0) {
            	// The page is advanced before the check. Example: with totalPage 3 and requestPage
            	// 3, a tap makes it 4, 4 > 3 shows the last-page toast, and no request is made.
            	requestPage++;	            	
            	 if(requestPage > totalPage) {
            		 Toast.makeText(PostslistAll_Activity.this, "已经是底页了", Toast.LENGTH_LONG).show();
            	  }else {
                  	loadingData();
            	  }            	            	
            }
           });       
        postsListAllAdapter = new PostsListAllAdapter(this, postsListInfo);
          
      
        LView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	intent_PostsList = new Intent();
            	// Positions map straight onto the common post list; the loading footer's
            	// position equals the list size and opens nothing.
            	if(position == postsListInfo.common.size()) return;
            	String _tid = postsListInfo.common.get(position).getPostBasic().getTid();
            	// A tid of null or "0" marks a post that cannot be opened.
            	if((_tid == null) || _tid.equals("0")){
            		Toast.makeText(PostslistAll_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
            	}else{		              
                	intent_PostsList.setClass(PostslistAll_Activity.this, Posts_Activity.class);		               	                	                	              
                	intent_PostsList.putExtra("title", title);
                   	intent_PostsList.putExtra("fid", fid);               		               	               	   
                	intent_PostsList.putExtra("tid", _tid);		
                	startActivity(intent_PostsList);
            	}            	              	            	
            
            }
        });   	         
                // The first request loads page 1, since requestPage starts at 1 and postsListInfo
                // is null.
                new PostsListInfoRequestTask().execute();        
      }
   

     
	private void loadingData() {
		 new PostsListInfoRequestTask().execute();
	}
	              
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Stays false for keys other than menu and back; those are returned unhandled, without
    	// calling super.
    	boolean ifDo = false;
   	if(keyCode==KeyEvent.KEYCODE_MENU){
    		  	// The short-circuit keeps pw from being touched while it is still null, because
    		  	// menu_display stays false until the first popup exists. Each opening builds a
    		  	// fresh PopupWindow and fresh listeners.
    		  	if(menu_display == false || !pw.isShowing()) {
      			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
      			View layout = inflater.inflate(R.layout.menu, null);
    	    		pw = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	    		// The popup is anchored to a view looked up in the grandparent activity, at
    	    		// the bottom of the screen.
    	    		pw.showAtLocation((View) PostslistAll_Activity.this.getParent().getParent().findViewById(R.id.postslist_radio_bottom), Gravity.BOTTOM, 0, 0);
    	    		menu_refresh = (RelativeLayout) layout.findViewById(R.id.menu_refresh);
    	    		menu_refresh.setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	    			public void onClick(View arg0) {
    	    				pw.dismiss();
    	    				// Refresh restarts at page 1 and drops the merged list, so
    	    				// onPostExecute replaces it instead of appending; the list is hidden
    	    				// until it does.
    	    				requestPage = 1;
    	    				postsListInfo = null;
    	    				LView.setVisibility(View.GONE);
    	            		new PostsListInfoRequestTask().execute();	            		
    	    			}
    	    		});
    	    		menu_set = (RelativeLayout) layout.findViewById(R.id.menu_set);
    	    		menu_set.setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	    			public void onClick(View arg0) {
    	    				pw.dismiss();
    	    		    	Intent intent = new Intent();
    					intent.setClass(PostslistAll_Activity.this, More_SystemSet_Activity.class);
    					startActivity(intent);		
    	    			}
    	    		});
    	    		menu_about = (RelativeLayout) layout.findViewById(R.id.menu_about);
    	    		menu_about.setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	    			public void onClick(View arg0) {
    	    				pw.dismiss();
    					Intent intent = new Intent();
    					intent.setClass(PostslistAll_Activity.this, More_AboutAS_Activity.class);
    					startActivity(intent);		
    	    			}
    	    		});	
    	    		menu_exit = (RelativeLayout) layout.findViewById(R.id.menu_exit);
    	    		menu_exit.setOnClickListener(new View.OnClickListener() {
    	    			@Override
    	    			public void onClick(View arg0) {
    	    				pw.dismiss();
    	    				new AlertDialog.Builder(PostslistAll_Activity.this.getParent()).setTitle("提示信息").setMessage("是否关闭程序？")
    							   .setPositiveButton("确定", 
    									   new DialogInterface.OnClickListener() {

    										   @Override
    										   public void onClick(DialogInterface dialog, int which) {
    											  // Clears the signed-in user held in Config before
    											  // calling ExitApplication's exit.
    											  Config.uid = 0;
					                             Config.userName = "";
					                             Config.userHash = "";
					                             ExitApplication.getInstance().exit();  
    										   }
    								   })
    								   .setNegativeButton("关闭", null) 
    								   .show();
    	    			}
    	    		});	
         		menu_display = true;
         		ifDo = true;
     		}else{
     			       pw.dismiss();
                     menu_display = false;
                     ifDo = true;
     		 }       		  
    	}else if (keyCode == KeyEvent.KEYCODE_BACK) {
		 	  	// Back first closes an open popup; only when none is showing does it finish this
		 	  	// screen and clear Config.isEnterChildColum.
		 	  	if(menu_display == true && pw.isShowing()){
             	     pw.dismiss();
                   menu_display = false;      
                   ifDo = true;
             }else{            		                	     
					finish();
					Config.isEnterChildColum = false;
					ifDo = true;
             }
		}
	 return ifDo; 
    }

    
    /**
	 * 描  述： 板块下帖子异步请求网络类
	 */
    class PostsListInfoRequestTask	extends AsyncTask<Void,Void,PostsListInfo> {
		@Override
		protected void onPostExecute(PostsListInfo result) {
			// The dialog opened in onPreExecute is closed before any outcome is handled.
			pdialog.dismiss();		
			 // A null result is split by Config.online: offline offers the wireless settings
			 // screen, online is reported as a timeout, and any other result is merged.
			 if(!Config.online && result == null){
					new AlertDialog.Builder(PostslistAll_Activity.this.getParent()).setTitle("提示信息").setMessage("网络未连接")
							   .setPositiveButton("设置网络连接", 
									   new DialogInterface.OnClickListener() {

										   @Override
										   public void onClick(DialogInterface dialog, int which) {
											   startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));	
										   }
								   })
								   .setNegativeButton("关闭", null) 
								   .show();
				}else if(Config.online && result == null){
					Toast.makeText(PostslistAll_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
				}else {
	            // The scroll position is captured before the adapter is replaced and restored
	            // below, so an appended page does not jump the list back to the top.
	            int firstpos = LView.getFirstVisiblePosition();
				   
				    // Replace when nothing is held yet (first load or refresh) or the held list is
				    // empty; otherwise append the new page's posts in order.
				    if(postsListInfo == null || (postsListInfo.getCommonPosts().size() == 0)){
					   postsListInfo = result;
				    }else{
				   	   for (int i = 0; i < result.getCommonPosts().size(); i++) {
						    postsListInfo.getCommonPosts().add(result.getCommonPosts().get(i));
					   }
				   }
				   // The footer is detached and re-added around the new adapter so that one
				   // loading footer follows the items; adding it before setAdapter suits platform
				   // versions that accept footers only before an adapter is set.
				   LView.removeFooterView(loadingView);
				   postsListAllAdapter = new PostsListAllAdapter(PostslistAll_Activity.this,postsListInfo);
			       LView.addFooterView(loadingView);
				   LView.setAdapter(postsListAllAdapter);
				   LView.setVisibility(View.VISIBLE);
				   LView.setSelectionFromTop(firstpos, 0);
				   postsListAllAdapter.notifyDataSetChanged();					
				   // Ceiling division of getTopic by getPerPage. Example: 45 and 20 give (45 + 19)
				   // / 20 = 64 / 20 = 3. A per-page value of 0 would throw ArithmeticException.
				   totalPage = (result.getTopic() + result.getPerPage() -1)/result.getPerPage();
			}
		}
		
		@Override
		protected void onPreExecute() {
					super.onPreExecute();
				    // Progress and alert dialogs use the parent activity as context. The dialog
				    // cannot be cancelled, so it blocks input until onPostExecute dismisses it.
				    pdialog = new ProgressDialog(PostslistAll_Activity.this.getParent());
					pdialog.setMessage("网络数据请求中，请耐心等候！");
					pdialog.setCancelable(false);
					pdialog.show();
		 }
		
		@Override
		protected PostsListInfo doInBackground(Void... params) {
			           // The local variable shadows the field, so the background thread only
			           // fetches; merging into the field happens in onPostExecute on the UI
			           // thread.
			           PostsListInfo postsListInfo = DataDispose.getAllPostListInfo(fid,String.valueOf(requestPage));		              
			           // A failed later page rolls requestPage back so that the next footer tap
			           // retries the same page, and it also clears GlobalSource.postTypeList; a
			           // failed page 1 leaves requestPage at 1.
			           if(postsListInfo == null && requestPage != 1){
			        	      --requestPage;
			        	      GlobalSource.postTypeList.clear();
			           }            
	              return postsListInfo;
		}

		
	}
   
}
