/*
 * Shows the "more" screen: its rows open the account manager, system settings, feedback and about
 * screens. The title button reads "登录" and leads to the account manager only while no user name is
 * set; otherwise it is hidden. It is checked in onCreate and again in onResume, so returning from
 * a login updates it. The menu key toggles a popup menu shown at the bottom of the hosting parent
 * activity's bar. The back key closes that menu if it is open, or else asks whether to quit. pw
 * and menu_display are shared by key handling, the popup's items and onPause.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.data.Config;

/**
 * 我的配置
 * 
 */
public class More_Activity extends Activity {

	private LinearLayout more_accountmanager, more_systemsettings,
			more_feedback, more_aboutas, more_bookmarkcollection;
	public TextView titleleft_btn, titleright_btn;

	/* 菜单 */
	private RelativeLayout menu_refresh, menu_set, menu_about, menu_exit;
	/**
	 * Set and cleared only by key handling; the popup can also close through its items or onPause,
	 * so checks pair it with pw.isShowing().
	 */
	private boolean menu_display = false;
	private PopupWindow pw = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		ExitApplication.getInstance().addActivity(this);

		titleright_btn = (TextView) findViewById(R.id.titleright_btn);
		titleright_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More_Activity.this,
						More_Accountmanager_Activity.class);
				startActivity(intent);
			}
		});
		
		// A null or empty user name counts as logged out.
		if (Config.userName == null || Config.userName.equals("")) {
			titleright_btn.setVisibility(View.VISIBLE);
			titleright_btn.setText("登录");
		} else {
			titleright_btn.setVisibility(View.GONE);
		}

		more_accountmanager = (LinearLayout) findViewById(R.id.more_accountmanager);
		more_systemsettings = (LinearLayout) findViewById(R.id.more_systemsettings);
		more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
		more_aboutas = (LinearLayout) findViewById(R.id.more_aboutas);
		more_accountmanager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More_Activity.this,
						More_Accountmanager_Activity.class);
				startActivity(intent);
			}
		});
		more_systemsettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More_Activity.this,
						More_SystemSet_Activity.class);
				startActivity(intent);
			}
		});
		more_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More_Activity.this,
						More_FeedBack_Activity.class);
				startActivity(intent);
			}
		});
		more_aboutas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More_Activity.this, More_AboutAS_Activity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup is dismissed so its window does not outlive the paused activity. menu_display
		// is not reset here; the key tests also ask pw.isShowing().
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Config.userName == null || Config.userName.equals("")) {
			titleright_btn.setVisibility(View.VISIBLE);
			titleright_btn.setText("登录");
		} else {
			titleright_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * 菜单键弹出菜单，返回键询问是否关闭程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the menu and back keys set this to true; any other key returns false, which reports
		// it as unhandled.
		boolean flag = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Short-circuit evaluation keeps pw.isShowing() from running while menu_display is
			// false, which covers the first press, when pw is still null. Each opening builds a
			// new popup with fresh listeners.
			if (!menu_display || !pw.isShowing()) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.menu, null);
				pw = new PopupWindow(view, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				// The views are looked up in getParent(), the hosting activity: main_radio when on
				// a tab page, and postslist_radio_bottom when Config.isEnterChildColum is set.
				if (!Config.isEnterChildColum) {// 若为Tab页面
					pw.showAtLocation((View) getParent().findViewById(R.id.main_radio),
							Gravity.BOTTOM, 0, 0);
				} else {// 若为子页面
					pw.showAtLocation((View) getParent().findViewById(R.id.postslist_radio_bottom),
							Gravity.BOTTOM, 0, 0);
				}
				menu_refresh = (RelativeLayout) view
						.findViewById(R.id.menu_refresh);
				menu_refresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every menu item dismisses the popup first; menu_display stays true, but
						// the next key press sees !pw.isShowing() and behaves correctly.
						pw.dismiss();
						Toast.makeText(More_Activity.this, "无刷新！",
								Toast.LENGTH_LONG).show();
					}
				});
				menu_set = (RelativeLayout) view.findViewById(R.id.menu_set);
				menu_set.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(More_Activity.this,
								More_SystemSet_Activity.class);
						startActivity(intent);
					}
				});
				menu_about = (RelativeLayout) view
						.findViewById(R.id.menu_about);
				menu_about.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
						Intent intent = new Intent();
						intent.setClass(More_Activity.this,
								More_AboutAS_Activity.class);
						startActivity(intent);
					}
				});
				menu_exit = (RelativeLayout) view.findViewById(R.id.menu_exit);
				menu_exit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
						new AlertDialog.Builder(More_Activity.this)
								.setTitle("提示信息")
								.setMessage("是否关闭程序？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming the quit clears the global login state
												// before ExitApplication shuts the app down.
												Config.uid = 0;
												Config.userName = "";
												Config.userHash = "";
												ExitApplication.getInstance()
														.exit();
											}
										}).setNegativeButton("关闭", null).show();
					}
				});
				menu_display = true;
			} else {
				// Reached only when the menu is flagged open and is showing, so a second menu
				// press closes it.
				pw.dismiss();
				menu_display = false;
			}
			flag = true;
			break;

		case KeyEvent.KEYCODE_BACK:
			// Back closes an open menu first, and only asks about quitting when no menu is
			// showing; the same short-circuit guards a null pw.
			if (menu_display && pw.isShowing()) {
				pw.dismiss();
				menu_display = false;
			} else {
				new AlertDialog.Builder(More_Activity.this).setTitle("提示信息")
						.setMessage("是否关闭程序？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Config.uid = 0;
								Config.userName = "";
								Config.userHash = "";
								ExitApplication.getInstance().exit();
							}
						}).setNegativeButton("关闭", null).show();
			}
			flag = true;
			break;
		}
		return flag;
	}
}
