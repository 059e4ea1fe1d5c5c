/*
 * Shows a forum's topped posts in a ListView, reading title and fid from the intent of the
 * activity two levels up in the parent chain. onCreate sets up the list and a footer, then starts
 * an AsyncTask that fetches posts for fid and requestPage off the UI thread. onPostExecute either
 * reports a failure or replaces or appends the data, rebuilds the adapter and restores the scroll
 * position. Tapping a row opens Posts_Activity for that post's tid. The menu key toggles a popup
 * whose items refresh, open settings or about, or exit, and the back key closes the popup or
 * finishes.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.PostsListTopAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;

public class PostslistTop_Activity extends Activity { 
	public ListView LView=null;
	public Intent intent_PostsList;
	public int totalPage=0;
	/**
	 * Sent to DataDispose as a string page number; it starts at 1 and no shown code changes it.
	 */
	public int requestPage=1;
	/**
	 * Read in onCreate, used for every request and forwarded to Posts_Activity.
	 */
	public String fid="";
	
	public String title="";
	public PostsListInfo postsListInfo;
	public PostsListTopAdapter postsListTopAdapter=null;
	public EditText pagEditText=null;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so each task replaces the previous
	 * dialog.
	 */
	private ProgressDialog pdialog;
	
	private RelativeLayout menu_refresh; 
	private RelativeLayout menu_set; 
	private RelativeLayout menu_about; 
	private RelativeLayout menu_exit;
	/**
	 * Set true when the popup is built and false when a key closes it; the key tests read it
	 * before touching pw.
	 */
	private boolean menu_display=false;
	/**
	 * Stays null until the first menu key press; the menu test is !menu_display first, so
	 * pw.isShowing() is never reached while pw is null.
	 */
	private PopupWindow pw=null;
	private Button loadingbtn;
	private RelativeLayout loadingView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postslist_activity);
		// Registers with the ExitApplication singleton, whose exit() the exit menu item calls.
		ExitApplication.getInstance().addActivity(this);
		//取得上一窗口传过来的参数
		Bundle b=this.getParent().getParent().getIntent().getExtras();
		// The extras come from getParent().getParent(), so this activity only works when hosted
		// two levels deep; a missing parent or missing extras would throw here.
		title=b.getString("title");
		fid=b.getString("fid");
		
		
		// Starting at null makes the first successful result take the replace branch in
		// onPostExecute.
		postsListInfo=null;
		//实例化分页view
		loadingView=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.loadingview, null);
		loadingbtn=(Button)loadingView.findViewById(R.id.load_btn);	
		
		LView=(ListView)findViewById(R.id.postslist_listview);
		LView.setDivider(getResources().getDrawable(R.drawable.divider));
		LView.setDividerHeight(2);
	
	    // The adapter is not attached to LView here; onPostExecute builds and sets a new one once
	    // data arrives.
	    postsListTopAdapter=new PostsListTopAdapter(this,postsListInfo); 	    
	    //添加监听器	
	    LView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				intent_PostsList=new Intent();
			     // position indexes topped directly; the footer view's position equals the list
			     // size and opens nothing.
			     if(position==postsListInfo.topped.size()) return;
			     String _tid=postsListInfo.topped.get(position).getPostBasic().getTid();
			     
			     // A null tid or "0" counts as not enterable and shows a toast instead.
			     if(_tid!=null&&!_tid.equals("0"))
			     {  
			    	 intent_PostsList.setClass(PostslistTop_Activity.this,Posts_Activity.class);
			    	 intent_PostsList.putExtra("title", title);
			    	 intent_PostsList.putExtra("fid", fid);
			    	 intent_PostsList.putExtra("tid", _tid);
			    	 PostslistTop_Activity.this.startActivity(intent_PostsList);
			     }
			     else  Toast.makeText(PostslistTop_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
				
			}      
	        });
	   
	    //请求数据
	    new PostsListInfoRequestTask().execute();//首次发起请求来填充数据
	}
    
	class PostsListInfoRequestTask extends AsyncTask<Void,Void, PostsListInfo>{
		
		@Override
		protected void onPostExecute(PostsListInfo result) {			
			// Dismissed before the result is checked, so the blocking dialog closes on success and
			// on failure alike.
			pdialog.dismiss();
			// A null result is split by Config.online: offline shows a dialog linking to wireless
			// settings, online is treated as a timeout; existing list contents are left untouched
			// in both cases (a refresh has hidden them).
			if(!Config.online&&result==null)
			{
				// Dialogs use the parent activity as their context because this activity is
				// embedded.
				AlertDialog.Builder builder1=new AlertDialog.Builder(PostslistTop_Activity.this.getParent());
			     builder1.setTitle("提示信息");
			     builder1.setMessage("网络未连接");
			     builder1.setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
			     }).setNegativeButton("关闭", null).show();		
			}
			else if(Config.online&&result==null)
				Toast.makeText(PostslistTop_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			else
			{
				// The footer is removed and re-added around setAdapter so it stays the single last
				// row; any exception from removal is ignored.
				try
				{ LView.removeFooterView(loadingView);
				}
				catch(Exception e)
				{}
				// Captured before the adapter swap and restored below, so if row 12 was first
				// visible it is still first visible after new posts are appended.
				int firstpos=LView.getFirstVisiblePosition();
				// A refresh sets postsListInfo to null, which sends it into this replace branch.
				if(postsListInfo==null||postsListInfo.getToppedPosts().size()==0)  //如果列表内没有数据，刷新数据
					postsListInfo=result;
				else  //如果列表内有数据，分页加载
				{
					// Only the topped posts of the new result are copied; with 5 shown and 3
					// returned the list holds 8 and the footer reads "共8个置顶帖".
					for(int i=0;i<result.getToppedPosts().size();i++)
					  postsListInfo.getToppedPosts().add(result.getToppedPosts().get(i));
				}
				postsListTopAdapter=new PostsListTopAdapter(PostslistTop_Activity.this,postsListInfo);
				// Added before setAdapter, as older ListView versions require a footer to be added
				// before the adapter is set.
				LView.addFooterView(loadingView);
				LView.setAdapter(postsListTopAdapter);//填入改装过的适配器
				// Undoes the GONE set by the refresh handler.
				LView.setVisibility(View.VISIBLE);
				//跳到指定位置
				LView.setSelectionFromTop(firstpos,0);
				loadingbtn.setText("共"+postsListInfo.getToppedPosts().size()+"个置顶帖");
				postsListTopAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            pdialog=new ProgressDialog(PostslistTop_Activity.this.getParent());
            pdialog.setMessage("网络数据请求中，请耐心等候！");
            // Non-cancelable, so the user waits until onPostExecute dismisses it.
            pdialog.setCancelable(false);
            pdialog.show();     
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			
			// Runs on a background thread; a null return drives the two error branches in
			// onPostExecute.
			return DataDispose.getTopPostListInfo(fid, String.valueOf(requestPage));
		}   	
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     	// Stays true for the menu and back keys to mark them handled; other keys return false.
     	boolean result = true;
    	if(keyCode == KeyEvent.KEYCODE_MENU){
    		if(!menu_display || !pw.isShowing())
    		{
    		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View view = inflater.inflate(R.layout.menu, null);
    		// A fresh popup and view are inflated on each opening, so every listener below is
    		// bound again.
    		pw = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);            
    		// Anchored to a view in the grandparent's layout, which must contain
    		// postslist_radio_bottom.
    		pw.showAtLocation((View) this.getParent().getParent().findViewById(R.id.postslist_radio_bottom),Gravity.BOTTOM, 0, 0);  
    		
    		menu_refresh = (RelativeLayout)view.findViewById(R.id.menu_refresh);
			menu_refresh.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The menu item handlers dismiss the popup but leave menu_display true; the key
	            	// tests also ask pw.isShowing().
	            	pw.dismiss();
	                // Clearing the data makes the next result replace the list instead of
	                // appending to it.
	                postsListInfo=null;
	                LView.setVisibility(View.GONE);
	                new PostsListInfoRequestTask().execute();				
	            }
        });
			
            menu_set = (RelativeLayout)view.findViewById(R.id.menu_set);
			menu_set.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	pw.dismiss();
    				Intent intent = new Intent();  
    		    	intent.setClass(PostslistTop_Activity.this, More_SystemSet_Activity.class);
    		    	startActivity(intent);
	            }
        });
			
            menu_about = (RelativeLayout)view.findViewById(R.id.menu_about);
           
			menu_about.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	pw.dismiss();
					Intent intent = new Intent();  
			    	intent.setClass(PostslistTop_Activity.this, More_AboutAS_Activity.class);
			    	startActivity(intent);
	            }
         });
            menu_exit = (RelativeLayout)view.findViewById(R.id.menu_exit);
            menu_exit.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	pw.dismiss();
	                new AlertDialog.Builder(PostslistTop_Activity.this.getParent())   
                    .setTitle("提示信息")  
                    .setMessage("是否关闭程序？")  
                    .setPositiveButton("确定",   
                            new DialogInterface.OnClickListener() {   
                                public void onClick(DialogInterface dialog,   
                                        int which) {
                            		// Clears the stored login fields in Config before the whole
                            		// app is closed.
                            		Config.uid=0;
                            		Config.userName="";
                                	Config.userHash="";
                                    ExitApplication.getInstance().exit();
                                }})
                    .setNegativeButton("关闭", null).show();
              }
      });          
    		menu_display = true;
    		}
    		else
    		{
    			// A menu key press while the popup is showing closes it.
    			pw.dismiss();
    			menu_display = false;
    		}
    	}	
    	
    	else if (keyCode == KeyEvent.KEYCODE_BACK){          
    		    // The back key closes an open popup first and only finishes the activity when none
    		    // is showing.
    		    if(menu_display && pw.isShowing()){
    		    	pw.dismiss();
    		    	menu_display = false;
    		    }
    		    else {
    		    	finish();
    		    	// Resets the shared Config.isEnterChildColum flag when leaving this screen.
    		    	Config.isEnterChildColum=false;
    		    }
    		}
    	else{
    		result = false;
    	}
    	return result;
    	} 	
    
}
