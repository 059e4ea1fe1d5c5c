/*
 * Shows one ListView whose content switches among six categories picked by the top tab buttons: an
 * activities feed and five post lists, each read from its own forum id. Each category keeps its
 * own data object, adapter, current page and total page count. topbar_tab (0 to 5) says which
 * category is on show and is read by the item click, load-more and refresh handlers. One AsyncTask
 * per category fetches a page off the UI thread; on success it replaces or extends that category's
 * cache, rebuilds the adapter with the load-more footer, and marks its tab selected. The menu key
 * opens a popup with refresh, settings, about and exit, and back closes that popup or asks to
 * quit.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.ActivitiesAdapter;
import com.belrimex.seventeenload.adapter.PostsListAllAdapter;
import com.belrimex.seventeenload.data.Activities;
import com.belrimex.seventeenload.data.ActivitiesInfo;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.PostInfo;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.net.GlobalSource;

/**
 * Expects to run embedded in a parent activity: the progress dialogs use getParent() as their
 * context, and the menu popup is anchored to a bar found through getParent().
 */
public class Information_Activity extends Activity{
	
	/**
	 * titleright_btn opens the account manager; its visibility follows Config.userName in onCreate
	 * and again in onResume.
	 */
	public TextView titleleft_btn,titleright_btn;// 标题栏按钮
	
	/**
	 * Button order matches the index passed to changeBackground and stored in topbar_tab:
	 * activities 0, auctions 1, secondhand 2, newproduct 3, rent 4, car 5.
	 */
	private Button information_huodong,information_auctions,information_secondhand,information_newproduct,information_rent,information_car;//各个标签卡
	private ListView listView;
	/**
	 * Footer row inflated once in onCreate and shared by all six lists; the tasks remove it before
	 * adding it again so the list carries it once.
	 */
	private RelativeLayout loadingView;
	private Button loadingbtn;// 底部加载更多按钮
	/**
	 * Shared by all tasks: each onPreExecute replaces it with a new non-cancelable dialog, and
	 * onPostExecute dismisses the dialog this field holds.
	 */
	private ProgressDialog pdialog;// 这是一个加载框
	
	/**
	 * Each category pairs a data object with the adapter built from it. A null data object means
	 * the tab has not loaded yet or was cleared by refresh, and the tab click handlers use that to
	 * decide whether to fetch.
	 */
	public ActivitiesInfo activitiesInfo=null;// 活动相关类 
	public ActivitiesAdapter activitiesAdapter=null;
	private PostsListAllAdapter auctionsadapter=null;
	private PostsListInfo auctionsinfo=null;
	private PostsListAllAdapter secondhandadapter=null;
	private PostsListInfo secondhandinfo=null;
	private PostsListAllAdapter newproductadapter=null;
	private PostsListInfo newproductinfo=null;
	private PostsListAllAdapter rentadapter=null;
	private PostsListInfo rentinfo=null;
	private PostsListAllAdapter caradapter=null;
	private PostsListInfo carinfo=null;
	
	/**
	 * Page counters start at 1. loadingData raises one before requesting, a failed request steps
	 * it back by one but not below 1, and refresh resets it to 1.
	 */
	private int current_activities_page=1;// 活动当前页码
	private int current_auctions_page=1;
	private int current_secondhand_page=1;
	private int current_newproduct_page=1;
	private int current_rent_page=1;
	private int current_car_page=1;
	
	/**
	 * These starting totals only bound load-more until the first successful response; after that
	 * each task recomputes its total at 20 rows per page from the count in its merged data.
	 */
	private int totalpage_activities=2;// 活动总页码
	private int totalpage_auctions=3;
	private int totalpage_secondhand=2;
	private int totalpage_newproduct=2;
	private int totalpage_rent=3;
	private int totalpage_car=2;
	
	/**
	 * Index of the tab on show, 0 to 5; set by the tab clicks and by each task after a successful
	 * load.
	 */
	private int topbar_tab=0;
	
	/**
	 * Set true when the popup is built and false when the menu or back key closes it. Menu item
	 * clicks and onPause dismiss the popup without clearing this flag, so onKeyDown also checks
	 * pw.isShowing().
	 */
	private boolean menu_display=false;
	private RelativeLayout menu_refresh,menu_set,menu_about,menu_exit;
	/**
	 * Rebuilt on every menu open; the menu item handlers read this field, so they dismiss the
	 * latest popup.
	 */
	private PopupWindow pw=null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_activity);
		
		// Registers with the shared ExitApplication instance, whose exit() the quit dialogs call.
		ExitApplication.getInstance().addActivity(this);
		
		titleright_btn=(TextView)findViewById(R.id.titleright_btn);
		titleright_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent();
				intent.setClass(Information_Activity.this, More_Accountmanager_Activity.class);
				startActivity(intent);
			}
		});
		
		// A non-empty user name in Config hides the button; otherwise it is shown with the login
		// label.
		if(Config.userName!=null&&!Config.userName.equals("")){
			titleright_btn.setVisibility(View.GONE);
		}
		else{
			titleright_btn.setVisibility(View.VISIBLE);
			titleright_btn.setText("登录");
		}
		
		listView=(ListView)findViewById(R.id.information_listview);
		information_huodong=(Button)findViewById(R.id.information_huodong);
		information_auctions=(Button)findViewById(R.id.information_auctions);
		information_secondhand=(Button)findViewById(R.id.information_secondhand);
		information_newproduct=(Button)findViewById(R.id.information_newproduct);
		information_rent=(Button)findViewById(R.id.information_rent);
		information_car=(Button)findViewById(R.id.information_car);
		
		// Inflated without a parent so it can be added as a list footer; its button pages
		// whichever tab is current.
		loadingView=(RelativeLayout)LayoutInflater.from(Information_Activity.this).inflate(R.layout.loadingview, null);// 用于加载底页显示
		loadingbtn=(Button)loadingView.findViewById(R.id.load_btn);
		loadingbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				loadingData();
			}
		});
		
		// topbar_tab starts at 0, so the activities tab is fetched and shown as soon as the screen
		// opens.
		new ActivitiesRequestTask().execute();
		
		information_huodong.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				changeBackground(0);
				// The list is rebuilt only when the tab changes or has no data yet. If activities
				// data is cached it is shown again at once; otherwise a request is started, and
				// that request makes the list visible and sets the tab on success.
				if(topbar_tab!=0||activitiesInfo==null){
					listView.setVisibility(View.GONE);
					if(activitiesInfo!=null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(activitiesAdapter);
					}
					else{
						new ActivitiesRequestTask().execute();
					}
				}
				topbar_tab=0;
			}
		});
		
		information_auctions.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				changeBackground(1);
				// On a cached hit the footer is first removed, with any failure ignored when it is
				// not attached, then added once before setAdapter, so the list shows a single
				// load-more row.
				if(topbar_tab!=1||auctionsinfo==null){
					listView.setVisibility(View.GONE);
					if(auctionsinfo!=null){
						try{
							listView.removeFooterView(loadingView);
						}
						catch(Exception e){}
						listView.setVisibility(View.VISIBLE);
						listView.addFooterView(loadingView);
						listView.setAdapter(auctionsadapter);
					}
					else{
						new AuctionsRequestTask().execute();
					}
					// Set here as well as by the task, so load-more and refresh target this tab
					// even before the fetch returns.
					topbar_tab=1;
				}
			}
		});
		
		information_secondhand.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				changeBackground(2);
				// Same pattern as the auctions tab, except that cached data is reattached through
				// setAdapter alone without touching the footer.
				if(topbar_tab!=2||secondhandinfo==null){
					listView.setVisibility(View.GONE);
					if(secondhandinfo!=null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(secondhandadapter);
					}
					else{
						new SecondhandRequestTask().execute();
					}
					topbar_tab=2;
				}
			}
		});
		
		information_newproduct.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				changeBackground(3);
				// New-product tab, index 3: fetches only when its cache is empty, otherwise it
				// swaps the cached adapter back in.
				if(topbar_tab!=3||newproductinfo==null){
					listView.setVisibility(View.GONE);
					if(newproductinfo!=null){
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(newproductadapter);
					}
					else{
						new NewProductRequestTask().execute();
					}
					topbar_tab=3;
				}
			}
		});
		
		information_rent.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				changeBackground(4);
				// Rent tab, index 4, with the same cache-or-fetch choice.
				if(topbar_tab!=4||rentinfo==null){
					listView.setVisibility(View.GONE);
					if(rentinfo!=null){						
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(rentadapter);
					}		
					else{
						new RentRequestTask().execute();
					}
					topbar_tab=4;
				}
			}
		});
		
		information_car.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				changeBackground(5);
				// Car tab, index 5, with the same cache-or-fetch choice.
				if(topbar_tab!=5||carinfo==null){
					listView.setVisibility(View.GONE);
					if(carinfo!=null){						
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(caradapter);
					}		
					else{
						new CarRequestTask().execute();
					}
					topbar_tab=5;
				}
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// The position comes straight from the list. A tap on the footer view gives a
				// position equal to the list size and opens nothing.
				if(view==loadingView){
					return;
				}
				// Row positions index the current tab's cached list; its adapter was built from
				// that same object, so row n maps to entry n.
				if(topbar_tab==0){
					if(activitiesInfo.getActivities().get(position).getTid()!=null&&!activitiesInfo.getActivities().get(position).getTid().equals("")&&!activitiesInfo.getActivities().get(position).getTid().equals("0")){
						Intent intent_Posts=new Intent();// 进入特定的帖子中
						intent_Posts.setClass(Information_Activity.this,Posts_Activity.class);// 用当前(fromActivity)和被调用的类(toActivity)生成
						intent_Posts.putExtra("title",activitiesInfo.getActivities().get(position).getTitle());
						intent_Posts.putExtra("tid",activitiesInfo.getActivities().get(position).getTid());
						startActivity(intent_Posts);
					}
					else if(activitiesInfo.getActivities().get(position).getHref()!=null&&!activitiesInfo.getActivities().get(position).getHref().equals(0)&&activitiesInfo.getActivities().get(position).getHref().contains("http://")){
						Uri uri = Uri.parse(activitiesInfo.getActivities().get(position).getHref());
						Intent intent_Posts = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent_Posts); 
					}
					else{
						Toast.makeText(Information_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
					}
				}
				else if(topbar_tab==1){
					// Post tabs open Posts_Activity with fid as well as title and tid, which the
					// activity rows do not supply.
					Intent intent_Posts=new Intent();// 进入特定的帖子中
					intent_Posts.setClass(Information_Activity.this,Posts_Activity.class);// 用当前(fromActivity)和被调用的类(toActivity)生成
					intent_Posts.putExtra("title",auctionsinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid",auctionsinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid",auctionsinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
				else if(topbar_tab==2){
					Intent intent_Posts=new Intent();// 进入特定的帖子中
					intent_Posts.setClass(Information_Activity.this,Posts_Activity.class);// 用当前(fromActivity)和被调用的类(toActivity)生成
					intent_Posts.putExtra("title",secondhandinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid",secondhandinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid",secondhandinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
				else if(topbar_tab==3){
					Intent intent_Posts=new Intent();// 进入特定的帖子中
					intent_Posts.setClass(Information_Activity.this,Posts_Activity.class);// 用当前(fromActivity)和被调用的类(toActivity)生成
					intent_Posts.putExtra("title",newproductinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid",newproductinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid",newproductinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
				else if(topbar_tab==4){
					Intent intent_Posts=new Intent();// 进入特定的帖子中
					intent_Posts.setClass(Information_Activity.this,Posts_Activity.class);// 用当前(fromActivity)和被调用的类(toActivity)生成
					intent_Posts.putExtra("title",rentinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid",rentinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid",rentinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
				else if(topbar_tab==5){
					Intent intent_Posts=new Intent();// 进入特定的帖子中
					intent_Posts.setClass(Information_Activity.this,Posts_Activity.class);// 用当前(fromActivity)和被调用的类(toActivity)生成
					intent_Posts.putExtra("title",carinfo.getCommonPosts().get(position).getPostBasic().getTitle());
					intent_Posts.putExtra("tid",carinfo.getCommonPosts().get(position).getPostBasic().getTid());
					intent_Posts.putExtra("fid",carinfo.getCommonPosts().get(position).getPostBasic().getFid());
					startActivity(intent_Posts);
				}
			}
		});
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// 当弹出窗口还显示时的覆盖退出处理
		if(pw!=null&&pw.isShowing()){
			pw.dismiss();
		}
	}
	
	/**
	 * Styles each of the six buttons on its own: the one matching selectButton gets the selected
	 * drawable and white text, and the rest get the normal drawable and gray text. A value outside
	 * 0 to 5 leaves all six unselected.
	 */
	private void changeBackground(int selectButton){
		if(selectButton==0){
			information_huodong.setBackgroundResource(R.drawable.topbar_btnbg_select);
			information_huodong.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			information_huodong.setBackgroundResource(R.drawable.topbar_bg_normal);
			information_huodong.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==1){
			information_auctions.setBackgroundResource(R.drawable.topbar_btnbg_select);
			information_auctions.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			information_auctions.setBackgroundResource(R.drawable.topbar_bg_normal);
			information_auctions.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==2){
			information_secondhand.setBackgroundResource(R.drawable.topbar_btnbg_select);
			information_secondhand.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			information_secondhand.setBackgroundResource(R.drawable.topbar_bg_normal);
			information_secondhand.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==3){
			information_newproduct.setBackgroundResource(R.drawable.topbar_btnbg_select);
			information_newproduct.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			information_newproduct.setBackgroundResource(R.drawable.topbar_bg_normal);
			information_newproduct.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==4){
			information_rent.setBackgroundResource(R.drawable.topbar_btnbg_select);
			information_rent.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			information_rent.setBackgroundResource(R.drawable.topbar_bg_normal);
			information_rent.setTextColor(getResources().getColor(R.color.text_gray));
		}
		if(selectButton==5){
			information_car.setBackgroundResource(R.drawable.topbar_btnbg_select);
			information_car.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			information_car.setBackgroundResource(R.drawable.topbar_bg_normal);
			information_car.setTextColor(getResources().getColor(R.color.text_gray));
		}
	}
	
	@Override
	protected void onResume(){
		// Checks the login state again because the account manager, opened from titleright_btn,
		// may set Config.userName while this screen is paused.
		super.onResume();
		
		if(Config.userName!=null&&!Config.userName.equals("")){
			titleright_btn.setVisibility(View.GONE);
		}
		else{
			titleright_btn.setVisibility(View.VISIBLE);
			titleright_btn.setText("登录");
		}
	}
	
	/**
	 * Raises the current tab's page counter, then fetches that page unless the counter has passed
	 * the tab's total. Example: with totalpage_car at 2 and current_car_page at 2, a tap raises it
	 * to 3, which is over 2, so only the end-of-list toast shows. If a fetch fails, the task steps
	 * the counter back.
	 */
	private void loadingData(){
		if(topbar_tab==0){
			current_activities_page++;
			if(current_activities_page>totalpage_activities){
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_SHORT).show();
			}
			else{
				new ActivitiesRequestTask().execute();
			}
		}
		else if(topbar_tab==1){
			current_auctions_page++;
			if(current_auctions_page>totalpage_auctions){
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_SHORT).show();
			}
			else{
				new AuctionsRequestTask().execute();
			}
		}
		else if(topbar_tab==2){
			current_secondhand_page++;
			if(current_secondhand_page>totalpage_secondhand){
				Toast.makeText(Information_Activity.this,"已经是底页了！",Toast.LENGTH_LONG).show();
			}
			else{
				new SecondhandRequestTask().execute();
			}
		}
		else if(topbar_tab==3){
			current_newproduct_page++;
			if(current_newproduct_page>totalpage_newproduct){
				Toast.makeText(Information_Activity.this,"已经是底页了！",Toast.LENGTH_LONG).show();
			}
			else{
				new NewProductRequestTask().execute();
			}
		}
		else if(topbar_tab==4){
			current_rent_page++;
			if(current_rent_page>totalpage_rent){
				Toast.makeText(Information_Activity.this,"已经是底页了！",Toast.LENGTH_LONG).show();
			}
			else{
				new RentRequestTask().execute();
			}
		}
		else if(topbar_tab==5){
			current_car_page++;
			if(current_car_page>totalpage_car){
				Toast.makeText(Information_Activity.this,"已经是底页了！",Toast.LENGTH_LONG).show();
			}
			else{
				new CarRequestTask().execute();
			}
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// Returns true to consume menu and back presses; any other key gets false and the
		// superclass is not called.
		boolean returnval=false;
		if(keyCode==KeyEvent.KEYCODE_MENU){
			// While menu_display is false the || stops before pw is read, so pw may still be null
			// on the first press. If the flag is true but the popup was closed another way, this
			// branch builds a new one.
			if(!menu_display || !pw.isShowing()){
				LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View menuview=inflater.inflate(R.layout.menu,null);
				pw = new PopupWindow(menuview, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				// Config.isEnterChildColum picks the bar in the parent activity the popup sits on:
				// main_radio while it is false, postslist_radio_bottom while it is true.
				if(!Config.isEnterChildColum){
					pw.showAtLocation((View) this.getParent().findViewById(R.id.main_radio),Gravity.BOTTOM, 0, 0);
				}
				else{
					pw.showAtLocation((View) this.getParent().findViewById(R.id.postslist_radio_bottom),Gravity.BOTTOM, 0, 0);
				}
				
				menu_refresh=(RelativeLayout)menuview.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view){
						// Refresh resets the current tab's page to 1 and clears its stored data.
						// The next result then replaces the list instead of being appended to it;
						// until then the list is hidden, as its rows are gone.
						listView.setVisibility(View.GONE);
						// Only the tab on show is refreshed; the other tabs keep their caches and
						// page counters.
						if(topbar_tab==0){
							pw.dismiss();
							current_activities_page=1;
							activitiesInfo=null;
							new ActivitiesRequestTask().execute();// 页码重置为1，重新请求数据
						}
						else if(topbar_tab==1){
							pw.dismiss();
							current_auctions_page=1;
							auctionsinfo=null;
							new AuctionsRequestTask().execute();
						}
						else if(topbar_tab==2){
							pw.dismiss();
							current_secondhand_page=1;
							secondhandinfo=null;
							new SecondhandRequestTask().execute();
						}
						else if(topbar_tab==3){
							pw.dismiss();
							current_newproduct_page=1;
							newproductinfo=null;
							new NewProductRequestTask().execute();
						}
						else if(topbar_tab==4){
							pw.dismiss();
							current_rent_page=1;
							rentinfo=null;
							new RentRequestTask().execute();
						}
						else if(topbar_tab==5){
							pw.dismiss();
							current_car_page=1;
							carinfo=null;
							new CarRequestTask().execute();
						}
					}
				});
				
				menu_set=(RelativeLayout)menuview.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view){
						// Each menu item closes the popup before acting. menu_display stays true,
						// and the isShowing check in onKeyDown copes with that.
						pw.dismiss();
						Intent intent=new Intent();
						intent.setClass(Information_Activity.this,More_SystemSet_Activity.class);
						startActivity(intent);
					}
				});
				
				menu_about=(RelativeLayout)menuview.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view){
						pw.dismiss();
						Intent intent=new Intent();
						intent.setClass(Information_Activity.this, More_AboutAS_Activity.class);
						startActivity(intent);
					}
				});
				
				menu_exit=(RelativeLayout)menuview.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view){
						// The popup closes before the dialog opens. Confirming clears the uid,
						// user name and hash held in Config and then calls exit(); the negative
						// button only closes the dialog.
						pw.dismiss();
						new AlertDialog.Builder(Information_Activity.this).setTitle("提示信息").setMessage("是否关闭程序？")  
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
								public void onClick(DialogInterface dialog,int which){
									Config.uid=0;
									Config.userName="";
									Config.userHash="";
									ExitApplication.getInstance().exit(); 
								}  
							})
						.setNegativeButton("关闭", null).show();
					}
				});
				
				menu_display=true;
				returnval=true;
			}
			else {
				pw.dismiss();
				menu_display=false;
				returnval=true;
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back first closes an open menu popup; only when none is showing does it ask whether
			// to quit.
			if(menu_display && pw.isShowing()){
				pw.dismiss();
				menu_display=false;
				returnval=true;
			}
			else{
				// 弹出退出提示对话框  
				new AlertDialog.Builder(this).setTitle("提示信息").setMessage("是否关闭程序？")  
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						Config.uid=0;
						Config.userName="";
						Config.userHash="";
						ExitApplication.getInstance().exit(); 
					}  
				})
				.setNegativeButton("关闭", null).show();  
				// Consumed in both branches, so back never finishes this activity directly;
				// leaving goes through the dialog.
				returnval=true;
			}
		}
		return returnval;
	}
	
	/**
	 * Loads one page of the activities feed for current_activities_page. Unlike the post tasks, it
	 * reads getActivities() and takes its total from getPages().
	 */
	private class ActivitiesRequestTask extends AsyncTask<Void,Void,ActivitiesInfo>{
		@Override
		protected void onPreExecute(){// 显示加载框
			super.onPreExecute();
			pdialog=new ProgressDialog(Information_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}
		@Override
		protected ActivitiesInfo doInBackground(Void...params){
			// This local shadows the field, so the background thread writes only the page counter;
			// the cached list changes later, on the UI thread, in onPostExecute.
			ActivitiesInfo activitiesInfo=null;
			activitiesInfo=DataDispose.getActiviesInfo(String.valueOf(current_activities_page));// 按当前页码请求数据
			// 请求失败时页码回退
			if(activitiesInfo==null){
				// Page 1 is never stepped below. Example: a failed request for page 3 leaves the
				// counter at 2, so the next load-more asks for page 3 again.
				if(current_activities_page!=1){
					current_activities_page=current_activities_page-1;
				}
			}
			return activitiesInfo; // 返回值将被 onPostExecute 函数中的参数所接收
		}
		@Override
		protected void onPostExecute(ActivitiesInfo result){
			pdialog.dismiss();
			// The two null checks come first, so result is non-null by the time its size is read.
			// Config.online decides between the network settings dialog and the timeout toast.
			if(!Config.online && result==null){
				// The positive button opens the system wireless settings screen; the negative
				// button only closes the dialog.
				new AlertDialog.Builder(Information_Activity.this).setTitle("提示信息").setMessage("网络未连接")  
					.setPositiveButton("设置网络连接",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}  
					})
					.setNegativeButton("关闭", null).show();
			}
			else if(Config.online&&result==null){
				Toast.makeText(Information_Activity.this,"网络连接超时！",Toast.LENGTH_LONG).show();
			}
			else if(result.getActivities().size()==0){
				// An empty page leaves the list, the cache and the page counter as they are.
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else{
				// Taken now so that setSelectionFromTop, further down, can restore this row after
				// the new adapter is attached.
				int firstpos=listView.getFirstVisiblePosition();
				
				// 尚无数据时，新请求的数据代替旧数据进行显示
				if(activitiesInfo==null||activitiesInfo.getActivities().size()==0){
					// Replacing instead of appending covers the first load and a refresh, since
					// refresh nulls this field.
					activitiesInfo=result;
				}
				else{
					// 已有数据时，新请求的数据添加在旧数据之后
					for(int i=0;i<result.getActivities().size();i++){
						activitiesInfo.getActivities().add(result.getActivities().get(i));
					}
				}
				
				// 下面对数据进行显示
				listView.removeFooterView(loadingView);
				
				// A new adapter wraps the merged object each time. The footer is added before
				// setAdapter because older ListView versions accept footers only before an adapter
				// is set, and the earlier remove keeps it to one instance.
				activitiesAdapter=new ActivitiesAdapter(Information_Activity.this,activitiesInfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(activitiesAdapter);
				// 确保listview不会返回顶部，使得用户可以继续浏览
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				// 按每页20条计算总页数
				totalpage_activities=(activitiesInfo.getPages()+20-1)/20;
				// The total above rounds up: getPages() of 41 gives (41+19)/20 = 60/20 = 3 pages,
				// and 40 gives 59/20 = 2.
				activitiesAdapter.notifyDataSetChanged();
				// Applied on success as well, so a load started by onCreate or by refresh also
				// shows this tab as selected and sends later clicks to its list.
				changeBackground(0);
				topbar_tab=0;
			}
		}
	}
	
	/**
	 * Same flow as the activities task for the auctions category: it fetches posts of forum
	 * GlobalSource.share_fid and takes its total from getTopic().
	 */
	class AuctionsRequestTask extends AsyncTask<Void,Void,PostsListInfo>{
		@Override
		protected void onPreExecute(){// 显示加载框
			super.onPreExecute();
			pdialog=new ProgressDialog(Information_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}
		@Override
		protected PostsListInfo doInBackground(Void...params){
			PostsListInfo auctionsinfo=null;
			// The counter is read here, on the background thread, after loadingData has already
			// raised it, and is passed as text.
			auctionsinfo=DataDispose.getRecommandPostInfo(GlobalSource.share_fid, String.valueOf(current_auctions_page));
			if(auctionsinfo==null){
				if(current_auctions_page!=1){
					current_auctions_page=current_auctions_page-1;
				}
			}
			return auctionsinfo; // 返回值将被 onPostExecute 函数中的参数所接收
		}
		@Override
		protected void onPostExecute(PostsListInfo result){
			pdialog.dismiss();
			// Same branch order as the activities task: no data while offline opens the settings
			// dialog, no data while online shows the timeout toast, and an empty page shows the
			// end-of-list toast.
			if(!Config.online && result==null){
				new AlertDialog.Builder(Information_Activity.this).setTitle("提示信息").setMessage("网络未连接")  
					.setPositiveButton("设置网络连接",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}  
					})
					.setNegativeButton("关闭", null).show();
			}
			else if(Config.online&&result==null){
				Toast.makeText(Information_Activity.this,"网络连接超时！",Toast.LENGTH_LONG).show();
			}
			else if(result.getCommonPosts().size()==0){
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else{
				int firstpos=listView.getFirstVisiblePosition();
				
				// 尚无数据时，新请求的数据代替旧数据进行显示
				if((auctionsinfo==null)||(auctionsinfo.getCommonPosts().size()==0)){
					// First load or refresh: the response becomes the cache; later pages are
					// appended in order.
					auctionsinfo=result;
				}
				else{
					// 已有数据时，新请求的数据添加在旧数据之后
					for(int i=0;i<result.getCommonPosts().size();i++){
						auctionsinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}
				
				// 下面对数据进行显示
				listView.removeFooterView(loadingView);
				
				// Rebuilt around the merged auctionsinfo, footer first and then adapter, as in the
				// activities task.
				auctionsadapter=new PostsListAllAdapter(Information_Activity.this,auctionsinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(auctionsadapter);
				// 确保listview不会返回顶部，使得用户可以继续浏览
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				// 按每页20条计算总页数
				totalpage_auctions=(auctionsinfo.getTopic()+20-1)/20;
				// Example for the total above: getTopic() of 45 gives (45+19)/20 = 64/20 = 3, so
				// load-more stops once current_auctions_page would pass 3.
				auctionsadapter.notifyDataSetChanged();
				changeBackground(1);
				// Recorded on success so load-more and refresh act on the auctions list.
				topbar_tab=1;
			}
		}
	}
	
	/**
	 * Fetches secondhand posts from GlobalSource.secondhand_fid, with the same branch order, merge
	 * and footer handling as the other tasks.
	 */
	class SecondhandRequestTask extends AsyncTask<Void,Void,PostsListInfo>{
		@Override
		protected void onPreExecute(){// 显示加载框
			super.onPreExecute();
			pdialog=new ProgressDialog(Information_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}
		@Override
		protected PostsListInfo doInBackground(Void...params){
			PostsListInfo secondhandinfo=null;
			// Uses the current secondhand page as it stands when the background work starts.
			secondhandinfo=DataDispose.getRecommandPostInfo(GlobalSource.secondhand_fid, String.valueOf(current_secondhand_page));
			if(secondhandinfo==null){
				if(current_secondhand_page!=1){
					// A failed fetch steps back one page, so the next load-more retries the same
					// page.
					current_secondhand_page=current_secondhand_page-1;
				}
			}
			return secondhandinfo; // 返回值将被 onPostExecute 函数中的参数所接收
		}
		@Override
		protected void onPostExecute(PostsListInfo result){
			pdialog.dismiss();
			if(!Config.online && result==null){
				new AlertDialog.Builder(Information_Activity.this).setTitle("提示信息").setMessage("网络未连接")  
					.setPositiveButton("设置网络连接",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}  
					})
					.setNegativeButton("关闭", null).show();
			}
			else if(Config.online&&result==null){
				Toast.makeText(Information_Activity.this,"网络连接超时！",Toast.LENGTH_LONG).show();
			}
			else if(result.getCommonPosts().size()==0){
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else{
				int firstpos=listView.getFirstVisiblePosition();
				
				// 尚无数据时，新请求的数据代替旧数据进行显示
				if(secondhandinfo==null||secondhandinfo.getCommonPosts().size()==0){
					secondhandinfo=result;
				}
				else{
					// 已有数据时，新请求的数据添加在旧数据之后
					for(int i=0;i<result.getCommonPosts().size();i++){
						secondhandinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}
				
				// 下面对数据进行显示
				try{
					// Wrapped so a footer that is not attached cannot stop the rebuild; in both
					// cases exactly one footer is added just below.
					listView.removeFooterView(loadingView);
				}
				catch(Exception e){}
				
				secondhandadapter=new PostsListAllAdapter(Information_Activity.this,secondhandinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(secondhandadapter);
				// 确保listview不会返回顶部，使得用户可以继续浏览
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				// 按每页20条计算总页数
				totalpage_secondhand=(secondhandinfo.getTopic()+20-1)/20;
				// Example for the total above: getTopic() of 20 gives (20+19)/20 = 39/20 = 1, so
				// the first load-more tap only shows the end-of-list toast.
				secondhandadapter.notifyDataSetChanged();
				changeBackground(2);
				topbar_tab=2;
			}
		}
	}
	
	/**
	 * Fetches new-product posts from GlobalSource.newproduct_fid, handled as in the secondhand
	 * task.
	 */
	class NewProductRequestTask extends AsyncTask<Void,Void,PostsListInfo>{
		@Override
		protected void onPreExecute(){// 显示加载框
			super.onPreExecute();
			pdialog=new ProgressDialog(Information_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}
		@Override
		protected PostsListInfo doInBackground(Void...params){
			PostsListInfo newproductinfo=null;
			// Reads current_newproduct_page on the background thread, after loadingData or refresh
			// has set it.
			newproductinfo=DataDispose.getRecommandPostInfo(GlobalSource.newproduct_fid, String.valueOf(current_newproduct_page));
			if(newproductinfo==null){
				if(current_newproduct_page!=1){		
					// Rolled back by one on failure, and never below page 1.
					current_newproduct_page=current_newproduct_page-1;
				}
			}
			return newproductinfo; // 返回值将被 onPostExecute 函数中的参数所接收
		}
		@Override
		protected void onPostExecute(PostsListInfo result){
			pdialog.dismiss();
			if(!Config.online && result==null){
				new AlertDialog.Builder(Information_Activity.this).setTitle("提示信息").setMessage("网络未连接")  
					.setPositiveButton("设置网络连接",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}  
					})
					.setNegativeButton("关闭", null).show();
			}
			else if(Config.online&&result==null){
				Toast.makeText(Information_Activity.this,"网络连接超时！",Toast.LENGTH_LONG).show();
			}
			else if(result.getCommonPosts().size()==0){
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else{
				int firstpos=listView.getFirstVisiblePosition();
				
				// 尚无数据时，新请求的数据代替旧数据进行显示
				if(newproductinfo==null||newproductinfo.getCommonPosts().size()==0){
					newproductinfo=result;
				}
				else{
					// 已有数据时，新请求的数据添加在旧数据之后
					for(int i=0;i<result.getCommonPosts().size();i++){
						newproductinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}
				
				// 下面对数据进行显示
				try{
					listView.removeFooterView(loadingView);
				}
				catch(Exception e){}
				
				// A fresh adapter over the merged newproductinfo, attached after the footer is put
				// back.
				newproductadapter=new PostsListAllAdapter(Information_Activity.this,newproductinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(newproductadapter);
				// 确保listview不会返回顶部，使得用户可以继续浏览
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				// 按每页20条计算总页数
				totalpage_newproduct=(newproductinfo.getTopic()+20-1)/20;
				// Example for the total above: getTopic() of 61 gives (61+19)/20 = 80/20 = 4
				// pages.
				newproductadapter.notifyDataSetChanged();
				changeBackground(3);		
				// Set only on success; the tab click has already set it when the fetch started
				// from there.
				topbar_tab=3;
			}
		}
	}
	
	/**
	 * Fetches rent posts from GlobalSource.rent_fid, handled as in the secondhand task.
	 */
	class RentRequestTask extends AsyncTask<Void,Void,PostsListInfo>{
		@Override
		protected void onPreExecute(){// 显示加载框
			super.onPreExecute();
			pdialog=new ProgressDialog(Information_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}
		@Override
		protected PostsListInfo doInBackground(Void...params){
			PostsListInfo rentinfo=null;
			// The page text comes from current_rent_page, read off the UI thread.
			rentinfo=DataDispose.getRecommandPostInfo(GlobalSource.rent_fid, String.valueOf(current_rent_page));
			if(rentinfo==null){
				if(current_rent_page!=1){		
					// On failure the counter returns to the last page that loaded, unless it is
					// already 1.
					current_rent_page=current_rent_page-1;
				}
			}
			return rentinfo; // 返回值将被 onPostExecute 函数中的参数所接收
		}
		@Override
		protected void onPostExecute(PostsListInfo result){
			pdialog.dismiss();
			if(!Config.online && result==null){
				new AlertDialog.Builder(Information_Activity.this).setTitle("提示信息").setMessage("网络未连接")  
					.setPositiveButton("设置网络连接",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}  
					})
					.setNegativeButton("关闭", null).show();
			}
			else if(Config.online&&result==null){
				Toast.makeText(Information_Activity.this,"网络连接超时！",Toast.LENGTH_LONG).show();
			}
			else if(result.getCommonPosts().size()==0){
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else{
				int firstpos=listView.getFirstVisiblePosition();
				
				// 尚无数据时，新请求的数据代替旧数据进行显示
				if(rentinfo==null||rentinfo.getCommonPosts().size()==0){
					rentinfo=result;
				}
				else{
					// 已有数据时，新请求的数据添加在旧数据之后
					for(int i=0;i<result.getCommonPosts().size();i++){
						rentinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}
				
				// 下面对数据进行显示
				try{
					listView.removeFooterView(loadingView);
				}
				catch(Exception e){}
				
				// Adapter rebuilt over rentinfo, with the footer re-added first so the load-more
				// row stays the last row.
				rentadapter=new PostsListAllAdapter(Information_Activity.this,rentinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(rentadapter);
				// 确保listview不会返回顶部，使得用户可以继续浏览
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				// 按每页20条计算总页数
				totalpage_rent=(rentinfo.getTopic()+20-1)/20;
				// Example for the total above: getTopic() of 59 gives (59+19)/20 = 78/20 = 3
				// pages.
				rentadapter.notifyDataSetChanged();
				changeBackground(4);		
				// Marks rent as the current tab for load-more, refresh and item clicks.
				topbar_tab=4;
			}
		}
	}
	
	/**
	 * Fetches car posts from GlobalSource.car_fid, handled as in the secondhand task.
	 */
	class CarRequestTask extends AsyncTask<Void,Void,PostsListInfo>{
		@Override
		protected void onPreExecute(){// 显示加载框
			super.onPreExecute();
			pdialog=new ProgressDialog(Information_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}
		@Override
		protected PostsListInfo doInBackground(Void...params){
			PostsListInfo carinfo=null;
			// Requests the page held in current_car_page when the background work runs.
			carinfo=DataDispose.getRecommandPostInfo(GlobalSource.car_fid,String.valueOf(current_car_page));
			if(carinfo==null){
				if(current_car_page!=1){
					// Rolled back by one on failure so the next load-more asks for the same page
					// again.
					current_car_page=current_car_page-1;
				}
			}
			return carinfo; // 返回值将被 onPostExecute 函数中的参数所接收
		}
		@Override
		protected void onPostExecute(PostsListInfo result){
			pdialog.dismiss();
			if(!Config.online && result==null){
				new AlertDialog.Builder(Information_Activity.this).setTitle("提示信息").setMessage("网络未连接")  
					.setPositiveButton("设置网络连接",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}  
					})
					.setNegativeButton("关闭", null).show();
			}
			else if(Config.online&&result==null){
				Toast.makeText(Information_Activity.this,"网络连接超时！",Toast.LENGTH_LONG).show();
			}
			else if(result.getCommonPosts().size()==0){
				Toast.makeText(Information_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
			}
			else{
				int firstpos=listView.getFirstVisiblePosition();
				
				// 尚无数据时，新请求的数据代替旧数据进行显示
				if((carinfo==null)||(carinfo.getCommonPosts().size()==0)){
					carinfo=result;
				}
				else{
					// 已有数据时，新请求的数据添加在旧数据之后
					for(int i=0;i<result.getCommonPosts().size();i++){
						carinfo.getCommonPosts().add(result.getCommonPosts().get(i));
					}
				}
				
				// 下面对数据进行显示
				try{
					listView.removeFooterView(loadingView);
				}
				catch(Exception e){}
				
				// Adapter rebuilt over carinfo, footer re-added before setAdapter, scroll row
				// restored below.
				caradapter=new PostsListAllAdapter(Information_Activity.this,carinfo);
				listView.addFooterView(loadingView);
				listView.setAdapter(caradapter);
				// 确保listview不会返回顶部，使得用户可以继续浏览
				listView.setSelectionFromTop(firstpos, 0);
				listView.setVisibility(View.VISIBLE);
				// 按每页20条计算总页数
				totalpage_car=(carinfo.getTopic()+20-1)/20;
				// Example for the total above: getTopic() of 21 gives (21+19)/20 = 40/20 = 2
				// pages, so load-more can fetch page 2 once.
				caradapter.notifyDataSetChanged();
				changeBackground(5);
				// Marks car as the current tab for load-more, refresh and item clicks.
				topbar_tab=5;
			}
		}
	}
}
