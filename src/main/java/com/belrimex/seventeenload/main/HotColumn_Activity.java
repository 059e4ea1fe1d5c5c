/*
 * Shows the hot column list loaded from the network and opens the posts list for a tapped column.
 * onCreate starts a HotColumnRequestTask: onPreExecute shows a non-cancelable progress dialog,
 * doInBackground calls DataDispose.getHotColumns off the UI thread, and onPostExecute dismisses
 * the dialog and then either reports the failure or shows the result. The menu key toggles a popup
 * with refresh, settings, about and exit entries, and the back key closes that popup or asks
 * whether to quit. Dialogs use the parent activity and the popup is anchored in the grandparent's
 * view, so this screen must run nested inside other activities.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.HotColumnAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.HotColumn;
import com.belrimex.seventeenload.datadispose.DataDispose;

import java.util.ArrayList;

/**
 * 热门栏目列表活动类
 */
public class HotColumn_Activity extends Activity {

	private ListView listview;
	private RelativeLayout menu_refresh;
	private RelativeLayout menu_set;
	private RelativeLayout menu_about;
	private RelativeLayout menu_exit;

	private ProgressDialog pdialog;
	private HotColumnAdapter hotColumnAdapter;
	/**
	 * Holds the rows shown and read by position in the item click; it stays empty until the first
	 * successful request, and each later success replaces it with the returned list instead of
	 * adding to it.
	 */
	public  ArrayList<HotColumn> hotColumns = new ArrayList<HotColumn>(1);

	/**
	 * Becomes true once the menu key has built the popup, and false again when the menu or back
	 * key closes it.
	 */
	private boolean menu_display = false;// 设置菜单未显示
	/**
	 * Null until the first menu key press; both key branches test menu_display before calling
	 * pw.isShowing(), and menu_display only turns true after pw is assigned, so pw is not
	 * dereferenced while null.
	 */
	public PopupWindow pw = null;

	/** 生命周期方法们 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		// Registers with the ExitApplication singleton, whose exit() both quit confirmations call
		// after clearing the cached user fields in Config.
		ExitApplication.getInstance().addActivity(this);
		listview = (ListView) findViewById(R.id.basic_listview);

		// 开启异步任务，获取热门栏目数据
		new HotColumnRequestTask().execute();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent_column = new Intent();
						intent_column.setClass(HotColumn_Activity.this,PostsList_Activity.class);
						Bundle bundle = new Bundle();
						// The position indexes hotColumns directly, which works because this list
						// has no header or footer rows; title and fid reach PostsList_Activity as
						// bundle extras.
						bundle.putString("title", hotColumns.get(position).getTitle());
						bundle.putString("fid", hotColumns.get(position).getFid());
						intent_column.putExtras(bundle);
						startActivity(intent_column);
						Config.isEnterChildColum = true;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// menu_display tracks the popup by hand; the popup's own buttons dismiss it without
			// resetting the flag, so the popup's isShowing() is asked too.
			if (!menu_display || !pw.isShowing()) {
				LayoutInflater layoutinflater = (LayoutInflater) HotColumn_Activity.this.getSystemService(LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater对象
				View view = layoutinflater.inflate(R.layout.menu, null);// 获取PopupWindow对象，参数1为自定义布局，参数2、3为窗口尺寸
				pw = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// The anchor is main_radio found through the grandparent activity, so the popup
				// sits at the bottom of that window with zero offsets; both getParent() calls must
				// return non-null here.
				pw.showAtLocation((View) HotColumn_Activity.this.getParent().getParent().findViewById(R.id.main_radio),Gravity.BOTTOM, 0, 0);// 设置PopupWindow被显示时，参照View、弹出窗口的位置、及相对X、Y坐标数
				// 获取刷新按钮
				menu_refresh = (RelativeLayout) view.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								new HotColumnRequestTask().execute();
							}
						});
				// 获取系统设置按钮
				menu_set = (RelativeLayout) view.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								Intent intent = new Intent();
								intent.setClass(HotColumn_Activity.this,More_SystemSet_Activity.class);
								HotColumn_Activity.this.startActivity(intent);
							}
						});
				// 获取关于信息按钮
				menu_about = (RelativeLayout) view.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								Intent intent = new Intent();
								intent.setClass(HotColumn_Activity.this,More_AboutAS_Activity.class);
								HotColumn_Activity.this.startActivity(intent);
							}
						});
				// 获取退出登录按钮
				menu_exit = (RelativeLayout) view.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								pw.dismiss();
								new AlertDialog.Builder(getParent())
										.setTitle("提示信息").setMessage("是否关闭程序？")
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog,int which) {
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
				// With no popup open, back does not leave the screen; it asks whether to quit, and
				// only the confirm button clears the user fields and exits.
				new AlertDialog.Builder(HotColumn_Activity.this.getParent()).setTitle("提示信息").setMessage("是否关闭程序？").setPositiveButton("确定",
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
	 * 异步任务：请求热门栏目数据
	 */
	private class HotColumnRequestTask extends
			AsyncTask<Void, Void, ArrayList<HotColumn>> {
		@Override
		protected void onPostExecute(ArrayList<HotColumn> result) {
			// Dismissed first so the progress dialog closes on every outcome.
			pdialog.dismiss();
			// A null result is reported as no connection when Config.online is false and as a
			// timeout toast when it is true; a non-null result is shown whatever Config.online
			// holds.
			if (!Config.online && result == null) {
				// 网络没有连接
				new AlertDialog.Builder(HotColumn_Activity.this.getParent())
						.setTitle("提示信息")
						.setMessage("网络未连接")
						.setPositiveButton("设置网络连接",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										startActivity(new Intent(
												Settings.ACTION_WIRELESS_SETTINGS));
									}
								})
						.setNegativeButton("关闭", null).show(); // 关闭
			} else if (result == null && Config.online) {
				// 网络连接超时，连接不到网络
				Toast.makeText(HotColumn_Activity.this, "网络连接超时！",
						Toast.LENGTH_LONG).show();
			} else {
				// Replacing the field and setting a fresh adapter means a refresh shows exactly
				// the latest result.
				hotColumns = result;
				hotColumnAdapter = new HotColumnAdapter(HotColumn_Activity.this, hotColumns);
				listview.setAdapter(hotColumnAdapter);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task builds its own dialog on the parent activity and stores it in pdialog for
			// its onPostExecute to dismiss; the user cannot cancel it.
			pdialog = new ProgressDialog(HotColumn_Activity.this.getParent());
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected ArrayList<HotColumn> doInBackground(Void... params) {
			// 从网络中获取栏目数据
			return DataDispose.getHotColumns();
		}
	}
}
