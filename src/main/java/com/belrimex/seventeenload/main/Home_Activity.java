/*
 * Drives a home screen with five tabs, indexed 0 to 4 in top_tab, each showing a paged post list
 * fetched by its own AsyncTask. The headlines tab uses listView_img under a big-image header, and
 * the other four share listView. Tab buttons call changeBackground, then either reattach that
 * tab's cached info and adapter or start its request task. The load-more footer calls loadingData,
 * which raises the tab's page counter and fetches the next page. Each task's onPostExecute appends
 * the page to the cached info, rebuilds the adapter and restores the scroll position, and all
 * tasks share the single pdialog field. The menu key toggles a popup with refresh, settings, about
 * and exit, and the back key asks before clearing the saved login and exiting.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.HandlinesAdapter;
import com.belrimex.seventeenload.adapter.PostsListAllAdapter;
import com.belrimex.seventeenload.adapter.PostsListAllFocusAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.HandlinesInfo;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.net.GlobalSource;

/**
 * @类： Home_Activity
 * @功能描述： 首页活动
 */
public class Home_Activity extends Activity {

	// 菜单是否显示标识
	private boolean menu_display = false;
	// 菜单弹出窗口对象
	private PopupWindow pw = null;
	// 顶部标签页标识
	private int top_tab = 0;

	/**
	 * titleright_btn shows a login label only while Config.userName is null or empty; onCreate and
	 * onResume both set its visibility from that test.
	 */
	public TextView titleright_btn, titleleft_btn;
	
	//头条数据请求相关变量
	public HandlinesInfo handlinesinfo=null;		//头条基本信息
	/**
	 * Replaced by a new instance over the whole handlinesinfo list after every non-empty headlines
	 * result, and reattached as is when the user returns to the headlines tab.
	 */
	public HandlinesAdapter handlinesadapter=null;						//头条布局适配器
	/**
	 * Rounded-up page count derived from the first list row's replies after each headlines result;
	 * it stays 0 until a result arrives.
	 */
	private int totalPage_handlines=0;						//头条总页数
	/**
	 * Page the next HandlinesRequestTask asks for: loadingData raises it, a failed fetch above
	 * page 1 lowers it back, and the menu refresh resets it to 1.
	 */
	private int requestPage_handlines=1;					//请求页数
	
	//追踪标签页数据请求相关变量
	private PostsListInfo talkinfo=null;						//追踪基本信息
	/**
	 * Like the other tab adapters, this is replaced on every non-empty result by a new adapter
	 * holding the merged talkinfo.
	 */
	private PostsListAllAdapter talkadapter=null;						//追踪布局适配器
	private int totalPage_talk=0;						//追踪总页数
	private int requestPage_talk=1;						//请求页数
	
	//关注标签页数据请求相关变量
	private PostsListInfo focusinfo=null;					//关注基本信息
	/**
	 * The focus tab has its own adapter class, and its button is set GONE in onCreate with nothing
	 * in this class making it visible again.
	 */
	private PostsListAllFocusAdapter focusadapter=null;				//关注布局适配器
	/**
	 * Derived with 28 posts a page, unlike the 20 used by the other tabs.
	 */
	private int totalPage_focus=0;						//关注总页数
	private int requestPage_focus=1;					//请求页数
	
	//拍客标签页数据请求相关变量
	private PostsListInfo paikeinfo=null;						//拍客基本信息
	private PostsListAllAdapter paikeadapter=null;						//拍客布局适配器
	private int totalPage_paike=0;						//拍客总页数
	private int requestPage_paike=1;					//请求页数
	
	//美女标签页数据请求相关变量
	private PostsListAllAdapter femaleadapter=null;					//美女布局适配器
	private PostsListInfo femaleinfo=null;						//美女基本信息
	private int totalPage_female=0;						//美女总页数
	private int requestPage_female=1;					//请求页数
	
	//UI控件声明
	private ListView listView,listView_img;
	/**
	 * One load-more footer shared by both lists; each task removes it before adding it again, and
	 * both item click listeners ignore clicks on it.
	 */
	private RelativeLayout loadingView;
	private Button loadingbtn;
	private Button home_headlines,home_focus,home_talk,home_paike,home_female;
	/**
	 * Header holding the big headline image and its title; it is added to listView_img only once,
	 * guarded by first_load.
	 */
	private RelativeLayout handlinesview;
	private ImageView home_img_big;
	private TextView home_img_big_text;
	private RelativeLayout menu_refresh,menu_set,menu_about,menu_exit;

	// 数据请求进度框声明
	private ProgressDialog pdialog;
	//首次加载头条标识（头布局只添加一次）
	private boolean first_load=true;
	/**
	 * Records the first visible row of listView_img each time a non-empty headlines page arrives.
	 */
	private int home_firstpos=0;
	/**
	 * Wires the views and listeners, then starts the headlines request at once, so the headlines
	 * tab (top_tab 0) is the first one filled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		// 添加至活动队列
		ExitApplication.getInstance().addActivity(this);
		// 获取标题控件
		titleright_btn = (TextView) findViewById(R.id.titleright_btn);
		// 点击事件：进入账号管理界面
		titleright_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home_Activity.this, More_Accountmanager_Activity.class);
				startActivity(intent);
			}
		});
		// 判断用户是否登录，设置右标题栏按钮状态
		if (Config.userName != null && !Config.userName.equals("")) {
			// A logged-in user gets no login shortcut; onResume repeats this check after the user
			// returns from account management.
			titleright_btn.setVisibility(View.GONE);
		} else {
			titleright_btn.setVisibility(View.VISIBLE);
			titleright_btn.setText("登录");
		}
		listView=(ListView) findViewById(R.id.home_listview);
		listView_img=(ListView) findViewById(R.id.home_listview_img);
		// Only the headlines list is visible at first, which matches top_tab's starting value of
		// 0.
		listView.setVisibility(View.GONE);
		listView_img.setVisibility(View.VISIBLE);
		home_headlines=(Button)findViewById(R.id.home_headlines);
		home_focus=(Button)findViewById(R.id.home_focus);
		home_focus.setVisibility(View.GONE);
		home_talk=(Button)findViewById(R.id.home_talk);
		home_paike=(Button)findViewById(R.id.home_paike);
		home_female=(Button)findViewById(R.id.home_female);
		//添加加载更多页脚布局
		loadingView = (RelativeLayout) LayoutInflater.from(Home_Activity.this).inflate(
				R.layout.loadingview, null);
		// The footer button pages whichever tab top_tab currently names, through loadingData.
		loadingbtn=(Button)loadingView.findViewById(R.id.load_btn);
		loadingbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingData();
			}
		});
		//添加头布局
		handlinesview=(RelativeLayout) LayoutInflater.from(Home_Activity.this).inflate(R.layout.handlinesview, null);
		home_img_big=(ImageView)handlinesview.findViewById(R.id.home_img_big);
		home_img_big_text=(TextView)handlinesview.findViewById(R.id.home_img_big_text);
		//执行请求数据，初始进入请求头条列表
		new HandlinesRequestTask().execute();
		// Every tab listener follows one pattern: highlight its button, hide the other list, and
		// only when switching from a different tab either reattach the cached adapter or fetch
		// that tab's current page. A repeated click on the active tab changes nothing else.
		home_headlines.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBackground(0);
				listView.setVisibility(View.GONE);
				if(top_tab!=0)
				{
					//如果数据不为空，直接加载
					if(handlinesinfo!=null)
					{
						// Cached headlines case: the header is already attached from the first
						// load, so only its image and title are refreshed before the adapter is
						// set again.
						listView_img.setVisibility(View.VISIBLE);
						//添加头部
						home_img_big.setTag(handlinesinfo.getHandlinesImg().getImg());
						home_img_big_text.setText("   "+handlinesinfo.getHandlinesImg().getTitle());
						// The image loads when the no-WIFI image mode is off, or when it is on and
						// the line type is WIFI. Its height keeps a 255:480 ratio to the screen
						// width; a width of 720 gives 720*255/480 = 382.
						if(!Config.noWIFI_image_show_mode || (Config.noWIFI_image_show_mode && Config.linetype.equals("WIFI")))
						{
							imageDispose.loadDrawable(handlinesinfo.getHandlinesImg().getImg(), home_img_big, R.drawable.defalut_img_big, 
									GlobalSource.screenWidth, GlobalSource.screenWidth*255/480);
						}
						listView_img.setAdapter(handlinesadapter);
					}
					else//否则网络获取
					{
						// With no cached data, the task shows listView_img itself once a non-empty
						// result arrives.
						new HandlinesRequestTask().execute();
					}
				}
				// Assigned after the check, so the comparison above always sees the previous tab.
				top_tab=0;
			}
		});
		home_focus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBackground(1);
				listView_img.setVisibility(View.GONE);
				if(top_tab!=1)
				{
					// The list stays hidden until data is attached, so rows of the previous tab
					// never show while a fetch runs.
					listView.setVisibility(View.GONE);
					//如果数据不为空，直接加载
					if(focusinfo!=null)
					{
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(focusadapter);
					}
					else//否则网络获取
					{
						new FocusRequestTask().execute();
					}
				}
				top_tab=1;
			}
		});
		home_talk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBackground(2);
				listView_img.setVisibility(View.GONE);
				if(top_tab!=2)
				{
					listView.setVisibility(View.GONE);
					//如果数据不为空，直接加载
					if(talkinfo!=null)
					{
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(talkadapter);
					}
					else//否则网络获取
					{
						new TalkRequestTask().execute();
					}		
				}
				top_tab=2;
			}
		});
		home_paike.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBackground(3);
				listView_img.setVisibility(View.GONE);
				if(top_tab!=3)
				{
					listView.setVisibility(View.GONE);
					//如果数据不为空，直接加载
					if(paikeinfo!=null)
					{
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(paikeadapter);
					}
					else//否则网络获取
					{
						new PaiKeRequestTask().execute();
					}		
				}
				top_tab=3;
			}
		});
		home_female.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBackground(4);
				listView_img.setVisibility(View.GONE);
				if(top_tab!=4)
				{
					listView.setVisibility(View.GONE);
					//如果数据不为空，直接加载
					if(femaleinfo!=null)
					{
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(femaleadapter);
					}
					else//否则网络获取
					{
						new FemaleRequestTask().execute();
					}			
				}
				top_tab=4;
			}
		});
		//头条列表项点击事件
		listView_img.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the big-image header added to listView_img, so list rows are
				// offset by one (position-1); the load-more footer after them is no row.
				if(view==loadingView)
					return;
				if(position==0)
				{
					if(handlinesinfo.getHandlinesImg().getTid()!=null&&!handlinesinfo.getHandlinesImg().getTid().equals("")&&!handlinesinfo.getHandlinesImg().getTid().equals("0"))
					{
						Intent intent_Posts=new Intent();
						intent_Posts.setClass(Home_Activity.this, Posts_Activity.class);
						intent_Posts.putExtra("title", handlinesinfo.getHandlinesImg().getTitle());
						intent_Posts.putExtra("tid", handlinesinfo.getHandlinesImg().getTid());
						intent_Posts.putExtra("fid", handlinesinfo.getHandlinesImg().getFid());
						startActivity(intent_Posts);
					}
					else if(handlinesinfo.getHandlinesImg().getUrl()!=null&&!handlinesinfo.getHandlinesImg().getUrl().equals("0")&&(handlinesinfo.getHandlinesImg().getUrl().contains("http://")))
					{
						Uri uri=Uri.parse(handlinesinfo.getHandlinesImg().getUrl());
						Intent intent_Posts=new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent_Posts);
					}
					else
					{
						Toast.makeText(Home_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}	
				}
				else
				{
					// Rows after the header are offset by one: position 3, for example, reads
					// getHandlinesList().get(2). The same tid, url, toast order applies.
					if(handlinesinfo.getHandlinesList().get(position-1).getTid()!=null&&!handlinesinfo.getHandlinesList().get(position-1).getTid().equals("")&&!handlinesinfo.getHandlinesList().get(position-1).getTid().equals("0"))
					{
						Intent intent_Posts=new Intent();
						intent_Posts.setClass(Home_Activity.this, Posts_Activity.class);
						intent_Posts.putExtra("title", handlinesinfo.getHandlinesList().get(position-1).getTitle());
						intent_Posts.putExtra("tid", handlinesinfo.getHandlinesList().get(position-1).getTid());
						intent_Posts.putExtra("fid", handlinesinfo.getHandlinesList().get(position-1).getFid());
						startActivity(intent_Posts);
					}
					else if(handlinesinfo.getHandlinesList().get(position-1).getUrl()!=null&&!handlinesinfo.getHandlinesList().get(position-1).getUrl().equals("0")&&(handlinesinfo.getHandlinesList().get(position-1).getUrl().contains("http://")))
					{
						Uri uri=Uri.parse(handlinesinfo.getHandlinesList().get(position-1).getUrl());
						Intent intent_Posts=new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent_Posts);
					}
					else
					{
						Toast.makeText(Home_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}	
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id)
			{
				// Positions map straight into the list for the current tab, because listView has
				// no header on the focus tab; rows are read from the data of the tab in top_tab.
				// The load-more footer after them is no row.
				if(arg1==loadingView)
					return;
				// Only the focus tab tests tid and falls back to the url; the talk, paike and
				// female tabs always open Posts_Activity with title, tid and fid.
				if(top_tab==1)
				{
					if(focusinfo.getCommonPosts().get(position).getPostBasic().getTid()!=null&&!focusinfo.getCommonPosts().get(position).getPostBasic().getTid().equals("")&&!focusinfo.getCommonPosts().get(position).getPostBasic().getTid().equals("0"))
					{
						Intent intent_Posts=new Intent();
						intent_Posts.setClass(Home_Activity.this, Posts_Activity.class);
						intent_Posts.putExtra("title", focusinfo.getCommonPosts().get(position).getPostBasic().getTitle());
						intent_Posts.putExtra("tid", focusinfo.getCommonPosts().get(position).getPostBasic().getTid());
						intent_Posts.putExtra("fid", focusinfo.getCommonPosts().get(position).getPostBasic().getFid());
						startActivity(intent_Posts);
					}
					else
					{
						// Reached whenever tid is null, empty or "0"; the url is parsed as given.
						Uri uri=Uri.parse(focusinfo.getCommonPosts().get(position).getPostBasic().getUrl());
						Intent intent_Posts=new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent_Posts);
					}
				}
				else if(top_tab==2)
				{
					Intent intent_Posts=new Intent();
					intent_Posts.setClass(Home_Activity.this, Posts_Activity.class);
					intent_Posts.putExtra("title", talkinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid", talkinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid", talkinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
				else if(top_tab==3)
				{
					Intent intent_Posts=new Intent();
					intent_Posts.setClass(Home_Activity.this, Posts_Activity.class);
					intent_Posts.putExtra("title", paikeinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid", paikeinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid", paikeinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
				else if(top_tab==4)
				{
					Intent intent_Posts=new Intent();
					intent_Posts.setClass(Home_Activity.this, Posts_Activity.class);
					intent_Posts.putExtra("title", femaleinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid", femaleinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid", femaleinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
			}
		});
	}
	/**
	 * Dismisses the popup so it does not stay over another screen. menu_display stays true, but
	 * onKeyDown also tests pw.isShowing(), so the next menu press builds and shows a fresh popup.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(pw!=null&&pw.isShowing())
		pw.dismiss();
	}

	/**
	 * Highlights the button whose index matches selectButton (0 headlines, 1 focus, 2 talk, 3
	 * paike, 4 female) and resets the other four; any other value leaves all five in the normal
	 * style.
	 */
	private void changeBackground(int selectButton)
	{
		if(selectButton==0)
		{
			home_headlines.setBackgroundResource(R.drawable.topbar_btnbg_select);
			home_headlines.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			home_headlines.setBackgroundResource(R.drawable.topbar_bg_normal);
			home_headlines.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==1)
		{
			home_focus.setBackgroundResource(R.drawable.topbar_btnbg_select);
			home_focus.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			home_focus.setBackgroundResource(R.drawable.topbar_bg_normal);
			home_focus.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==2)
		{
			home_talk.setBackgroundResource(R.drawable.topbar_btnbg_select);
			home_talk.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			home_talk.setBackgroundResource(R.drawable.topbar_bg_normal);
			home_talk.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==3)
		{
			home_paike.setBackgroundResource(R.drawable.topbar_btnbg_select);
			home_paike.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			home_paike.setBackgroundResource(R.drawable.topbar_bg_normal);
			home_paike.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==4)
		{
			home_female.setBackgroundResource(R.drawable.topbar_btnbg_select);
			home_female.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			home_female.setBackgroundResource(R.drawable.topbar_bg_normal);
			home_female.setTextColor(getResources().getColor(R.color.text_gray));
		}
	}
	/**
	 * Rechecks the login state on each return, since logging in from the account screen opened by
	 * titleright_btn changes Config.userName.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (Config.userName != null && !Config.userName.equals("")) {
			titleright_btn.setVisibility(View.GONE);
		} else {
			titleright_btn.setVisibility(View.VISIBLE);
			titleright_btn.setText("登录");
		}
	}
	/**
	 * Pages the current tab. When the tab's page counter already equals its computed total, only a
	 * toast shows; otherwise the counter rises by one and the tab's task fetches that page and
	 * appends it. With a total of 3, page 2 requests page 3, and the next press at page 3 shows
	 * the toast.
	 */
	private void loadingData()
	{
		if(top_tab==0)
		{
			if(requestPage_handlines==totalPage_handlines)
			{
				Toast.makeText(this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else
			{
				requestPage_handlines++;
				new HandlinesRequestTask().execute();
			}
		}
		else if(top_tab==1)
		{
			if(requestPage_focus==totalPage_focus)
			{
				Toast.makeText(this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else
			{
				requestPage_focus++;
				new FocusRequestTask().execute();
			}
		}
		else if(top_tab==2)
		{
			if(requestPage_talk==totalPage_talk)
			{
				Toast.makeText(this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else
			{
				requestPage_talk++;
				new TalkRequestTask().execute();
			}
		}
		else if(top_tab==3)
		{
			if(requestPage_paike==totalPage_paike)
			{
				Toast.makeText(this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else
			{
				requestPage_paike++;
				new PaiKeRequestTask().execute();
			}
		}
		else if(top_tab==4)
		{
			if(requestPage_female==totalPage_female)
			{
				Toast.makeText(this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else
			{
				requestPage_female++;
				new FemaleRequestTask().execute();
			}
		}
	}
	//菜单按钮点击事件响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false for keys other than menu and back, so those are reported as not handled.
		boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) // 如果是菜单键
        {
        	 // menu_display is false on the first press, so the short-circuit keeps pw, still null
        	 // then, from being read. A new popup view is inflated every time the menu opens.
        	 if (menu_display == false || !pw.isShowing()) // 菜单没有显示，则进行显示
             {
        		// 获取菜单布局文件的视图
                 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 View v = inflater.inflate(R.layout.menu, null);
                 // 设置PopupWindow显示的视图对象
                 pw = new PopupWindow(v, LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
                 // The popup is anchored to a view looked up in the parent activity, chosen by
                 // Config.isEnterChildColum, so this activity must be hosted inside a parent for
                 // the lookup to work.
                 if(!Config.isEnterChildColum)
                	 pw.showAtLocation((View) getParent().findViewById(R.id.main_radio), Gravity.BOTTOM, 0, 0);
                 else
                	 pw.showAtLocation((View) getParent().findViewById(R.id.postslist_radio_bottom), Gravity.BOTTOM, 0, 0);
                 //刷新
                 menu_refresh=(RelativeLayout) v.findViewById(R.id.menu_refresh);
                 menu_refresh.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The list goes with its data until a result shows it again.
						listView.setVisibility(View.GONE);
						listView_img.setVisibility(View.GONE);
						// Nulling the tab's info and resetting its page to 1 makes the next result
						// replace the list rather than be appended, because the tasks only append
						// to non-null, non-empty info. For headlines the header is not added
						// again, since first_load is already false.
						if(top_tab==0)
						{
							pw.dismiss();
							handlinesinfo=null;
							requestPage_handlines=1;
							new HandlinesRequestTask().execute();
						}
						else if(top_tab==1)
						{
							pw.dismiss();
							requestPage_focus=1;
							focusinfo=null;
							new FocusRequestTask().execute();
						}
						else if(top_tab==2)
						{
							pw.dismiss();
							requestPage_talk=1;
							talkinfo=null;
							new TalkRequestTask().execute();
						}
						else if(top_tab==3)
						{
							pw.dismiss();
							requestPage_paike=1;
							paikeinfo=null;
							new PaiKeRequestTask().execute();
						}
						else if(top_tab==4)
						{
							pw.dismiss();
							requestPage_female=1;
							femaleinfo=null;
							new FemaleRequestTask().execute();
						}
					}
				});
                 //设置
                 menu_set=(RelativeLayout) v.findViewById(R.id.menu_set);
                 menu_set.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pw.dismiss();
						Intent intent=new Intent();
						intent.setClass(Home_Activity.this, More_SystemSet_Activity.class);
						startActivity(intent);
					}
				});
                 //关于
                 menu_about=(RelativeLayout) v.findViewById(R.id.menu_about);
                 menu_about.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pw.dismiss();
						Intent intent=new Intent();
						intent.setClass(Home_Activity.this, More_AboutAS_Activity.class);
						startActivity(intent);
					}
				});
                 //退出
                 menu_exit=(RelativeLayout) v.findViewById(R.id.menu_exit);
                 menu_exit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The exit confirmation here is the same dialog the back key shows.
						pw.dismiss();
						new AlertDialog.Builder(Home_Activity.this)
						.setTitle("提示信息")
						.setMessage("是否关闭程序？")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Confirming clears the stored uid, user name and hash in Config
								// before ExitApplication's exit is called.
								Config.uid=0;
								Config.userName="";
								Config.userHash="";
								ExitApplication.getInstance().exit();
							}
						}).setNegativeButton("关闭",null).show();
					}
				});
                 // Recorded so the next menu or back press knows to dismiss the popup instead.
                 menu_display = true;
                 result = true;
             }
             else//如果菜单已经显示
             {
                 pw.dismiss(); //隐藏菜单  
                 menu_display = false;
                 result = true;
             }
        }
        else if (keyCode== KeyEvent.KEYCODE_BACK) //如果是返回键
        {
        	// Back first closes an open menu; only when no menu is showing does it ask to exit.
        	if(menu_display && pw.isShowing()) //菜单显示状态
            {
                pw.dismiss(); //隐藏菜单
                menu_display = false;
                result = true;
            }
            else //菜单不显示状态
            {
            	new AlertDialog.Builder(Home_Activity.this)
				.setTitle("提示信息")
				.setMessage("是否关闭程序？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Config.uid=0;
						Config.userName="";
						Config.userHash="";
						ExitApplication.getInstance().exit();
					}
				}).setNegativeButton("关闭",null).show();
				result = true;
            }
        }
		return result;
	}
	//美女AsyncTask
		class FemaleRequestTask extends AsyncTask<Void, Void, PostsListInfo> {

			/**
			 * Handles four outcomes. Offline with no result shows a dialog leading to wireless
			 * settings, online with no result shows a timeout toast, and a result with no posts
			 * shows the last-page toast. Only a non-empty page changes any state.
			 */
			@Override
			protected void onPostExecute(PostsListInfo result) {
				// Dismisses whichever dialog pdialog holds now; every task's onPreExecute
				// overwrites that field, so overlapping tasks share it.
				pdialog.dismiss();
				if (!Config.online && result==null) {
					new AlertDialog.Builder(Home_Activity.this)
							.setTitle("提示信息")
							.setMessage("网络未连接")
							.setPositiveButton("设置网络连接",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,
												int arg1) {
											startActivity(new Intent(
													android.provider.Settings.ACTION_WIRELESS_SETTINGS));
										}
									}).setNegativeButton("关闭", null).show();
				} else if (Config.online && result==null) {
					Toast.makeText(Home_Activity.this,
							"网络连接超时！", Toast.LENGTH_LONG).show();
				} else {
					if(result.getCommonPosts().size()==0)
					{
						Toast.makeText(Home_Activity.this,
								"已经是底页了！", Toast.LENGTH_LONG).show();
					}
					else
					{
						// Read before the adapter is replaced and restored below with
						// setSelectionFromTop, so appending a page keeps the user's place in the
						// list.
						int firstpos=listView.getFirstVisiblePosition();
						// Appends the new posts when earlier data exists; on the first load, after
						// a refresh (null info), or when the cached list is empty, the result is
						// taken as is.
						if (femaleinfo != null
								&& femaleinfo.getCommonPosts().size() != 0) {
							for (int i = 0; i < result.getCommonPosts().size(); i++) {
								femaleinfo.getCommonPosts().add(
										result.getCommonPosts().get(i));
							}
						} else {
							femaleinfo = result;
						}
						//删除旧有脚标以保证只有一个是位于ListView底部的
						try {
							// Exceptions from these removals are swallowed, and the rebuild
							// continues either way.
							listView.removeFooterView(loadingView);
							listView.removeHeaderView(handlinesview);
						} catch (Exception e) {
						}
						femaleadapter = new PostsListAllAdapter(Home_Activity.this,
								femaleinfo);
						// The footer is added before setAdapter, which older ListView versions
						// require.
						listView.addFooterView(loadingView);
						listView.setAdapter(femaleadapter);
						listView.setSelectionFromTop(firstpos, 0);
						listView.setVisibility(View.VISIBLE);
						//计算总页数（每页20条）
						totalPage_female=(femaleinfo.getTopic()+20-1)/20;
						// The total above rounds up: a getTopic() of 45 gives (45+19)/20 = 3
						// pages, and 40 gives exactly 2.
						femaleadapter.notifyDataSetChanged();
						changeBackground(4);
						// Because top_tab and the highlight are set here, a finished fetch selects
						// its own tab even if another tab was clicked while it ran.
						top_tab=4;
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is built on the parent activity, so it shows in the hosting window;
				// being non-cancelable, it stays up until onPostExecute closes it.
				pdialog=new ProgressDialog(Home_Activity.this.getParent());
				pdialog.setMessage("网络数据请求中，请耐心等候！");// 设置对话框所显示的内容
				pdialog.setCancelable(false);// 设置是否可以通过点击Back键取消
				pdialog.show(); 
			}
			@Override
			protected PostsListInfo doInBackground(Void... params) {
				// Runs off the main thread and reads the page counter field directly; female, talk
				// and paike all call getRecommandPostInfo with their own fid, while focus calls
				// getFocusPostInfo.
				PostsListInfo infos= DataDispose.getRecommandPostInfo(GlobalSource.female_fid, String.valueOf(requestPage_female));
				// A failed fetch above page 1 rolls the counter back, so the next load-more asks
				// for the same page again. If page 4 fails, the counter returns to 3, and the next
				// press raises it to 4 again.
				if(infos==null && requestPage_female!=1)
					requestPage_female--;
				return infos;
			}
		}
	//关注AsyncTask
	class FocusRequestTask extends AsyncTask<Void, Void, PostsListInfo> {

		/**
		 * Same outcomes as the female task, but only the footer is removed before the rebuild, and
		 * the total uses 28 posts a page.
		 */
		@Override
		protected void onPostExecute(PostsListInfo result) {
			pdialog.dismiss();
			if (!Config.online && result==null) {
				new AlertDialog.Builder(Home_Activity.this)
						.setTitle("提示信息")
						.setMessage("网络未连接")
						.setPositiveButton("设置网络连接",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										startActivity(new Intent(
												android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									}
								}).setNegativeButton("关闭", null).show();
			} else if (Config.online && result==null) {
				Toast.makeText(Home_Activity.this,
						"网络连接超时！", Toast.LENGTH_LONG).show();
			} else {
				if(result.getCommonPosts().size()==0)
				{
					Toast.makeText(Home_Activity.this,
							"已经是底页了！", Toast.LENGTH_LONG).show();
				}
				else
				{
					int firstpos=listView.getFirstVisiblePosition();
					if (focusinfo != null
							&& focusinfo.getCommonPosts().size() != 0) {
						for (int i = 0; i < result.getCommonPosts().size(); i++) {
							focusinfo.getCommonPosts().add(
									result.getCommonPosts().get(i));
						}
					} else {
						focusinfo = result;
					}
					//删除旧有脚标以保证只有一个是位于ListView底部的
					try {
						listView.removeFooterView(loadingView);
					} catch (Exception e) {
					}
					focusadapter = new PostsListAllFocusAdapter(Home_Activity.this,
							focusinfo);
					listView.addFooterView(loadingView);
					listView.setAdapter(focusadapter);
					listView.setSelectionFromTop(firstpos, 0);
					listView.setVisibility(View.VISIBLE);
					//计算总页数（每页28条）
					totalPage_focus=(focusinfo.getTopic()+28-1)/28;
					focusadapter.notifyDataSetChanged();
					changeBackground(1);
					top_tab=1;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog=new ProgressDialog(Home_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");// 设置对话框所显示的内容
			pdialog.setCancelable(false);// 设置是否可以通过点击Back键取消
			pdialog.show(); 
		}

		@Override
		protected PostsListInfo doInBackground(Void... params) {
			PostsListInfo infos= DataDispose.getFocusPostInfo(GlobalSource.focus_fid, String.valueOf(requestPage_focus));
			if(infos==null && requestPage_focus!=1)
				requestPage_focus--;
			return infos;
		}

	}
	
	//追踪AsyncTask
		class TalkRequestTask extends AsyncTask<Void, Void, PostsListInfo> {

			/**
			 * Same flow as the other post-list tasks, writing talkinfo, talkadapter and
			 * totalPage_talk and selecting tab 2.
			 */
			@Override
			protected void onPostExecute(PostsListInfo result) {
				pdialog.cancel();
				if(!Config.online && result==null)
				{
					new AlertDialog.Builder(Home_Activity.this)
							.setTitle("提示信息").setMessage("网络未连接")
							.setPositiveButton("设置网络连接",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,int arg1) {
											// 进入无线网络配置界面
											startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
										}
									}).setNegativeButton("关闭", null).show();
				}
				else if(Config.online && result==null)
				{
					Toast.makeText(Home_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
				}
				else
				{
					if(result.getCommonPosts().size()==0)
					{
						Toast.makeText(Home_Activity.this,
								"已经是底页了！", Toast.LENGTH_LONG).show();
					}
					else
					{
						int firstpos=listView.getFirstVisiblePosition();
						if (talkinfo != null
								&& talkinfo.getCommonPosts().size() != 0) {
							for (int i = 0; i < result.getCommonPosts().size(); i++) {
								talkinfo.getCommonPosts().add(
										result.getCommonPosts().get(i));
							}
						} else {
							talkinfo = result;
						}
						//删除旧有脚标以保证只有一个是位于ListView底部的
						try {
							listView.removeFooterView(loadingView);
						} catch (Exception e) {
						}
						talkadapter = new PostsListAllAdapter(Home_Activity.this,
								talkinfo);
						listView.addFooterView(loadingView);
						listView.setAdapter(talkadapter);
						listView.setSelectionFromTop(firstpos, 0);
						listView.setVisibility(View.VISIBLE);
						//计算总页数（每页20条）
						totalPage_talk=(talkinfo.getTopic()+20-1)/20;
						talkadapter.notifyDataSetChanged();
						changeBackground(2);
						top_tab=2;
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pdialog=new ProgressDialog(Home_Activity.this.getParent());
				pdialog.setMessage("网络数据请求中，请耐心等候！");// 设置对话框所显示的内容
				pdialog.setCancelable(false);// 设置是否可以通过点击Back键取消
				pdialog.show(); 
			}

			@Override
			protected PostsListInfo doInBackground(Void... params) {
				// Talk differs from the paike and female requests only in the fid it sends.
				PostsListInfo infos= DataDispose.getRecommandPostInfo(GlobalSource.talk_fid, String.valueOf(requestPage_talk));
				if(infos==null&&requestPage_talk!=1)
					requestPage_talk--;
				return infos;
			}
		}
	//拍客AsyncTask
		class PaiKeRequestTask extends AsyncTask<Void, Void, PostsListInfo> {
			/**
			 * Same flow as the female task, writing paikeinfo, paikeadapter and totalPage_paike
			 * and selecting tab 3.
			 */
			@Override
			protected void onPostExecute(PostsListInfo result) {
				pdialog.dismiss();
				if (!Config.online && result==null) {
					new AlertDialog.Builder(Home_Activity.this)
							.setTitle("提示信息")
							.setMessage("网络未连接")
							.setPositiveButton("设置网络连接",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,
												int arg1) {
											startActivity(new Intent(
													android.provider.Settings.ACTION_WIRELESS_SETTINGS));
										}
									}).setNegativeButton("关闭", null).show();
				} else if (Config.online && result==null) {
					Toast.makeText(Home_Activity.this,
							"网络连接超时！", Toast.LENGTH_LONG).show();
				} else {
					if(result.getCommonPosts().size()==0)
					{
						Toast.makeText(Home_Activity.this,
								"已经是底页了！", Toast.LENGTH_LONG).show();
					}
					else
					{
						int firstpos=listView.getFirstVisiblePosition();
						if (paikeinfo != null
								&& paikeinfo.getCommonPosts().size() != 0) {
							for (int i = 0; i < result.getCommonPosts().size(); i++) {
								paikeinfo.getCommonPosts().add(
										result.getCommonPosts().get(i));
							}
						} else {
							paikeinfo = result;
						}
						//删除旧有脚标以保证只有一个是位于ListView底部的
						try {
							listView.removeFooterView(loadingView);
							listView.removeHeaderView(handlinesview);
						} catch (Exception e) {
						}
						paikeadapter = new PostsListAllAdapter(Home_Activity.this,
								paikeinfo);
						listView.addFooterView(loadingView);
						listView.setAdapter(paikeadapter);
						listView.setSelectionFromTop(firstpos, 0);
						listView.setVisibility(View.VISIBLE);
						//计算总页数（每页20条）
						totalPage_paike=(paikeinfo.getTopic()+20-1)/20;
						paikeadapter.notifyDataSetChanged();
						changeBackground(3);
						top_tab=3;
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pdialog=new ProgressDialog(Home_Activity.this.getParent());
				pdialog.setMessage("网络数据请求中，请耐心等候！");// 设置对话框所显示的内容
				pdialog.setCancelable(false);// 设置是否可以通过点击Back键取消
				pdialog.show(); 
			}

			@Override
			protected PostsListInfo doInBackground(Void... params) {
				PostsListInfo infos= DataDispose.getRecommandPostInfo(GlobalSource.paike_fid, String.valueOf(requestPage_paike));
				if(infos==null && requestPage_paike!=1)
					requestPage_paike--;
				return infos;
			}
		}
	//头条AsyncTask
	class HandlinesRequestTask extends AsyncTask<Void, Void, HandlinesInfo> {

		/**
		 * Unlike the post-list tasks, this one works on listView_img, the big-image header and the
		 * headlines list of HandlinesInfo, and it judges emptiness by getHandlinesList().
		 */
		@Override
		protected void onPostExecute(HandlinesInfo result) {
			pdialog.cancel();
			if(!Config.online && result==null)
			{
				new AlertDialog.Builder(Home_Activity.this)
						.setTitle("提示信息").setMessage("网络未连接")
						.setPositiveButton("设置网络连接",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,int arg1) {
										// 进入无线网络配置界面
										startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									}
								}).setNegativeButton("关闭", null).show();
			}
			else if(Config.online && result==null)
			{
				Toast.makeText(Home_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			}
			else
			{
				if(result.getHandlinesList().size()==0)
				{
					Toast.makeText(Home_Activity.this,
							"已经是底页了！", Toast.LENGTH_LONG).show();
				}
				else
				{
					int firstpos=listView_img.getFirstVisiblePosition();
					home_firstpos=listView_img.getFirstVisiblePosition();
					// When appending, the stored handlinesinfo is kept and only its list grows, so
					// the result's own header image and title are discarded and those of page 1
					// stay.
					if (handlinesinfo != null
							&& handlinesinfo.getHandlinesList().size() != 0) {
						for (int i = 0; i < result.getHandlinesList().size(); i++) {
							handlinesinfo.getHandlinesList().add(
									result.getHandlinesList().get(i));
						}
					} else {
						handlinesinfo = result;
					}
					//删除旧有脚标以保证只有一个是位于ListView底部的
					try {
						listView_img.removeFooterView(loadingView);
					} catch (Exception e) {
					}
					handlinesadapter = new HandlinesAdapter(Home_Activity.this,
							handlinesinfo.getHandlinesList());
					// The header is refreshed on every page, but from the stored info, so it keeps
					// showing the first page's image until a refresh clears handlinesinfo.
					home_img_big.setTag(handlinesinfo.getHandlinesImg().getImg());
					home_img_big_text.setText("   "+handlinesinfo.getHandlinesImg().getTitle());
					if(!Config.noWIFI_image_show_mode || (Config.noWIFI_image_show_mode && Config.linetype.equals("WIFI")))
					{
						imageDispose.loadDrawable(handlinesinfo.getHandlinesImg().getImg(), home_img_big, R.drawable.defalut_img_big, 
								GlobalSource.screenWidth, GlobalSource.screenWidth*255/480);
					}
					// The header goes in before the footer and adapter, and only once per
					// activity, since first_load is never set back to true.
					if(first_load)
					{
						listView_img.addHeaderView(handlinesview);
						first_load=false;
					}
					listView_img.addFooterView(loadingView);
					listView_img.setAdapter(handlinesadapter);
					handlinesadapter.notifyDataSetChanged();
					// The saved first visible position counts the header row, the same way
					// listView_img reported it.
					listView_img.setSelectionFromTop(firstpos, 0);
					listView_img.setVisibility(View.VISIBLE);
					//计算总页数（每页20条，总数取第一条的replies）
					totalPage_handlines=(handlinesinfo.getHandlinesList().get(0).getReplies()+20-1)/20;
					// The total above treats the first row's replies as the overall count: 41
					// gives (41+19)/20 = 3 pages. The list is known to be non-empty here, so
					// get(0) exists.
					handlinesadapter.notifyDataSetChanged();
					changeBackground(0);
					top_tab=0;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog=new ProgressDialog(Home_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");// 设置对话框所显示的内容
			pdialog.setCancelable(false);// 设置是否可以通过点击Back键取消
			pdialog.show(); 
		}

		@Override
		protected HandlinesInfo doInBackground(Void... params) {
			// Only the page number is sent; the headlines request takes no fid.
			HandlinesInfo infos= DataDispose.getHandlinesInfo(String.valueOf(requestPage_handlines));
			// Same rollback rule as the other tasks: a failure above page 1 lowers the counter so
			// the same page is requested again.
			if(infos==null&&requestPage_handlines!=1)
				requestPage_handlines--;
			return infos;
		}
	}

}
