/*
 * Shows hot posts page by page, appending each newly loaded page under the rows already shown, and
 * opens a thread for a tapped post. Every load runs a HotPostRequestTask for currentpage:
 * doInBackground fetches that page through DataDispose.getHotPostInfo and steps currentpage back
 * on failure, and onPostExecute merges the page into hotPostInfo, rebuilds the adapter, keeps the
 * scroll position and recomputes totalpage. A footer button advances currentpage and loads the
 * next page while it stays within totalpage. The menu's refresh clears the list and starts again
 * from page 1, and the back key closes the popup or asks whether to quit.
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
 * 热门帖子列表活动类
 */
public class HotPost_Activity extends Activity {

	private ListView listview;
	/**
	 * Footer row holding the load-more button; inflated once, taken off and re-added on each
	 * successful load, and compared by identity in the item click.
	 */
	private RelativeLayout loadingView;
	private Button loadingbtn;
	private RelativeLayout menu_refresh;
	private RelativeLayout menu_set;
	private RelativeLayout menu_about;
	private RelativeLayout menu_exit;

	private ProgressDialog pdialog;
	private HotPostAdapter hotPostAdapter;
	/**
	 * The posts this screen has loaded; each instance starts its own list.
	 */
	public HotPostInfo hotPostInfo = new HotPostInfo();
	/**
	 * Page number last requested, starting at 1; the load-more button advances it before
	 * requesting and a failed request steps it back.
	 */
	private int currentpage = 1;
	/**
	 * Stays 1 until the first non-empty page arrives, so a load-more tap before then reports the
	 * last page without sending a request.
	 */
	private int totalpage = 1;

	private boolean menu_display = false;// 设置菜单未显示
	public PopupWindow pw = null;

	/** 生命周期方法们 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		ExitApplication.getInstance().addActivity(this);
		listview = (ListView) findViewById(R.id.basic_listview);
		// 获取页面底部“加载”视图
		loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.loadingview, null);
		loadingbtn = (Button) loadingView.findViewById(R.id.load_btn);
		loadingbtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The page is advanced before the range check, so tapping at the last page
						// still leaves currentpage one past totalpage.
						currentpage++;
						// Example: with totalpage 3 and currentpage 2, a tap makes it 3 and loads
						// page 3; the next tap makes it 4, which fails this check and only shows
						// the toast.
						if (currentpage < 1 || currentpage > totalpage) {
							Toast.makeText(HotPost_Activity.this, "已经是底页了！", Toast.LENGTH_SHORT).show();
						} else {
							loadingData();
						}
					}
				});

		// 开启异步任务，获取帖子数据（默认第一页）
		new HotPostRequestTask().execute();


		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The load-more footer, tapped beside its button, opens no thread.
						if (view == loadingView) {
							return;
						}
						Intent intent_PostsList = new Intent();
						// Posts whose tid is null or equals the Integer 0 show a toast instead of
						// opening; positions map straight onto getHotPosts() because the only
						// extra row is the footer after them.
						if (hotPostInfo.getHotPosts().get(position).getTid() == null || hotPostInfo.getHotPosts().get(position).getTid().equals(0)) {
							Toast.makeText(HotPost_Activity.this, "您无法进入帖子！", Toast.LENGTH_LONG).show();
						}else{
							intent_PostsList.setClass(HotPost_Activity.this,Posts_Activity.class);
							intent_PostsList.putExtra("title", hotPostInfo.getHotPosts().get(position).getTitle());
							intent_PostsList.putExtra("fid", hotPostInfo.getHotPosts().get(position).getFid());
							// Title, fid and tid are passed as extras for Posts_Activity to read.
							intent_PostsList.putExtra("tid", hotPostInfo.getHotPosts().get(position).getTid());
							startActivity(intent_PostsList);
						}

					}

				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 此处主要实现当活动被切换到后台时，消除Popupwindow悬浮窗口
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadingData() {
		// Requests currentpage, which the caller has already advanced.
		new HotPostRequestTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!menu_display || !pw.isShowing()) {
				LayoutInflater layoutinflater = (LayoutInflater) HotPost_Activity.this.getSystemService(LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater对象
				View view = layoutinflater.inflate(R.layout.menu, null);// 获取PopupWindow对象，参数1为自定义布局，参数2、3为窗口尺寸
				pw = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// Anchored at the bottom of the grandparent activity's window through its
				// main_radio view, so both getParent() calls must return non-null.
				pw.showAtLocation((View) HotPost_Activity.this.getParent().getParent().findViewById(R.id.main_radio),Gravity.BOTTOM, 0, 0);// 设置PopupWindow被显示时，参照View、弹出窗口的位置、及相对X、Y坐标数
				// 获取刷新按钮
				menu_refresh = (RelativeLayout) view.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								// Refresh starts over from page 1.
								currentpage = 1;
								// Setting this to null makes the next successful result replace
								// the list instead of appending to it; the list is hidden with it
								// until then.
								hotPostInfo = null;
								listview.setVisibility(View.GONE);
								new HotPostRequestTask().execute();
							}
						});
				// 获取系统设置按钮
				menu_set = (RelativeLayout) view.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								Intent intent = new Intent();
								intent.setClass(HotPost_Activity.this,More_SystemSet_Activity.class);
								HotPost_Activity.this.startActivity(intent);
							}
						});
				// 获取关于信息按钮
				menu_about = (RelativeLayout) view.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								Intent intent = new Intent();
								intent.setClass(HotPost_Activity.this,More_AboutAS_Activity.class);
								HotPost_Activity.this.startActivity(intent);
							}
						});
				// 获取退出登录按钮
				menu_exit = (RelativeLayout) view.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								new AlertDialog.Builder(getParent()).setTitle("提示信息").setMessage("是否关闭程序？").setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														Config.uid = 0; //清除缓存用户ID				
														Config.userName = ""; //清除缓存用户名
														Config.userHash = ""; //清除缓存密匙	
														ExitApplication.getInstance().exit();
													}
												}).setNegativeButton("关闭", null).show();
							}
						});

				menu_display = true;
			} else {
				pw.dismiss();
				menu_display = false;
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu_display && pw.isShowing()) {
				pw.dismiss();
				menu_display = false;
			} else {
				new AlertDialog.Builder(HotPost_Activity.this.getParent())
						.setTitle("提示信息").setMessage("是否关闭程序？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Config.uid = 0; //清除缓存用户ID				
										Config.userName = ""; //清除缓存用户名
										Config.userHash = ""; //清除缓存密匙	
										ExitApplication.getInstance().exit();
									}
								}).setNegativeButton("关闭", null).show();
			}
			return true;
		}
		return false;
	}

	/**
	 * 异步任务：请求帖子数据
	 */
	private class HotPostRequestTask extends AsyncTask<Void, Void, HotPostInfo> {
		@Override
		protected void onPostExecute(HotPostInfo result) {
			// Dismissed before any branch so the dialog closes on every outcome; a null result is
			// reported as offline or as a timeout depending on Config.online.
			pdialog.dismiss();
			if (!Config.online && result == null) {
				// 网络没有连接
				new AlertDialog.Builder(HotPost_Activity.this.getParent()).setTitle("提示信息").setMessage("网络未连接").setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
										}
									}).setNegativeButton("关闭", null).show(); // 关闭
			} else if (Config.online && result == null) {
				// 网络连接超时，连接不到网络
				Toast.makeText(HotPost_Activity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
			} else {
				// 帖子数量为0时（分页数据异步加载完，指出已经是底页了）
				if (result.getHotPosts().size() == 0) {
					// An empty page, such as one past the end, leaves the list, currentpage and
					// totalpage unchanged.
					Toast.makeText(HotPost_Activity.this, "已经是底页了！", Toast.LENGTH_LONG).show();
				} else {
					// 获取listview当前可视状态下第一个item的位置
					int firstpos = listview.getFirstVisiblePosition();
					try {
						// The footer is taken off here and added back below so a single footer
						// sits under the rows after each load; any exception from removal is
						// ignored.
						listview.removeFooterView(loadingView);
					} catch (Exception e) {
						// 移除底部视图失败时忽略
					}
					
					// A null list (after refresh) or an empty one takes the result as it is;
					// otherwise each post of the new page is appended in order, so 20 shown posts
					// plus a page of 20 give 40 rows.
					if (hotPostInfo == null || hotPostInfo.getHotPosts().size() == 0) {
						// 首次加载，直接使用请求结果
						hotPostInfo = result;
					} else {
						// 将新一页的帖子追加到已有列表
						for (int i = 0; i < result.getHotPosts().size(); i++) {
							hotPostInfo.getHotPosts().add(result.getHotPosts().get(i));
						}
					}
					// A new adapter over the merged posts is built each time instead of updating
					// the old one.
					hotPostAdapter = new HotPostAdapter(HotPost_Activity.this, hotPostInfo);
					// The footer is added back before setAdapter is called, so it shows under the
					// rows of the new adapter.
					listview.addFooterView(loadingView);
					// 设定列表使用基础数据适配器
					listview.setAdapter(hotPostAdapter);
					// Makes the list visible again after a refresh hid it.
					listview.setVisibility(View.VISIBLE);
					hotPostAdapter.notifyDataSetChanged();
					// 经过重新获取数据加载滚动定位不变
					listview.setSelectionFromTop(firstpos, 0);
					// Rounds up: getPages() 45 with getPerPage() 20 gives (45 + 19) / 20 = 3; only
					// a non-empty result updates it.
					totalpage = (result.getPages() + result.getPerPage() - 1) / result.getPerPage();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the parent activity and not cancelable, so only onPostExecute closes it.
			pdialog = new ProgressDialog(HotPost_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected HotPostInfo doInBackground(Void... params) {
			// 从网络中获取帖子数据
			HotPostInfo info = DataDispose.getHotPostInfo(String.valueOf(currentpage));
			// Example: a load-more from page 2 to 3 that returns null sets currentpage back to 2,
			// so the next tap asks for page 3 again; a failure on page 1 keeps it at 1.
			if (info == null) {
				// 请求失败时回退页码，避免页数重复递增
				if (currentpage != 1) {
					currentpage = currentpage - 1;
				}
			}
			return info;
		}
	}
}
