/*
 * Shows a paged list of digest posts for the fid read from the grandparent activity's intent, and
 * opens a post screen for a tapped row. onCreate starts DigestPostRequestTask for page 1. Each
 * footer tap advances currentpage and starts another task, whose onPostExecute appends the page to
 * hotPostInfo and rebuilds the adapter. currentpage is shared between the UI handlers and the
 * background step, which rolls it back after a failed later page. The menu key toggles a popup
 * with refresh, settings, about and exit, and back closes the popup before it closes the screen.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.HotPostAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.HotPostInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;

/**
 * 描  述：精华帖列表
 */
public class PostslistDigest_Activity extends Activity {
	private ListView listview;  	
	/**
	 * Next page to fetch: advanced by the footer, reset to 1 by refresh, and stepped back by
	 * doInBackground when a later page fails.
	 */
	private int currentpage = 1;
	/**
	 * Every digest post loaded so far; it is null until the first result and after a refresh,
	 * which makes onPostExecute replace instead of append.
	 */
	public HotPostInfo hotPostInfo;
	public String fid = "";
	public String title = "";
	private RelativeLayout menu_refresh,menu_set,menu_exit,menu_about,loadingView;
	private boolean menu_display = false;
    private Button loadingbtn;
    private PopupWindow pw = null;
	private ProgressDialog pdialog;
	private int totalPage = 0;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
	         super.onCreate(savedInstanceState);
		     setContentView(R.layout.listview);
		     ExitApplication.getInstance().addActivity(this);
		     // Title and fid come from the grandparent's intent, so the activity must be nested
		     // two levels deep; getParent returns null otherwise.
		     Bundle b = PostslistDigest_Activity.this.getParent().getParent().getIntent().getExtras();
		     title = b.getString("title");
		     fid = b.getString("fid");
	           listview = (ListView)findViewById(R.id.basic_listview);
	           listview.setDivider(getResources().getDrawable(R.drawable.divider));
	           listview.setDividerHeight(2);
	           loadingView = (RelativeLayout) LayoutInflater.from(PostslistDigest_Activity.this).inflate(
	        		   R.layout.loadingview, null);
	           loadingbtn = (Button)loadingView.findViewById(R.id.load_btn);
	           loadingbtn.setOnClickListener(new View.OnClickListener() {      	 
                   public void onClick(View arg0) {
                	   // There is no upper bound here: every tap advances the page and requests
                	   // it, and the end is noticed only when a response holds no posts.
                	   currentpage++;                	            	            	            	
                	   loadingData();
                   }
               });
	           // Starting the request before the item listener is set causes no race, because
	           // onPostExecute runs on the UI thread only after onCreate returns.
	           new DigestPostRequestTask().execute();	           
	           listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	               public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	            	        Intent intent_PostsList = new Intent();
	                	intent_PostsList.setClass(PostslistDigest_Activity.this, Posts_Activity.class);
	                	// A tid is compared with Integer 0 through equals, so it matches only if
	                	// getTid returns an Integer. The loading footer's position equals the list
	                	// size and opens nothing.
	                	if(position == hotPostInfo.getHotPosts().size()) return;
	                	if((hotPostInfo.getHotPosts().get(position).getTid() == null) || hotPostInfo.getHotPosts().get(position).getTid().equals(0)){
	                		Toast.makeText(PostslistDigest_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
	                	}else{		       
	                		// Title, fid and tid are taken from the tapped post itself, not from
	                		// this screen's own title and fid fields.
	                		intent_PostsList.putExtra("title", hotPostInfo.getHotPosts().get(position).getTitle());
							intent_PostsList.putExtra("fid", hotPostInfo.getHotPosts().get(position).getFid());					
							intent_PostsList.putExtra("tid", hotPostInfo.getHotPosts().get(position).getTid());
	 	                    startActivity(intent_PostsList);
	                	}
	               }
	           });
	    }
	
	private void loadingData() {
		 new DigestPostRequestTask().execute();
	}
	
    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
  	        // Stays false for keys other than menu and back, which are returned unhandled without
  	        // calling super.
  	        boolean ifDo = false;
       	   	if(keyCode==KeyEvent.KEYCODE_MENU){
       	    		  	// The short-circuit avoids touching pw while it is null before the first
       	    		  	// popup. Each opening creates a new PopupWindow and wires its four entries
       	    		  	// again.
       	    		  	if(menu_display == false || !pw.isShowing()) {
         			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
         			View layout = inflater.inflate(R.layout.menu, null);
       	    		pw = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       	    		// The popup is anchored to a view found in the grandparent activity, at the
       	    		// bottom edge.
       	    		pw.showAtLocation((View) PostslistDigest_Activity.this.getParent().getParent().findViewById(R.id.postslist_radio_bottom), Gravity.BOTTOM, 0, 0);
       	    		menu_refresh = (RelativeLayout) layout.findViewById(R.id.menu_refresh);
       	    		menu_refresh.setOnClickListener(new View.OnClickListener() {
       	    			@Override
       	    			public void onClick(View arg0) {
       	    				pw.dismiss();
       	    				// Refresh resets to page 1 and drops the merged list, so the next
       	    				// result replaces it; the list is hidden until it does.
       	    				currentpage = 1;
       	    				hotPostInfo = null;
       	    				listview.setVisibility(View.GONE);
       	            		new DigestPostRequestTask().execute();	            			
       	    			}
       	    		});
       	    		menu_set = (RelativeLayout) layout.findViewById(R.id.menu_set);
       	    		menu_set.setOnClickListener(new View.OnClickListener() {
       	    			@Override
       	    			public void onClick(View arg0) {
       	    				pw.dismiss();
       	    		    	Intent intent = new Intent();
       					intent.setClass(PostslistDigest_Activity.this, More_SystemSet_Activity.class);
       					startActivity(intent);		
       	    			}
       	    		});
       	    		menu_about = (RelativeLayout) layout.findViewById(R.id.menu_about);
       	    		menu_about.setOnClickListener(new View.OnClickListener() {
       	    			@Override
       	    			public void onClick(View arg0) {
       	    				pw.dismiss();
       					Intent intent = new Intent();
       					intent.setClass(PostslistDigest_Activity.this, More_AboutAS_Activity.class);
       					startActivity(intent);		
       	    			}
       	    		});	
       	    		menu_exit = (RelativeLayout) layout.findViewById(R.id.menu_exit);
       	    		menu_exit.setOnClickListener(new View.OnClickListener() {
       	    			@Override
       	    			public void onClick(View arg0) {
       	    				pw.dismiss();
       	    				new AlertDialog.Builder(PostslistDigest_Activity.this.getParent()).setTitle("提示信息").setMessage("是否关闭程序？")
             							   .setPositiveButton("确定", 
             									   new DialogInterface.OnClickListener() {

             										   @Override
             										   public void onClick(DialogInterface dialog, int which) {
             											  // Clears the signed-in user held in Config before
             											  // ExitApplication's exit is called.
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
		 	  	// Back closes a showing popup first; otherwise it finishes this screen and clears
		 	  	// Config.isEnterChildColum.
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

	private class DigestPostRequestTask extends AsyncTask<Void,Void,HotPostInfo>  {

		@Override
		protected void onPostExecute(HotPostInfo result) {

			// The progress dialog from onPreExecute is dismissed whatever the outcome.
			pdialog.dismiss();
			// There are four outcomes: no data while offline (offer wireless settings), no data
			// while online (timeout toast), a page with no posts (shown as the last page, list
			// left as it was), and a page to merge.
			if(!Config.online && result == null){
				new AlertDialog.Builder(PostslistDigest_Activity.this.getParent()).setTitle("提示信息").setMessage("网络未连接")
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
				Toast.makeText(PostslistDigest_Activity.this, "网络连接超时！", Toast.LENGTH_SHORT).show();
			}else if(result.getHotPosts().size() == 0){
				Toast.makeText(PostslistDigest_Activity.this, "已经是底页了", Toast.LENGTH_SHORT).show();	
				
			}else {
				  // The first visible row is saved before the adapter is rebuilt and restored
				  // after, so appending keeps the user's place.
				  int firstpos = listview.getFirstVisiblePosition();
					   // Replace when nothing is held yet, as after onCreate or refresh, or the
					   // held list is empty; otherwise append the new posts in order.
					   if((hotPostInfo == null) || (hotPostInfo.getHotPosts().size() == 0)){
						    hotPostInfo = result;
					   }else{
					   	for (int i = 0; i < result.getHotPosts().size(); i++) {
							 hotPostInfo.getHotPosts().add(result.getHotPosts().get(i));
						    }
					   }
					   // Removing and re-adding the footer keeps one loading footer after the
					   // items; adding it before setAdapter suits platform versions that accept
					   // footers only before an adapter is set.
					   listview.removeFooterView(loadingView);
					   HotPostAdapter hotPostAdapter = new HotPostAdapter(PostslistDigest_Activity.this,hotPostInfo);
				       listview.addFooterView(loadingView);
					   listview.setAdapter(hotPostAdapter);
					   listview.setVisibility(View.VISIBLE);
					   listview.setSelectionFromTop(firstpos, 0);
					   // Ceiling division of getPages by getPerPage. Example: 45 and 20 give (45 +
					   // 19) / 20 = 3; a per-page value of 0 would throw ArithmeticException.
					   totalPage = (result.getPages() + result.getPerPage() -1)/result.getPerPage();				        				        					   
				}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    // Dialogs use the parent activity as context; this one cannot be cancelled, so input
		    // is blocked until onPostExecute dismisses it.
		    pdialog = new ProgressDialog(PostslistDigest_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected HotPostInfo doInBackground(Void... params) {
			        // The local variable shadows the field, so the background thread does not
			        // touch the merged list; that happens on the UI thread in onPostExecute.
			        HotPostInfo hotPostInfo = DataDispose.getDigestPostInfo(fid,String.valueOf(currentpage));
                 // After a failed later page the counter is stepped back so the next tap retries
                 // it; a failed page 1 stays at 1. No shared global list is cleared here.
                 if(hotPostInfo == null && currentpage != 1){
                	      --currentpage;                	      
                 }

			return hotPostInfo;
		}
		
	}
}
