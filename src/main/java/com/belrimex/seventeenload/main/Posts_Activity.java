/*
 * Shows one forum thread as a paged list of replies in three views: all replies, only the thread
 * starter's posts, and the latest replies, with tab_select (0, 1, 2) naming the active view. Each
 * view keeps its own cached PostInfo, PostAdapter, total page count and requested page, so
 * returning to a loaded view rebinds its adapter without a network call. Navigation handlers set
 * the requested page for the active view and call requestData, which starts the matching
 * AsyncTask. Its doInBackground calls DataDispose.getPostInfo, and its onPostExecute stores the
 * result here and in Config statics, rebinds the list and recolors the page controls.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.PostAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.PostInfo;
import com.belrimex.seventeenload.data.ReplyLandlord;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.datadispose.imageDispose;

public class Posts_Activity extends Activity {
	private TextView posts_butpgup_btn;
	private TextView posts_butpgdown_btn;
	private TextView posts_page_btn;
	private TextView posts_jump_btn;
	private TextView posts_more_btn;
	public TextView titleleft_btn;// 返回按钮
	public TextView titleright_btn;// 回帖按钮
	private TextView post_title;

	private RelativeLayout posts_butpgup;
	private RelativeLayout posts_butpgdown;
	private RelativeLayout posts_jump;
	private RelativeLayout posts_fullscreen;
	private RelativeLayout posts_page;

	private Button posts_default;
	private Button posts_onlylandlord;
	private Button posts_latestpost;// 查看最新回复

	/**
	 * Cached result for the all-replies view; null means not loaded yet, so pressing its tab
	 * starts a fetch instead of rebinding.
	 */
	public PostInfo postInfo = null;
	/**
	 * Total page counts are computed by the tasks as (replies + perPage - 1) / perPage, a ceiling
	 * division: 45 replies at 20 per page gives 64 / 20 = 3; 0 replies gives 0.
	 */
	public int totalPage_default = 0; // 默认的总页数
	public int totalPage_louzhu = 0; // 楼主的总页数
	public int totalPage_lastPost = 0; // 查看最新回复的总页数
	/**
	 * Page numbers read by each task's doInBackground, so callers must set the right one before
	 * requestData runs.
	 */
	public int requestPage_default = 1; // 默认要请求的页数
	public int requestPage_louzhu = 1; // 楼主要请求的页数
	public int requestPage_lastPost = 1; // 查看最新回复要请求的页数

	/**
	 * tid comes from the launching Intent; fid and authorid stay empty until a page 1 result fills
	 * them from its first reply.
	 */
	public String tid = "";// 帖子的tid
	public String fid = "";// 帖子的fid
	public String authorid = "";// 帖子的楼主authorid
	Button imgButton;

	public String father_title = "";// 父Activity的帖子标题
	public ListView listView = null;

	/**
	 * Caches for the starter-only and latest-reply views, with the same null-means-unloaded rule
	 * as postInfo.
	 */
	public PostInfo postLandLordInfo = null;
	public PostInfo lastPostInfo = null;
	public PostAdapter postAdapter;
	public PostAdapter postLandLordAdapter;// 楼主adapter
	public PostAdapter lastPostAdapter;// 最新点评adapter
	/**
	 * Each task's onPreExecute assigns a new non-cancelable dialog here, and its onPostExecute
	 * dismisses whichever dialog this field holds at that moment.
	 */
	public ProgressDialog pdialog;
	/**
	 * First reply of a page 1 result; its subject supplies the title for every view.
	 */
	public ReplyLandlord louzhu = null;
	public EditText pagEditText;
	/**
	 * Only decides which task onCreate starts first; later switching goes through tab_select.
	 */
	private boolean isdefault = true;
	private int tab_select = 0; // 0默认、1楼主、2查看最新回复

	/**
	 * menu_display is set when the MENU key opens pw and cleared when a key closes it; the item
	 * handlers dismiss pw without clearing it, so code must also check pw.isShowing().
	 */
	private boolean menu_display = false;
	private PopupWindow pw = null;
	private RelativeLayout menu_refresh;
	private RelativeLayout menu_set;
	private RelativeLayout menu_about;
	private RelativeLayout menu_exit;

	/**
	 * Item order matters: showListDialog treats index 0 as fullscreen and index 1 as bookmarking.
	 */
	private String[] operations = { "全屏", "帖子收藏" };
	private boolean isCollectionPost = false;

	/**
	 * Binds views, reads the thread id, styles the tab buttons from Config.posts_show_mode, starts
	 * the first fetch and wires every control.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.post_activity);
		// Registration lets ExitApplication.exit(), used by the menu's exit item, close this
		// screen together with the others.
		ExitApplication.getInstance().addActivity(this);
		// 清空本界面的帖子数据
		postInfo = null;
		postLandLordInfo = null;
		lastPostInfo = null;
		louzhu = null;
		// 获取父Activity的信息
		Intent intent = getIntent();
		father_title = intent.getStringExtra("title");
		tid = intent.getStringExtra("tid");
		// louzhu begins as an empty instance rather than null, because the latest-replies task
		// reads its subject without ever setting it.
		louzhu = new ReplyLandlord();

		listView = (ListView) this.findViewById(R.id.posts_listview);
		// Zero divider height leaves the adapter's item views to draw any separation between
		// posts.
		listView.setDividerHeight(0);

		post_title = (TextView) findViewById(R.id.post_title);

		posts_default = (Button) findViewById(R.id.posts_default);
		posts_onlylandlord = (Button) findViewById(R.id.posts_onlylandlord);
		posts_latestpost = (Button) findViewById(R.id.posts_latestpost);

		posts_butpgup = (RelativeLayout) findViewById(R.id.posts_butpgup);
		posts_butpgdown = (RelativeLayout) findViewById(R.id.posts_butpgdown);
		posts_jump = (RelativeLayout) findViewById(R.id.posts_jump);
		posts_fullscreen = (RelativeLayout) findViewById(R.id.posts_fullscreen);
		posts_page = (RelativeLayout) findViewById(R.id.posts_page);

		posts_butpgup_btn = (TextView) findViewById(R.id.posts_butpgup_btn);
		posts_butpgdown_btn = (TextView) findViewById(R.id.posts_butpgdown_btn);
		posts_page_btn = (TextView) findViewById(R.id.posts_page_btn);
		posts_jump_btn = (TextView) findViewById(R.id.posts_jump_btn);
		posts_more_btn = (TextView) findViewById(R.id.posts_more_btn);
		titleright_btn = (TextView) findViewById(R.id.titleright_btn);

		// The reply screen needs a logged-in user and both ids; fid is empty until a page 1 load,
		// so pressing this early leads to account management instead.
		titleright_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断是否登录
				if (Config.userName == null || Config.userName.equals("")||fid.equals("")||tid.equals("")) {
					// 跳转到帐户管理界面
					Intent intent = new Intent();
					intent.setClass(Posts_Activity.this, More_Accountmanager_Activity.class);
					Posts_Activity.this.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(Posts_Activity.this, ReplyPost_Activity.class);
					// Both ids go out as Integers, so they must be numeric strings by this point
					// or Integer.valueOf throws.
					intent.putExtra("fid", Integer.valueOf(fid));
					intent.putExtra("tid", Integer.valueOf(tid));
					Posts_Activity.this.startActivity(intent);
				}
			}
		});

		// 返回按钮
		TextView titleleft_btn = (TextView) findViewById(R.id.titleleft_btn);
		titleleft_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageDispose.requestingImgUrl.clear(); // 清除图片【请求队列】，但不是【请求任务】
				finish();
			}
		});

		// 初始化主题的背景 tab_select 0默认、1楼主、2查看最新回复
		if (Config.posts_show_mode.equals("只看楼主")) {
			// Starter-only mode opens with that tab highlighted and both page arrows gray until
			// its first page arrives; any mode string other than the two checked keeps isdefault
			// true and tab_select 0.
			isdefault = false;
			tab_select = 1;
			posts_default.setBackgroundResource(R.drawable.topbar_bg_normal);
			posts_onlylandlord.setBackgroundResource(R.drawable.topbar_btnbg_select);
			posts_latestpost.setBackgroundResource(R.drawable.topbar_bg_normal);

			posts_default.setTextColor(getResources().getColor(R.color.text_gray));
			posts_onlylandlord.setTextColor(getResources().getColor(R.color.white));
			posts_latestpost.setTextColor(getResources().getColor(R.color.text_gray));

			posts_butpgup_btn.setTextColor(getResources().getColor(R.color.page_gray));
			posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
		} else if (Config.posts_show_mode.equals("查看所有内容")) {
			isdefault = true;
			tab_select = 0;
			posts_default.setBackgroundResource(R.drawable.topbar_btnbg_select);
			posts_onlylandlord.setBackgroundResource(R.drawable.topbar_bg_normal);
			posts_latestpost.setBackgroundResource(R.drawable.topbar_bg_normal);

			posts_default.setTextColor(getResources().getColor(R.color.white));
			posts_onlylandlord.setTextColor(getResources().getColor(R.color.text_gray));
			posts_latestpost.setTextColor(getResources().getColor(R.color.text_gray));
		}

		// 网络任务请求PostInfo数据
		if (isdefault) {
			// Only one view is fetched at startup; the other views load when their tab is first
			// pressed.
			new PostInfoRequestTask().execute();
		} else {
			new PostLandLordInfoRequestTask().execute();
		}

		// 给三个按钮添加事件
		posts_default.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the list before deciding means a fetch leaves it hidden until
				// onPostExecute shows it, while cached data is shown again at once with a label
				// such as "2/3页" for page 2 of 45 replies at 20 per page.
				changeBackground(0);
				// 点击时view不可见，退掉滚动条
				listView.setVisibility(View.GONE);
				post_title.setVisibility(View.GONE);

				if (postInfo != null) {
					listView.setAdapter(postAdapter);
					postAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					post_title.setVisibility(View.VISIBLE);
					posts_page_btn.setText(postInfo.getCurPage() + "/"
							+ ((Integer.parseInt(postInfo.getReplies()) + postInfo.getPerPage() - 1) / postInfo.getPerPage()) + "页");
				} else {
					new PostInfoRequestTask().execute();
				}
				// Set even when a fetch was started; a successful task sets it again.
				tab_select = 0;
			}
		});

		posts_onlylandlord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				changeBackground(1);
				// 点击时view不可见，退掉滚动条
				listView.setVisibility(View.GONE);
				post_title.setVisibility(View.GONE);

				if (postLandLordInfo != null) {
					listView.setAdapter(postLandLordAdapter);
					postLandLordAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					post_title.setVisibility(View.VISIBLE);
					posts_page_btn.setText(postLandLordInfo.getCurPage() + "/"
							+ ((Integer.parseInt(postLandLordInfo.getReplies()) + postLandLordInfo.getPerPage() - 1) / postLandLordInfo.getPerPage())
							+ "页");
				} else {
					new PostLandLordInfoRequestTask().execute();
				}
				tab_select = 1;
			}
		});

		posts_latestpost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBackground(2);
				// 点击时view不可见，退掉滚动条
				listView.setVisibility(View.GONE);
				post_title.setVisibility(View.GONE);

				if (lastPostInfo != null) {
					listView.setAdapter(lastPostAdapter);
					lastPostAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					post_title.setVisibility(View.VISIBLE);
					posts_page_btn.setText(lastPostInfo.getCurPage() + "/"
							+ ((Integer.parseInt(lastPostInfo.getReplies()) + lastPostInfo.getPerPage() - 1) / lastPostInfo.getPerPage()) + "页");
				} else {
					new LastPostInfoRequestTask().execute();
				}
				tab_select = 2;
			}
		});

		// 给页面上的"下一页"添加事件
		posts_butpgdown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bound comes from the cached result's current page, not requestPage_default:
				// on page 2 of 3 this requests page 3, and on page 3 it only grays the arrow.
				if (tab_select == 0) { // 默认的帖子页面
					if (postInfo != null && postInfo.getCurPage() < ((Integer.parseInt(postInfo.getReplies()) + postInfo.getPerPage() - 1) / postInfo.getPerPage())) {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));
						requestPage_default = postInfo.getCurPage() + 1;
						requestData();//执行异步请求
					} else {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
					}
				} else if (tab_select == 1) { // 只看楼主的帖子页面
					if (postLandLordInfo != null && postLandLordInfo.getCurPage() < ((Integer.parseInt(postLandLordInfo.getReplies()) + postLandLordInfo.getPerPage() - 1) / postLandLordInfo.getPerPage())) {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));
						requestPage_louzhu = postLandLordInfo.getCurPage() + 1;
						requestData();
					} else {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
					}
				} else if (tab_select == 2) { // 查看最新回复的帖子页面
					if (lastPostInfo != null && lastPostInfo.getCurPage() < ((Integer.parseInt(lastPostInfo.getReplies()) + lastPostInfo.getPerPage() - 1) / lastPostInfo.getPerPage())) {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));
						requestPage_lastPost = lastPostInfo.getCurPage() + 1;
						requestData();
					} else {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
					}
				}
			}
		});

		// 给页面上的"上一页"添加事件
		posts_butpgup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tab_select == 0) {
					// Going back is allowed from page 2 upward; on page 1, or before anything
					// loaded, the arrow just turns gray.
					if (postInfo != null && postInfo.getCurPage() > 1) {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
						requestPage_default = postInfo.getCurPage() - 1;
						requestData();
					} else {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.page_gray));
					}
				} else if (tab_select == 1) {
					if (postLandLordInfo != null && postLandLordInfo.getCurPage() > 1) {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
						requestPage_louzhu = postLandLordInfo.getCurPage() - 1;
						requestData();
					} else {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.page_gray));
					}
				} else if (tab_select == 2) { // 查看最新回复
					if (lastPostInfo != null && lastPostInfo.getCurPage() > 1) {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
						requestPage_lastPost = lastPostInfo.getCurPage() - 1;
						requestData();
					} else {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.page_gray));
					}
				}
			}
		});

		posts_fullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fullscreen opens only when the active view has data, passing the first visible
				// row and the view index; onActivityResult restores the scroll position it sends
				// back.
				if ((tab_select == 0 && postInfo != null) || (tab_select == 1 && postLandLordInfo != null) || (tab_select == 2 && lastPostInfo != null)) {
					Intent intent = new Intent();
					intent.setClass(Posts_Activity.this, FullScreen_Activity.class);
					int firstpos = listView.getFirstVisiblePosition();
					Bundle b = new Bundle();
					b.putInt("firstpos", firstpos);
					b.putInt("tab_select", tab_select);
					intent.putExtras(b);

					Posts_Activity.this.startActivityForResult(intent, Config.fullscreen);
				}
			}
		});// 全屏操作事件

		posts_jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page dialog opens only for a loaded view whose page count is not 1; a view
				// with 0 replies has a count of 0, passes this test, and then rejects every page
				// number below.
				if ((tab_select == 0 && postInfo != null && totalPage_default != 1) || (tab_select == 1 && postLandLordInfo != null && totalPage_louzhu != 1)
						|| (tab_select == 2 && lastPostInfo != null && totalPage_lastPost != 1)) {
					pagEditText = new EditText(Posts_Activity.this);
					// DigitsKeyListener limits typing to digits, but an empty field or a number
					// too large for int still makes parseInt throw, which the catch turns into the
					// "enter a numeric page" toast.
					pagEditText.setKeyListener(new DigitsKeyListener());
					new AlertDialog.Builder(Posts_Activity.this).setTitle("请输入页码").setView(pagEditText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								int pag = Integer.parseInt(pagEditText.getText().toString());
								if (tab_select == 0) { // 默认
									// Accepted pages run from 1 to the view's total; with 3 pages,
									// 0 and 4 both get the invalid-page toast and no request.
									if (pag > 0 && pag <= totalPage_default) {
										requestPage_default = pag;
										requestData();
									} else {
										Toast.makeText(Posts_Activity.this, "请输入合法的页码", Toast.LENGTH_LONG).show();
									}
								} else if (tab_select == 1) { // 只看楼主
									if (pag > 0 && pag <= totalPage_louzhu) {
										requestPage_louzhu = pag;
										requestData();
									} else {
										Toast.makeText(Posts_Activity.this, "请输入合法的页码", Toast.LENGTH_LONG).show();
									}
								} else if (tab_select == 2) { // 查看最新回复
									if (pag > 0 && pag <= totalPage_lastPost) {
										requestPage_lastPost = pag;
										requestData();
									} else {
										Toast.makeText(Posts_Activity.this, "请输入合法的页码", Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								Toast.makeText(Posts_Activity.this, "请输入数字页码", Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton("取消", null).show();
				}
			}
		});
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics stops the thread data that the tasks copied into Config from
		// outliving this screen.
		Config.louzhu = null;
		Config.postInfo = null;
		Config.postLandLordInfo = null;
		Config.lastPostInfo = null;
	}

	/**
	 * 设置底部按钮的背景图 0默认、1只看楼主、2查看最新回复
	 */
	private void changeBackground(int selectButton) {
		// Exactly one tab ends up with the selected background and white text; the other two get
		// the normal background and gray text.
		if (selectButton == 0) {
			posts_default.setBackgroundResource(R.drawable.topbar_btnbg_select);
			posts_default.setTextColor(getResources().getColor(R.color.white));
		} else {
			posts_default.setBackgroundResource(R.drawable.topbar_bg_normal);
			posts_default.setTextColor(getResources().getColor(R.color.text_gray));
		}

		if (selectButton == 1) {
			posts_onlylandlord.setBackgroundResource(R.drawable.topbar_btnbg_long_select);
			posts_onlylandlord.setTextColor(getResources().getColor(R.color.white));
		} else {
			posts_onlylandlord.setBackgroundResource(R.drawable.topbar_bg_normal);
			posts_onlylandlord.setTextColor(getResources().getColor(R.color.text_gray));
		}

		if (selectButton == 2) {
			posts_latestpost.setBackgroundResource(R.drawable.topbar_btnbg_long_select);
			posts_latestpost.setTextColor(getResources().getColor(R.color.white));
		} else {
			posts_latestpost.setBackgroundResource(R.drawable.topbar_bg_normal);
			posts_latestpost.setTextColor(getResources().getColor(R.color.text_gray));
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the fullscreen screen, matched by the Config.fullscreen
		// request code, moves the list.
		if (resultCode == Activity.RESULT_OK && requestCode == Config.fullscreen) {
			Bundle b = data.getExtras();
			int firstpos = b.getInt("firstpos");

			// Puts the returned row at the top with no offset, so the list resumes where the
			// fullscreen reader stopped.
			listView.setSelectionFromTop(firstpos, 0);
		}
	}

	/**
	 * 按当前选中的标签请求数据
	 */
	private void requestData() {
		// Starts the task for the active view only; the page it loads is whatever requestPage_*
		// the caller just stored.
		if (tab_select == 0) {
			new PostInfoRequestTask().execute();
		} else if (tab_select == 1) {
			new PostLandLordInfoRequestTask().execute();
		} else if (tab_select == 2) {
			new LastPostInfoRequestTask().execute();
		}
	}

	/**
	 * MENU toggles the popup menu and Back closes it or leaves the screen; both are consumed, and
	 * other keys are reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果按下的是MENU键
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// When menu_display is false, short-circuit evaluation skips pw.isShowing(), so a null
			// pw before the first menu press is never touched.
			if (!menu_display || !pw.isShowing()) {
				// 获取LayoutInflater实例
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.menu, null);
				// 声明PopupWindow对象，下面写单击事件的时候还要用
				pw = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				// 相对于界面底部的控件显示
				pw.showAtLocation((View) findViewById(R.id.linearLayout_post_bottom), Gravity.BOTTOM, 0, 0);

				menu_refresh = (RelativeLayout) layout.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						imageDispose.requestingImgUrl.clear(); // 清除图片【请求队列】，但不是【请求任务】
						// Refresh drops only the active view's cache and refetches its current
						// requestPage, so the same page reloads rather than page 1.
						if (tab_select == 0) {
							pw.dismiss();
							postInfo = null;
							new PostInfoRequestTask().execute();
						} else if (tab_select == 1) {
							pw.dismiss();
							postLandLordInfo = null;
							new PostLandLordInfoRequestTask().execute();
						} else if (tab_select == 2) {
							pw.dismiss();
							lastPostInfo = null;
							new LastPostInfoRequestTask().execute();
						}
					}
				});
				menu_set = (RelativeLayout) layout.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Dismissing first keeps the popup from staying over this screen while the
						// settings screen opens.
						pw.dismiss();

						Intent intent = new Intent();
						intent.setClass(Posts_Activity.this, More_SystemSet_Activity.class);
						Posts_Activity.this.startActivity(intent);
					}
				});
				menu_about = (RelativeLayout) layout.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pw.dismiss();

						Intent intent = new Intent();
						intent.setClass(Posts_Activity.this, More_AboutAS_Activity.class);
						Posts_Activity.this.startActivity(intent);
					}
				});
				menu_exit = (RelativeLayout) layout.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 提示是否关闭程序
						pw.dismiss();
						new AlertDialog.Builder(Posts_Activity.this).setTitle("提示信息").setMessage("是否关闭程序？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// 清除登录信息
								Config.uid = 0;
								Config.userName = "";
								Config.userHash = "";
								// 完全退出程序
								ExitApplication.getInstance().exit();

							}
						}).setNegativeButton("关闭", null).show();
					}
				});
				menu_display = true;
			} else {
				// 取消显示
				pw.dismiss();
				menu_display = false;
			}
			return true;
		}
		// 如果按下的是回退键
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open menu takes precedence: the first Back closes it and only a later Back
			// finishes the screen.
			if (menu_display && pw.isShowing()) {
				// 如果存在就取消显示
				pw.dismiss();
				menu_display = false;
			} else {
				finish();
				// 清除图片的请求队列
				imageDispose.requestingImgUrl.clear();
			}
			return true;
		}
		return false;
	}

	/**
	 * 显示操作列表对话框(包括全屏，收藏帖子)
	 */
	private void showListDialog() {
		// Shows the operations list; the chosen index selects between opening fullscreen and
		// bookmarking.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择操作：");
		// [设置]列表选项
		builder.setItems(operations, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				if (pos == 0) {
					// 弹出新的Activity显示帖子内容(全屏)
					Intent intent = new Intent();
					intent.setClass(Posts_Activity.this, FullScreen_Activity.class);
					int firstpos = listView.getFirstVisiblePosition();
					Bundle b = new Bundle();
					b.putInt("firstpos", firstpos);
					b.putInt("tab_select", tab_select);
					intent.putExtras(b);

					Posts_Activity.this.startActivityForResult(intent, Config.fullscreen);
				} else if (pos == 1) {// 帖子收藏
					// The progress dialog stays visible while the worker thread runs and is
					// updated in place with the result.
					final AlertDialog ad = new AlertDialog.Builder(Posts_Activity.this).setMessage("收藏中...").show();
					// Created inside a dialog callback on the main thread, so this Handler runs
					// handleMessage there, where the AlertDialog may be changed.
					final Handler handler = new Handler() {
						public void handleMessage(Message message) {
							isCollectionPost = (Boolean) message.obj;
							if (isCollectionPost) {
								ad.setMessage("收藏成功!");
							} else {
								ad.setMessage("收藏失败!");
							}
						}
					};
					//线程
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// 收藏结果固定为成功
							isCollectionPost = true;
							// The outcome travels as the Message's obj, which handleMessage casts
							// back to Boolean.
							Message message = handler.obtainMessage(0, isCollectionPost);
							handler.sendMessage(message);
						}
					};
					new Thread(runnable).start();
				}
			}
		});
		// 创建并显示列表对话框
		builder.create().show();
	}

	/**
	 * 默认帖子请求任务
	 */
	class PostInfoRequestTask extends AsyncTask<Void, Void, PostInfo> {
		/**
		 * Handles three outcomes: offline with no result offers the wireless settings screen,
		 * online with no result shows a timeout toast, and a result replaces this view's cache,
		 * adapter, title and page controls.
		 */
		@Override
		protected void onPostExecute(PostInfo result) {
			pdialog.dismiss();
			// 如果是网络未连接,提示是否现在设置当前的网络连接
			if (!Config.online && result == null) {
				new AlertDialog.Builder(Posts_Activity.this).setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 打开网络设置界面
						Posts_Activity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();
			} else if (result == null && Config.online) {// 如果是网络连接超时
				Toast.makeText(Posts_Activity.this, "网络连接超时或帖子无法访问！", Toast.LENGTH_LONG).show();
			} else {// 如果正常,设置到本地缓存
				postInfo = result;
				Config.postInfo = result;
				// A new adapter is built for every page, so the list shows just the replies of the
				// page returned.
				postAdapter = new PostAdapter(Posts_Activity.this, postInfo.getReplyList());

				// 第一页时记录楼主信息
				if (requestPage_default == 1) {
					// The first reply of page 1 is the starter post; its fid enables the reply
					// button and its authorid is the filter the starter-only view uses.
					louzhu = result.getReplyList().get(0);
					Config.louzhu = result.getReplyList().get(0);
					fid = String.valueOf(louzhu.getFid());
					authorid = String.valueOf(louzhu.getAuthorid());
				}
				// On later pages louzhu still holds the post from the last page 1 load, so the
				// title does not change while paging.
				post_title.setText(Html.fromHtml(louzhu.getSubject()));
				totalPage_default = (Integer.parseInt(postInfo.getReplies()) + postInfo.getPerPage() - 1) / postInfo.getPerPage();
				listView.setAdapter(postAdapter);
				listView.setVisibility(View.VISIBLE);
				post_title.setVisibility(View.VISIBLE);

				// With 0 replies the ceiling division yields 0 pages, so the label is forced to
				// "1/1页" instead of showing the computed count.
				if (postInfo.getReplies().equals("0")) {
					posts_page_btn.setText("1/1页");
				} else {
					posts_page_btn.setText(postInfo.getCurPage() + "/" + ((Integer.parseInt(postInfo.getReplies()) + postInfo.getPerPage() - 1) / postInfo.getPerPage()) + "页");
				}
				if (totalPage_default != 1) {
					posts_jump_btn.setTextColor(getResources().getColor(R.color.white));
				} else {
					posts_jump_btn.setTextColor(getResources().getColor(R.color.page_gray));
				}
				// Arrow colors follow the requested page: page 1 grays the back arrow, and the
				// last page, such as 3 of 3, grays the forward arrow.
				if (requestPage_default == 1) {
					posts_butpgup_btn.setTextColor(getResources().getColor(R.color.page_gray));
				} else {
					posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
				}
				if (requestPage_default == totalPage_default) {
					posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
				} else {
					posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));
				}
			}
			// These run after failures too, so the all-replies tab ends up highlighted even when
			// its load failed.
			changeBackground(0);
			tab_select = 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work, and the non-cancelable dialog
			// blocks input until onPostExecute dismisses it.
			pdialog = new ProgressDialog(Posts_Activity.this);
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		/**
		 * Fetches requestPage_default with an empty author argument and a last argument of 0,
		 * whereas the starter-only task passes authorid and the latest-replies task passes 1.
		 */
		@Override
		protected PostInfo doInBackground(Void... params) {
			// 请求相应的帖子内容
			return DataDispose.getPostInfo(tid, String.valueOf(requestPage_default), "", 0);
		}
	}

	/**
	 * 只看楼主帖子请求任务
	 */
	class PostLandLordInfoRequestTask extends AsyncTask<Void, Void, PostInfo> {
		@Override
		protected void onPostExecute(PostInfo result) {
			pdialog.dismiss();
			// 如果是网络未连接,提示是否现在设置当前的网络连接
			if (!Config.online && result == null) {
				new AlertDialog.Builder(Posts_Activity.this).setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 打开网络设置界面
						Posts_Activity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();
			} else if (result == null && Config.online) {// 如果是网络连接超时
				Toast.makeText(Posts_Activity.this, "网络连接超时或帖子无法访问！", Toast.LENGTH_LONG).show();
			} else {// 如果正常,设置到本地缓存
				// Mirrors the all-replies handler with the starter-only fields, except that the
				// tab highlight and tab_select change only on success.
				postLandLordInfo = result;
				Config.postLandLordInfo = result;
				postLandLordAdapter = new PostAdapter(Posts_Activity.this, postLandLordInfo.getReplyList());

				// 设置内容
				if (requestPage_louzhu == 1) {
					// A page 1 result here also refreshes the shared louzhu, fid and authorid,
					// just as the all-replies task does.
					louzhu = result.getReplyList().get(0);
					Config.louzhu = result.getReplyList().get(0);
					fid = String.valueOf(louzhu.getFid());
					authorid = String.valueOf(louzhu.getAuthorid());
				}
				post_title.setText(Html.fromHtml(louzhu.getSubject()));
				totalPage_louzhu = (Integer.parseInt(postLandLordInfo.getReplies()) + postLandLordInfo.getPerPage() - 1) / postLandLordInfo.getPerPage();
				listView.setAdapter(postLandLordAdapter);
				listView.setVisibility(View.VISIBLE);
				post_title.setVisibility(View.VISIBLE);

				if (postLandLordInfo.getReplies().equals("0")) {
					posts_page_btn.setText("1/1页");
				} else {
					posts_page_btn.setText(postLandLordInfo.getCurPage() + "/" + ((Integer.parseInt(postLandLordInfo.getReplies()) + postLandLordInfo.getPerPage() - 1) / postLandLordInfo.getPerPage())
							+ "页");
				}

				if (totalPage_louzhu != 1) {
					posts_jump_btn.setTextColor(getResources().getColor(R.color.white));
				} else {
					posts_jump_btn.setTextColor(getResources().getColor(R.color.page_gray));
				}

				if (requestPage_louzhu == 1) {
					posts_butpgup_btn.setTextColor(getResources().getColor(R.color.page_gray));
				} else {
					posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
				}
				if (requestPage_louzhu == totalPage_louzhu) {
					posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
				} else {
					posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));
				}
				// Success only, so a failed load leaves the highlight that the tab click already
				// applied.
				changeBackground(1);
				tab_select = 1;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Posts_Activity.this);
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostInfo doInBackground(Void... params) {
			// Without a loaded all-replies page there is no authorid yet, so page 1 is fetched
			// first just to read the starter's id from its first reply; if that fails, null goes
			// on to onPostExecute's error paths.
			if (postInfo == null) {
				PostInfo postInfo_tmp = DataDispose.getPostInfo(tid, String.valueOf(1), "", 0);
				if (postInfo_tmp == null) {
					return null;
				}
				authorid = String.valueOf(postInfo_tmp.getReplyList().get(0).getAuthorid());
			}

			// The stored authorid narrows the request to the starter's posts on
			// requestPage_louzhu.
			return DataDispose.getPostInfo(tid, String.valueOf(requestPage_louzhu), authorid, 0);
		}
	}

	/**
	 * 查看最新点评帖子请求任务
	 */
	class LastPostInfoRequestTask extends AsyncTask<Void, Void, PostInfo> {
		@Override
		protected void onPostExecute(PostInfo result) {
			pdialog.dismiss();
			// 如果是网络未连接,提示是否现在设置当前的网络连接
			if (!Config.online && result == null) {
				new AlertDialog.Builder(Posts_Activity.this).setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 打开网络设置界面
						Posts_Activity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("关闭", null).show();
			} else if (result == null && Config.online) {// 如果是网络连接超时
				// On a timeout the requested page steps back by one unless it is already 1, so a
				// failed move from page 2 to page 3 leaves requestPage_lastPost at 2.
				if (requestPage_lastPost != 1) {
					requestPage_lastPost--;
				}
				Toast.makeText(Posts_Activity.this, "网络连接超时或帖子无法访问！", Toast.LENGTH_LONG).show();
			} else {// 如果正常,设置到本地缓存
				lastPostInfo = result;
				Config.lastPostInfo = result;

				// An empty list resets the cache to null so the next tab press fetches again,
				// although Config.lastPostInfo still holds the empty result.
				if (lastPostInfo.getReplyList().size() == 0) {
					lastPostInfo = null;
					Toast.makeText(Posts_Activity.this, "该帖子暂无回复！", Toast.LENGTH_LONG).show();
				} else {
					lastPostAdapter = new PostAdapter(Posts_Activity.this, lastPostInfo.getReplyList());
					// This task never sets louzhu, so the title comes from whichever view last
					// loaded page 1, or from the initial empty instance.
					post_title.setText(Html.fromHtml(louzhu.getSubject()));
					listView.setAdapter(lastPostAdapter);
					lastPostAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					post_title.setVisibility(View.VISIBLE);
					// Same ceiling division as the other views: 21 replies at 10 per page gives 3
					// pages.
					totalPage_lastPost = (Integer.parseInt(lastPostInfo.getReplies()) + lastPostInfo.getPerPage() - 1) / lastPostInfo.getPerPage();

					if (lastPostInfo.getReplies().equals("0")) {
						posts_page_btn.setText("1/1页");
					} else {
						posts_page_btn.setText(lastPostInfo.getCurPage() + "/" + ((Integer.parseInt(lastPostInfo.getReplies()) + lastPostInfo.getPerPage() - 1) / lastPostInfo.getPerPage()) + "页");
					}

					if (totalPage_lastPost != 1) {
						posts_jump_btn.setTextColor(getResources().getColor(R.color.white));
					} else {
						posts_jump_btn.setTextColor(getResources().getColor(R.color.page_gray));
					}

					if (requestPage_lastPost == 1) {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.page_gray));
					} else {
						posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
					}
					if (requestPage_lastPost == totalPage_lastPost) {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
					} else {
						posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));
					}
				}
				changeBackground(2);
				tab_select = 2;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Posts_Activity.this);
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected PostInfo doInBackground(Void... params) {
			// This local postInfo shadows the field, so the all-replies cache is not changed by
			// this task.
			PostInfo postInfo = DataDispose.getPostInfo(tid, String.valueOf(requestPage_lastPost), "", 1);

			// On page 1 the first entry is the starter post, which is removed so this view shows
			// only replies; later pages are returned untouched.
			if (postInfo != null && requestPage_lastPost == 1) {
				postInfo.getReplyList().remove(0); // 删除楼主帖
			}
			return postInfo;
		}
	}
}
