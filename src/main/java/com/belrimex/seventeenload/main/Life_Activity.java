/*
 * Shows recommended posts for six life categories in one shared ListView, switching between the
 * categories with a row of top tab buttons. Each category has its own cached PostsListInfo,
 * adapter and request page, plus an AsyncTask that fetches one page through
 * DataDispose.getRecommandPostInfo using that category's GlobalSource forum id. On success, each
 * task appends the page to its cache or replaces the cache, rebuilds the adapter with a loading
 * footer, and selects its own tab. The shared index top_tab decides which category's fields are
 * used by tab clicks, the footer's load-more button, the menu's refresh item and item clicks. The
 * Menu key opens a popup menu anchored in the parent Activity, and Back closes that popup or asks
 * before exiting.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
 * Fields come in six parallel groups, one per category. Tab index 0 is tourism, 1 food, 2
 * marriage, 3 parent-child, 4 house decoration and 5 entertainment, and changeBackground,
 * loadingData, the refresh item and the item-click handler all use the same numbering.
 */
public class Life_Activity  extends Activity {
	
	/**
	 * Visible only while Config.userName is null or empty. Both onCreate and onResume apply that
	 * test, so the button hides after a login done on another screen.
	 */
	public TextView titleright_btn;
	/**
	 * One ListView serves all six categories; the tasks and the tab clicks swap its adapter to the
	 * chosen category's adapter.
	 */
	private ListView listView;
	/**
	 * Footer row holding the load-more button. The tasks remove it and add it back on every
	 * successful load.
	 */
	private RelativeLayout loadingView;
	private Button loadingbtn;
	/**
	 * Shared by all six tasks. Each onPreExecute stores a new dialog here, and each onPostExecute
	 * dismisses whatever dialog this field holds at that moment.
	 */
	private ProgressDialog pdialog;
	
	//菜单相关
	private boolean menu_display = false;  //当前，菜单是否显示
	/**
	 * Built anew on each Menu press that opens the menu, and null until the first such press.
	 */
	private PopupWindow pw = null;  //菜单
	private RelativeLayout menu_set;  //系统设置按钮
	private RelativeLayout menu_about;  //关于按钮
	private RelativeLayout menu_exit;  //退出按钮
	private RelativeLayout menu_refresh;  //刷新按钮
	
	//顶部选项卡相关
	private Button life_tourism;  //旅游推荐
	private Button life_food;  //美食推荐
	private Button life_marriage;  //婚嫁推荐
	private Button life_parentchild;  //亲子推荐
	private Button life_entertainment;  //娱乐推荐
	private Button life_housedecorate;  //装修推荐
	/**
	 * Besides the tab clicks, each task sets this to its own index after a successful load, so the
	 * list and the tab highlight stay on the same category.
	 */
	private int top_tab = 0;  //顶部记录选项卡；0：旅游，1：美食，2：婚嫁，3：亲子，4：装修，5：娱乐
	
	//旅游推荐相关
	private PostsListInfo tourisminfo = null;  //旅游推荐数据
	private PostsListAllAdapter tourismadapter = null;
	/**
	 * Set by the tourism task as the ceiling of getTopic() / 20. For example, 45 topics gives (45
	 * + 19) / 20 = 3 pages.
	 */
	private int totalPage_tourism = 0;  //旅游推荐数据总页码
	/**
	 * loadingData raises this by one before fetching, and the refresh item sets it back to 1.
	 * doInBackground lowers it again when a fetch fails on a page above 1. For example, a failed
	 * fetch of page 3 returns it to 2, so the next load-more asks for page 3 again.
	 */
	private int requestPage_tourism = 1;  //请求页码
	
	//美食推荐相关
	private PostsListInfo foodinfo = null;  //美食推荐数据
	/**
	 * Adapter for the food list, rebuilt over foodinfo after each successful food load.
	 */
	private PostsListAllAdapter foodadapter = null;
	private int totalPage_food = 0;  //美食推荐数据总页码
	/**
	 * Same roles as the tourism page fields, used for the food category (index 1).
	 */
	private int requestPage_food = 1;  //请求页码
	
	//亲子推荐相关
	private PostsListInfo parentchildinfo = null;  //亲子推荐数据
	private PostsListAllAdapter parentchildadapter = null;
	private int totalPage_parentchild = 0;  //亲子推荐数据总页码
	/**
	 * Same roles as the tourism page fields, used for the parent-child category (index 3).
	 */
	private int requestPage_parentchild = 1;  //请求页码
	
	//娱乐推荐相关
	private PostsListInfo entertainmentsinfo = null;
	private PostsListAllAdapter entertainmentadapter = null;
	/**
	 * Ceiling of entertainmentsinfo.getTopic() / 20, written after each successful entertainment
	 * load.
	 */
	private int totalPage_entertainment = 0;
	private int requestPage_entertainment = 1;  //请求页码
	
	//婚嫁推荐相关
	private PostsListInfo marriageinfo = null;  //婚嫁推荐数据
	private PostsListAllAdapter marriageadapter = null;
	private int totalPage_marriage = 0;  //婚嫁推荐数据总页码
	/**
	 * Same roles as the tourism page fields, used for the marriage category (index 2).
	 */
	private int requestPage_marriage = 1;  //请求页码
	
	//装修推荐相关
	private PostsListInfo housedecorateinfo = null;  //装修推荐数据
	private PostsListAllAdapter housedecorateadapter = null;
	private int totalPage_housedecorate = 0;  //装修推荐数据总页码
	/**
	 * Same roles as the tourism page fields, used for the house decoration category (index 4).
	 */
	private int requestPage_housedecorate = 1;  //请求页码
	
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Must come before every findViewById call below, because they look up views in this
		// layout.
		setContentView(R.layout.life_activity); 
		
		//将activity添加到退出列表中
		ExitApplication.getInstance().addActivity(this); 
		
		//设置标题栏按钮
		titleright_btn = (TextView)findViewById(R.id.titleright_btn);
		// Opens the account manager. The button is clickable only while it is visible, which means
		// no user is logged in.
		titleright_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//跳转到账号管理
				Intent intent = new Intent();
				intent.setClass(Life_Activity.this, More_Accountmanager_Activity.class);
				startActivity(intent);
			}
			
		});
		//判断用户是否登陆 
		if(Config.userName != null && !Config.userName.equals("")){
			//用户登陆
			titleright_btn.setVisibility(View.GONE);
		}else{
			//用户未登陆
			titleright_btn.setVisibility(View.VISIBLE);
			// The logged-out label. The same check runs again in onResume, after returning from
			// the account manager.
			titleright_btn.setText("登录");
		}
		
		listView = (ListView)findViewById(R.id.life_listview);
		
		//初始化顶部选项卡
		life_tourism = (Button)findViewById(R.id.life_tourism);
		life_food = (Button)findViewById(R.id.life_food);
		life_marriage = (Button)findViewById(R.id.life_marriage);
		life_parentchild = (Button)findViewById(R.id.life_parentchild);
		life_housedecorate = (Button)findViewById(R.id.life_housedecorate);
		life_entertainment = (Button)findViewById(R.id.life_entertainment);
		
		//初始化ListView的loading页面
		loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.loadingview, null);
		loadingbtn = (Button)loadingView.findViewById(R.id.load_btn);
		// The footer button loads the next page of whichever category top_tab currently names.
		loadingbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				loadingData();
			}	
		});
		
		//请求旅游推荐详情
		new TourismRequestTask().execute();
		
		//旅游推荐点击事件
		life_tourism.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The restyle happens before the index test, so tapping the tab that is already
				// selected only re-applies its highlight and reloads nothing.
				changeBackground(0);
				if(top_tab != 0){
					// Hides the previous category's rows. If no cache exists, the list stays
					// hidden until the tourism task shows it on success.
					listView.setVisibility(View.GONE);
					if(tourisminfo != null){
						listView.setVisibility(View.VISIBLE);
						// Reuses the cached adapter. The footer added by an earlier load is still
						// attached to the ListView, so setAdapter wraps the cached adapter
						// together with it.
						listView.setAdapter(tourismadapter);
					}else{
						//请求数据
						new TourismRequestTask().execute();
					}
				}
				// Set even while a request is still running, so item clicks and load-more already
				// act on this category.
				top_tab = 0;
			}
		});
		//美食推荐点击事件
		life_food.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the tourism tab, for food (index 1).
				changeBackground(1);
				if(top_tab != 1){
					listView.setVisibility(View.GONE);
					if(foodinfo != null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(foodadapter);
					}else{
						//请求数据
						new FoodRequestTask().execute();
					}
				}
				top_tab = 1;
			}
		});
		//婚嫁推荐点击事件
		life_marriage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the tourism tab, for marriage (index 2).
				changeBackground(2);
				if(top_tab != 2){
					listView.setVisibility(View.GONE);
					if(marriageinfo != null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(marriageadapter);
					}else{
						//请求数据
						new MarriageRequestTask().execute();
					}
				}
				top_tab = 2;
			}
		});
		//亲子推荐点击事件
		life_parentchild.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the tourism tab, for parent-child (index 3).
				changeBackground(3);
				if(top_tab != 3){
					listView.setVisibility(View.GONE);
					if(parentchildinfo != null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(parentchildadapter);
					}else{
						//请求数据
						new ParentChildRequestTask().execute();
					}
				}
				top_tab = 3;
			}
		});
		//装修推荐点击事件
		life_housedecorate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the tourism tab, for house decoration (index 4).
				changeBackground(4);
				if(top_tab != 4){
					listView.setVisibility(View.GONE);
					if(housedecorateinfo != null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(housedecorateadapter);
					}else{
						//请求数据
						new HouseDecorateRequestTask().execute();
					}
				}
				top_tab = 4;
			}
		});
		//娱乐推荐
		life_entertainment.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same flow as the tourism tab, for entertainment (index 5).
				changeBackground(5);
				if(top_tab != 5){
					listView.setVisibility(View.GONE);
					if(entertainmentsinfo != null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(entertainmentadapter);
					}else{
						//请求数据
						new EntertainmentRequestTask().execute();
					}
				}
				top_tab = 5;
			}			
		});
		
		//推荐ListView的点击事件监听
		listView.setOnItemClickListener(new OnItemClickListener(){

			// The list has no header views, so position indexes the category's post list directly.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				//点击条目跳转到帖子详情界面
				Intent intent_Posts = new Intent();
				intent_Posts.setClass(Life_Activity.this, Posts_Activity.class);
				// Each branch reads the info of the current top_tab. Positions match its list only
				// because the adapter shown was built from that same info; the loading footer sits
				// after the last item, at position == size, and opens nothing.
				if(arg1 == loadingView){
					return;
				}
				// A post whose tid is null or equals 0 is not opened and gets a toast instead.
				// Otherwise its title, tid and fid go to Posts_Activity as extras.
				if(top_tab == 0){
					//设置帖子
					if(tourisminfo.getCommonPosts().get(position).getPostBasic().getTid() != null && 
							!tourisminfo.getCommonPosts().get(position).getPostBasic().getTid().equals(0)){
						intent_Posts.putExtra("title", tourisminfo.getCommonPosts().get(position).getPostBasic().getTitle());
						intent_Posts.putExtra("tid", tourisminfo.getCommonPosts().get(position).getPostBasic().getTid());
						intent_Posts.putExtra("fid", tourisminfo.getCommonPosts().get(position).getPostBasic().getFid());
						
						startActivity(intent_Posts);
					}else{
						Toast.makeText(Life_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}
				}else if(top_tab == 1){
					// Same tid check and extras as the tourism branch, read from foodinfo.
					if(foodinfo.getCommonPosts().get(position).getPostBasic().getTid() != null && 
							!foodinfo.getCommonPosts().get(position).getPostBasic().getTid().equals(0)){
						intent_Posts.putExtra("title", foodinfo.getCommonPosts().get(position).getPostBasic().getTitle());
						intent_Posts.putExtra("tid", foodinfo.getCommonPosts().get(position).getPostBasic().getTid());
						intent_Posts.putExtra("fid", foodinfo.getCommonPosts().get(position).getPostBasic().getFid());
						
						startActivity(intent_Posts);
					}else{
						Toast.makeText(Life_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}
				}else if(top_tab == 2){
					// Same tid check and extras as the tourism branch, read from marriageinfo.
					if(marriageinfo.getCommonPosts().get(position).getPostBasic().getTid() != null && 
							!marriageinfo.getCommonPosts().get(position).getPostBasic().getTid().equals(0)){
						intent_Posts.putExtra("title", marriageinfo.getCommonPosts().get(position).getPostBasic().getTitle());
						intent_Posts.putExtra("tid", marriageinfo.getCommonPosts().get(position).getPostBasic().getTid());
						intent_Posts.putExtra("fid", marriageinfo.getCommonPosts().get(position).getPostBasic().getFid());
						
						startActivity(intent_Posts);
					}else{
						Toast.makeText(Life_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}
				}else if(top_tab == 3){
					// Same tid check and extras as the tourism branch, read from parentchildinfo.
					if(parentchildinfo.getCommonPosts().get(position).getPostBasic().getTid() != null && 
							!parentchildinfo.getCommonPosts().get(position).getPostBasic().getTid().equals(0)){
						intent_Posts.putExtra("title", parentchildinfo.getCommonPosts().get(position).getPostBasic().getTitle());
						intent_Posts.putExtra("tid", parentchildinfo.getCommonPosts().get(position).getPostBasic().getTid());
						intent_Posts.putExtra("fid", parentchildinfo.getCommonPosts().get(position).getPostBasic().getFid());
						
						startActivity(intent_Posts);
					}else{
						Toast.makeText(Life_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}
				}else if(top_tab == 4){
					// Same tid check and extras as the tourism branch, read from
					// housedecorateinfo.
					if(housedecorateinfo.getCommonPosts().get(position).getPostBasic().getTid() != null && 
							!housedecorateinfo.getCommonPosts().get(position).getPostBasic().getTid().equals(0)){
						intent_Posts.putExtra("title", housedecorateinfo.getCommonPosts().get(position).getPostBasic().getTitle());
						intent_Posts.putExtra("tid", housedecorateinfo.getCommonPosts().get(position).getPostBasic().getTid());
						intent_Posts.putExtra("fid", housedecorateinfo.getCommonPosts().get(position).getPostBasic().getFid());
						
						startActivity(intent_Posts);
					}else{
						Toast.makeText(Life_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}
				}else if(top_tab == 5){
					// Same tid check and extras as the tourism branch, read from
					// entertainmentsinfo.
					if(entertainmentsinfo.getCommonPosts().get(position).getPostBasic().getTid() != null && 
							!entertainmentsinfo.getCommonPosts().get(position).getPostBasic().getTid().equals(0)){
						intent_Posts.putExtra("title", entertainmentsinfo.getCommonPosts().get(position).getPostBasic().getTitle());
						intent_Posts.putExtra("tid", entertainmentsinfo.getCommonPosts().get(position).getPostBasic().getTid());
						intent_Posts.putExtra("fid", entertainmentsinfo.getCommonPosts().get(position).getPostBasic().getFid());
						
						startActivity(intent_Posts);
					}else{
						Toast.makeText(Life_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	@Override
	protected void onPause() { 
		// Closes the popup so it does not stay on screen over the activity that takes focus next.
		super.onPause();
		
		//当activity被挂起，关闭当前显示的菜单显示
		if(pw != null && pw.isShowing()){  //当菜单显示时
			pw.dismiss();
		}
	}
	
	/**
	 * 
	 * 方法名：changeBackground
	 * 功能：设置选项卡背景
	 * 参数：selectButton
	 * 返回：void
	 */
	private void changeBackground(int selectButton){
		// Exactly one of the six buttons gets the selected background and white text when the
		// argument is between 0 and 5; any other value leaves all six in the normal style. For
		// example, changeBackground(2) highlights only the marriage button and turns the other
		// five gray.
		if(selectButton == 0){
			life_tourism.setBackgroundResource(R.drawable.topbar_btnbg_select);
			life_tourism.setTextColor(getResources().getColor(R.color.white));
		}else{
			life_tourism.setBackgroundResource(R.drawable.topbar_bg_normal);
			life_tourism.setTextColor(getResources().getColor(R.color.text_gray));
		}
		
		if(selectButton == 1){
			life_food.setBackgroundResource(R.drawable.topbar_btnbg_select);
			life_food.setTextColor(getResources().getColor(R.color.white));
		}else{
			life_food.setBackgroundResource(R.drawable.topbar_bg_normal);
			life_food.setTextColor(getResources().getColor(R.color.text_gray));
		}
		
		if(selectButton == 2){
			life_marriage.setBackgroundResource(R.drawable.topbar_btnbg_select);
			life_marriage.setTextColor(getResources().getColor(R.color.white));
		}else{
			life_marriage.setBackgroundResource(R.drawable.topbar_bg_normal);
			life_marriage.setTextColor(getResources().getColor(R.color.text_gray));
		}
		
		if(selectButton == 3){
			life_parentchild.setBackgroundResource(R.drawable.topbar_btnbg_select);
			life_parentchild.setTextColor(getResources().getColor(R.color.white));
		}else{
			life_parentchild.setBackgroundResource(R.drawable.topbar_bg_normal);
			life_parentchild.setTextColor(getResources().getColor(R.color.text_gray));
		}
		
		if(selectButton == 4){
			life_housedecorate.setBackgroundResource(R.drawable.topbar_btnbg_select);
			life_housedecorate.setTextColor(getResources().getColor(R.color.white));
		}else{
			life_housedecorate.setBackgroundResource(R.drawable.topbar_bg_normal);
			life_housedecorate.setTextColor(getResources().getColor(R.color.text_gray));
		}
		
		if(selectButton == 5){
			life_entertainment.setBackgroundResource(R.drawable.topbar_btnbg_select);
			life_entertainment.setTextColor(getResources().getColor(R.color.white));
		}else{
			life_entertainment.setBackgroundResource(R.drawable.topbar_bg_normal);
			life_entertainment.setTextColor(getResources().getColor(R.color.text_gray));
		}

	}
	
	@Override
	protected void onResume() {
		// Re-checks the login each time the screen returns, for example after the account manager.
		super.onResume();
		
		//判断用户是否登陆
		if(Config.userName != null && !Config.userName.equals("")){
			//用户登陆
			titleright_btn.setVisibility(View.GONE);
		}else{
			//用户未登陆
			titleright_btn.setVisibility(View.VISIBLE);
			titleright_btn.setText("登录");
		}
	}
	
	/**
	 * 
	 * 方法名：loadingData
	 * 功能：用于加载更多数据
	 * 返回：void
	 */
	private void loadingData(){
		//判断当前选项卡状况；0：旅游，1：美食，2：婚嫁，3：亲子，4：装修，5：娱乐
		if(top_tab == 0){  //旅游
			// The page is raised before the task starts because doInBackground reads this field on
			// its worker thread. A top_tab outside 0 to 5 matches no branch and loads nothing.
			requestPage_tourism ++;
			new TourismRequestTask().execute();
		}else if(top_tab == 1){  //美食
			requestPage_food ++;
			new FoodRequestTask().execute();
		}else if(top_tab == 2){  //婚嫁
			requestPage_marriage ++;
			new MarriageRequestTask().execute();
		}else if(top_tab == 3){  //亲子
			requestPage_parentchild ++;
			new ParentChildRequestTask().execute();
		}else if(top_tab == 4){
			requestPage_housedecorate ++;
			new HouseDecorateRequestTask().execute();
		}else if(top_tab == 5){
			requestPage_entertainment ++;
			new EntertainmentRequestTask().execute();
		}
	}
	
	/**
	 * 方法名：onKeyDown
	 * 功能：物理按键事件
	 * 参数：keyCode,event
	 * 返回：boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Becomes true only for a Menu or Back press handled below, and every other key returns
		// false.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_MENU){  //菜单键
			// When menu_display is false, the || short-circuits and pw.isShowing() is not called.
			// This test therefore never touches pw while it is still null, because menu_display
			// becomes true only after pw is created.
			if(!menu_display || !pw.isShowing()){  //菜单未显示
				//显示菜单
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View popview = inflater.inflate(R.layout.menu, null);
				// Full width and as tall as its content; a fresh popup and fresh item listeners
				// are built on each opening.
				pw = new PopupWindow(popview,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// The anchor is looked up in the parent Activity's layout, which is main_radio or
				// postslist_radio_bottom depending on Config.isEnterChildColum. With
				// Gravity.BOTTOM and zero offsets, the popup sits at the bottom of that window.
				if(!Config.isEnterChildColum){
					pw.showAtLocation((View) this.getParent().findViewById(R.id.main_radio), Gravity.BOTTOM, 0, 0);
				}else{
					pw.showAtLocation((View) this.getParent().findViewById(R.id.postslist_radio_bottom), Gravity.BOTTOM, 0, 0);
				}
				
				menu_refresh = (RelativeLayout)popview.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// The list is hidden with the data it shows until a result shows it again.
						listView.setVisibility(View.GONE);
						// Each branch closes the popup, sets the page back to 1 and nulls the
						// cache. The null makes the task store the result as new data instead of
						// appending it, and it makes a later tab click request the data again.
						if(top_tab == 0){
							pw.dismiss();
							requestPage_tourism = 1;
							tourisminfo = null;
							new TourismRequestTask().execute();
						}else if(top_tab == 1){
							pw.dismiss();
							requestPage_food = 1;
							foodinfo = null;
							new FoodRequestTask().execute();
						}else if(top_tab == 2){
							pw.dismiss();
							requestPage_marriage = 1;
							marriageinfo = null;
							new MarriageRequestTask().execute();
						}else if(top_tab == 3){
							pw.dismiss();
							requestPage_parentchild = 1;
							parentchildinfo = null;
							new ParentChildRequestTask().execute();
						}else if(top_tab == 4){
							pw.dismiss();
							requestPage_housedecorate = 1;
							housedecorateinfo= null;
							new HouseDecorateRequestTask().execute();
						}else if(top_tab == 5){
							pw.dismiss();
							requestPage_entertainment = 1;
							entertainmentsinfo= null;
							new EntertainmentRequestTask().execute();
						}
					}
					
				});
				
				// Closes the popup before opening system settings.
				menu_set = (RelativeLayout)popview.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(Life_Activity.this, More_SystemSet_Activity.class);
						startActivity(intent);
					}
					
				});
				
				// Closes the popup before opening the about screen.
				menu_about = (RelativeLayout)popview.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(Life_Activity.this, More_AboutAS_Activity.class);
						startActivity(intent);
					}
					
				});
				
				// Closes the popup, then asks for confirmation; confirming clears login state and
				// exits.
				menu_exit = (RelativeLayout)popview.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						pw.dismiss();
						//确认是否退出
						AlertDialog.Builder builder = new AlertDialog.Builder(Life_Activity.this);
						builder.setTitle("提示信息").setMessage("是否关闭程序？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//将用户退出登陆
								Config.uid = 0;
								// An empty userName is treated as logged out by the title button
								// checks.
								Config.userName = "";
								Config.userHash = "";
								
								//退出程序
								ExitApplication.getInstance().exit();
							}
						}).setNegativeButton("关闭", null).show();	
					}
					
				});
				// menu_display only follows the key handling in this method. Closing the popup
				// through its own items, or in onPause, leaves it true, so the key tests also ask
				// pw.isShowing().
				menu_display = true;
				flag = true;
			}else{  //当菜单显示时
				//关闭菜单对话框
				pw.dismiss();
				menu_display = false;
				flag = true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back closes the popup when it is showing. Otherwise it opens the exit dialog, and in
			// both cases the key is reported as handled.
			if(menu_display && pw.isShowing()){
				pw.dismiss();
				menu_display = false;
				flag = true;
			}else {
				//确认是否退出
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示信息").setMessage("是否关闭程序？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//将用户退出登陆
						Config.uid = 0;
						// Same logout and exit steps as the menu's exit item.
						Config.userName = "";
						Config.userHash = "";
						
						//退出程序
						ExitApplication.getInstance().exit();
					}
				}).setNegativeButton("关闭", null).show();
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 
	 * 方法名：TourismRequestTask
	 * 功能：旅游推荐页面请求数据的异步任务
	 */
	class TourismRequestTask extends AsyncTask<Void , Void , PostsListInfo>{

		/**
		 * Runs on the UI thread after doInBackground. It dismisses the dialog first, then picks
		 * one outcome from the result.
		 */
		@Override
		protected void onPostExecute(PostsListInfo result) {
			pdialog.dismiss();
			// The first two tests cover every null result, whether Config.online is true or false,
			// so the result is non-null by the size test. A null result gives the network-settings
			// dialog when offline or a timeout toast when online, while an empty list means there
			// is no further page.
			if(!Config.online && result == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Life_Activity.this);
				builder.setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity( new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();	
			}else if(Config.online && result == null){
				Toast.makeText(Life_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			}else if(result.getCommonPosts().size() == 0){
				Toast.makeText(Life_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}else{
				//记录当前listview的位置
				int firstpos = listView.getFirstVisiblePosition();
				//判断选择栏目是否已经加载过数据
				if(tourisminfo != null && tourisminfo.getCommonPosts().size() != 0){
					//获取请求到的数据
					for(int i = 0 ;i<result.getCommonPosts().size() ;i++){
						// Adds the new page after the rows already held, in the order received.
						tourisminfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}else{
					// A first load, or one after refresh nulled the field, keeps the result object
					// itself as the cache.
					tourisminfo = result;	
				}
				try{
					// Removing first keeps a single footer; the call throws when nothing can be
					// removed, and that exception is ignored.
					listView.removeFooterView(loadingView);
				}catch(Exception e){}
				// A new adapter is built over the whole cached list each time, including earlier
				// pages.
				tourismadapter = new PostsListAllAdapter(Life_Activity.this, tourisminfo);
				// The footer is added before setAdapter because older ListView versions accept
				// footers only before an adapter is set.
				listView.addFooterView(loadingView);
				listView.setAdapter(tourismadapter);
				// Restores the first visible row recorded before the adapter change, so appending
				// a page does not jump the list back to the top.
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				//记录总页码
				totalPage_tourism = (tourisminfo.getTopic() + 20 - 1) / 20;
				
				tourismadapter.notifyDataSetChanged();
				// Selects tab 0 on success, so a result that arrives after the user picked another
				// tab switches the list and tab back to tourism.
				changeBackground(0);
				top_tab = 0;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the parent Activity, which this screen is embedded in, so getParent() must
			// be non-null. It is not cancelable, so it stays until onPostExecute dismisses it.
			pdialog = new ProgressDialog(Life_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			// Reads the page on the worker thread and passes it as a string, along with the
			// tourism forum id.
			PostsListInfo plinfo = DataDispose.getRecommandPostInfo(GlobalSource.tourism_fid, String.valueOf(requestPage_tourism));
			// A failed fetch of page 1 leaves the page at 1, while any higher page steps back by
			// one, undoing loadingData's increment.
			if(plinfo == null && requestPage_tourism != 1){
				requestPage_tourism --;
			}
			return plinfo;
		}
		
	}
	
	/**
	 * 
	 * 方法名：FoodRequestTask
	 * 功能：美食推荐页面请求数据的异步任务
	 */
	class FoodRequestTask extends AsyncTask<Void , Void , PostsListInfo>{

		@Override
		protected void onPostExecute(PostsListInfo result) {
			// Same outcome handling as the tourism task, applied to the food fields with tab index
			// 1.
			pdialog.dismiss();
			if(!Config.online && result == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Life_Activity.this);
				builder.setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity( new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();	
			}else if(Config.online && result == null){
				Toast.makeText(Life_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			}else if(result.getCommonPosts().size() == 0){
				Toast.makeText(Life_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}else{
				//记录当前listview的位置
				int firstpos = listView.getFirstVisiblePosition();
				//判断选择栏目是否已经加载过数据
				if(foodinfo != null && foodinfo.getCommonPosts().size() != 0){
					//获取请求到的数据
					for(int i = 0 ;i<result.getCommonPosts().size() ;i++){
						foodinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}else{
					foodinfo = result;	
				}
				try{
					listView.removeFooterView(loadingView);
				}catch(Exception e){}
				foodadapter = new PostsListAllAdapter(Life_Activity.this, foodinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(foodadapter);
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				//记录总页码
				totalPage_food = (foodinfo.getTopic() + 20 - 1) / 20;
				
				foodadapter.notifyDataSetChanged();
				changeBackground(1);
				top_tab = 1;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Life_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			// Fetches the food forum's current page; on failure above page 1 the page steps back,
			// as in the tourism task.
			PostsListInfo plinfo = DataDispose.getRecommandPostInfo(GlobalSource.food_fid, String.valueOf(requestPage_food));
			if(plinfo == null && requestPage_food != 1){
				requestPage_food --;
			}
			return plinfo;
		}
		
	}
	
	/**
	 * 
	 * 方法名：MarriageRequestTask
	 * 功能：婚嫁推荐页面请求数据的异步任务
	 */
	class MarriageRequestTask extends AsyncTask<Void , Void , PostsListInfo>{

		@Override
		protected void onPostExecute(PostsListInfo result) {
			// Same outcome handling as the tourism task, applied to the marriage fields with tab
			// index 2.
			pdialog.dismiss();
			if(!Config.online && result == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Life_Activity.this);
				builder.setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity( new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();	
			}else if(Config.online && result == null){
				Toast.makeText(Life_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			}else if(result.getCommonPosts().size() == 0){
				Toast.makeText(Life_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}else{
				//记录当前listview的位置
				int firstpos = listView.getFirstVisiblePosition();
				//判断选择栏目是否已经加载过数据
				if(marriageinfo != null && marriageinfo.getCommonPosts().size() != 0){
					//获取请求到的数据
					for(int i = 0 ;i<result.getCommonPosts().size() ;i++){
						marriageinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}else{
					marriageinfo = result;	
				}
				try{
					listView.removeFooterView(loadingView);
				}catch(Exception e){}
				marriageadapter = new PostsListAllAdapter(Life_Activity.this, marriageinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(marriageadapter);
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				//记录总页码
				totalPage_marriage = (marriageinfo.getTopic() + 20 - 1) / 20;
				
				marriageadapter.notifyDataSetChanged();
				changeBackground(2);
				top_tab = 2;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Life_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			// Fetches the marriage forum's current page, stepping back one page on failure above
			// page 1.
			PostsListInfo plinfo = DataDispose.getRecommandPostInfo(GlobalSource.marriage_fid, String.valueOf(requestPage_marriage));
			if(plinfo == null && requestPage_marriage != 1){
				requestPage_marriage --;
			}
			return plinfo;
		}
		
	}
	
	/**
	 * 
	 * 方法名：ParentChildRequestTask
	 * 功能：亲子推荐页面请求数据的异步任务
	 */
	class ParentChildRequestTask extends AsyncTask<Void , Void , PostsListInfo>{

		@Override
		protected void onPostExecute(PostsListInfo result) {
			// Same outcome handling as the tourism task, applied to the parent-child fields with
			// tab index 3.
			pdialog.dismiss();
			if(!Config.online && result == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Life_Activity.this);
				builder.setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity( new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();	
			}else if(Config.online && result == null){
				Toast.makeText(Life_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			}else if(result.getCommonPosts().size() == 0){
				Toast.makeText(Life_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}else{
				//记录当前listview的位置
				int firstpos = listView.getFirstVisiblePosition();
				//判断选择栏目是否已经加载过数据
				if(parentchildinfo != null && parentchildinfo.getCommonPosts().size() != 0){
					//获取请求到的数据
					for(int i = 0 ;i<result.getCommonPosts().size() ;i++){
						parentchildinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}else{
					parentchildinfo = result;	
				}
				try{
					listView.removeFooterView(loadingView);
				}catch(Exception e){}
				parentchildadapter = new PostsListAllAdapter(Life_Activity.this, parentchildinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(parentchildadapter);
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				//记录总页码
				totalPage_parentchild = (parentchildinfo.getTopic() + 20 - 1) / 20;
				
				parentchildadapter.notifyDataSetChanged();
				changeBackground(3);
				top_tab = 3;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Life_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			// Fetches the parent-child forum's current page, stepping back one page on failure
			// above page 1.
			PostsListInfo plinfo = DataDispose.getRecommandPostInfo(GlobalSource.parentchild_fid, String.valueOf(requestPage_parentchild));
			if(plinfo == null && requestPage_parentchild != 1){
				requestPage_parentchild --;
			}
			return plinfo;
		}
		
	}
	
	/**
	 * 
	 * 方法名：HouseDecorateRequestTask
	 * 功能：装修推荐页面请求数据的异步任务
	 */
	class HouseDecorateRequestTask extends AsyncTask<Void , Void , PostsListInfo>{

		@Override
		protected void onPostExecute(PostsListInfo result) {
			// Same outcome handling as the tourism task, applied to the house decoration fields
			// with tab index 4.
			pdialog.dismiss();
			if(!Config.online && result == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Life_Activity.this);
				builder.setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity( new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();	
			}else if(Config.online && result == null){
				Toast.makeText(Life_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			}else if(result.getCommonPosts().size() == 0){
				Toast.makeText(Life_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}else{
				//记录当前listview的位置
				int firstpos = listView.getFirstVisiblePosition();
				//判断选择栏目是否已经加载过数据
				if(housedecorateinfo != null && housedecorateinfo.getCommonPosts().size() != 0){
					//获取请求到的数据
					for(int i = 0 ;i<result.getCommonPosts().size() ;i++){
						housedecorateinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}else{
					housedecorateinfo = result;	
				}
				try{
					listView.removeFooterView(loadingView);
				}catch(Exception e){}
				housedecorateadapter = new PostsListAllAdapter(Life_Activity.this, housedecorateinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(housedecorateadapter);
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				//记录总页码
				totalPage_housedecorate = (housedecorateinfo.getTopic() + 20 - 1) / 20;
				
				housedecorateadapter.notifyDataSetChanged();
				changeBackground(4);
				top_tab = 4;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Life_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			// Fetches the house decoration forum's current page, stepping back one page on failure
			// above page 1.
			PostsListInfo plinfo = DataDispose.getRecommandPostInfo(GlobalSource.housedecorate_fid, String.valueOf(requestPage_housedecorate));
			if(plinfo == null && requestPage_housedecorate != 1){
				requestPage_housedecorate --;
			}
			return plinfo;
		}
		
	}
	
	/**
	 * 
	 * 方法名：EntertainmentRequestTask
	 * 功能：娱乐推荐页面请求数据的异步任务
	 */
	class EntertainmentRequestTask extends AsyncTask<Void , Void , PostsListInfo>{

		@Override
		protected void onPostExecute(PostsListInfo result) {
			// Same outcome handling as the tourism task, applied to the entertainment fields with
			// tab index 5.
			pdialog.dismiss();
			if(!Config.online && result == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Life_Activity.this);
				builder.setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity( new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();	
			}else if(Config.online && result == null){
				// This task alone words its online-but-null toast as a connection error and asks
				// the user to refresh.
				Toast.makeText(Life_Activity.this, "网络连接错误，请刷新！", Toast.LENGTH_LONG).show();
			}else if(result.getCommonPosts().size() == 0){
				Toast.makeText(Life_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}else{
				//记录当前listview的位置
				int firstpos = listView.getFirstVisiblePosition();
				//判断选择栏目是否已经加载过数据
				if(entertainmentsinfo != null && entertainmentsinfo.getCommonPosts().size() != 0){
					//获取请求到的数据
					for(int i = 0 ;i<result.getCommonPosts().size() ;i++){
						entertainmentsinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}else{
					entertainmentsinfo = result;	
				}
				try{
					listView.removeFooterView(loadingView);
				}catch(Exception e){}
				entertainmentadapter = new PostsListAllAdapter(Life_Activity.this, entertainmentsinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(entertainmentadapter);
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				//记录总页码
				totalPage_entertainment = (entertainmentsinfo.getTopic() + 20 - 1) / 20;
				
				entertainmentadapter.notifyDataSetChanged();
				changeBackground(5);
				top_tab = 5;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Life_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			// Fetches the entertainment forum's current page, stepping back one page on failure
			// above page 1.
			PostsListInfo plinfo = DataDispose.getRecommandPostInfo(GlobalSource.entertainment_fid, String.valueOf(requestPage_entertainment));
			if(plinfo == null && requestPage_entertainment != 1){
				requestPage_entertainment --;
			}
			return plinfo;
		}
		
	}
}
