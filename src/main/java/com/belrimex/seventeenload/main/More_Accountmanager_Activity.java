/*
 * Lists the saved accounts, which are stored as a JSON array in private preferences, and lets the
 * user switch to one, edit the list or add a new account. onCreate and onResume each rebuild
 * arrayListUserLoginInfo from the stored string and set a fresh AccountListAdapter on the list.
 * Tapping a row whose password is remembered copies its credentials into selectUserName and
 * selectPassword, then runs LogRequestTask. That task logs in off the main thread and, on success,
 * calls onResume to reload the list. Rows without a remembered password open Log_Activity
 * prefilled with that account's stored fields instead.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.AccountListAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.UserLoginInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.net.NetConnection;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * 账户管理
 * 
 */
public class More_Accountmanager_Activity extends Activity {

	private TextView titleleft_btn;
	private TextView titleright_btn;
	private ProgressDialog pdialog;

	private ListView listView;
	public AccountListAdapter adapter = null;
	public ArrayList<UserLoginInfo> arrayListUserLoginInfo = new ArrayList<UserLoginInfo>();
	/**
	 * Written by a row tap just before LogRequestTask starts; doInBackground reads them, so they
	 * must be set before execute().
	 */
	private String selectUserName, selectPassword;
	private RelativeLayout addaccountview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_accountmanager);
		ExitApplication.getInstance().addActivity(this);

		// Inflated without a parent because it is only used as the list footer, added further down
		// before the adapter is set.
		addaccountview = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.addaccountview, null);
		addaccountview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_log = new Intent();
				intent_log.setClass(More_Accountmanager_Activity.this,
						Log_Activity.class);
				// Blank credentials, with autologin and remeberPwd both true and uid 0, open the
				// login screen for a brand-new account.
				intent_log.putExtra("username", "");
				intent_log.putExtra("password", "");
				intent_log.putExtra("autologin", true);
				intent_log.putExtra("remeberPwd", true);
				intent_log.putExtra("uid", 0);
				startActivity(intent_log);
			}
		});

		titleleft_btn = (TextView) findViewById(R.id.titleleft_btn);
		titleleft_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleright_btn = (TextView) findViewById(R.id.titleright_btn);
		titleright_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The global flag flips even when there are no accounts; only with a non-empty
				// list do the label and adapter change, so with an empty list the label keeps its
				// old text.
				Config.isEdit = !Config.isEdit;
				if (arrayListUserLoginInfo != null
						&& arrayListUserLoginInfo.size() != 0) {
					if (Config.isEdit) {
						titleright_btn.setText("完成");
						// Both branches build a new adapter so every row is redrawn for the mode
						// just chosen.
						adapter = new AccountListAdapter(
								More_Accountmanager_Activity.this,
								arrayListUserLoginInfo);
						listView.setAdapter(adapter);
					} else {
						titleright_btn.setText("编辑");
						adapter = new AccountListAdapter(
								More_Accountmanager_Activity.this,
								arrayListUserLoginInfo);
						listView.setAdapter(adapter);
					}
				}
			}
		});

		listView = (ListView) findViewById(R.id.accountmanager_listview);

		SharedPreferences sharedata = getSharedPreferences(
				Config.AccountManager_NAME, MODE_PRIVATE);
		// A missing or empty stored string means there are no saved accounts, and the list stays
		// empty.
		if (sharedata.getString("userlogininfo", null) != null
				&& !sharedata.getString("userlogininfo", null).equals("")) {
			// The stored value must parse as a JSON array; each element must be an object and
			// becomes one UserLoginInfo, kept in the same order.
			JsonArray jsonArray = new JsonParser().parse(
					sharedata.getString("userlogininfo", null))
					.getAsJsonArray();
			for (int i = 0; i < jsonArray.size(); i++) {
				arrayListUserLoginInfo.add(UserLoginInfo
						.getFromJsonObject(jsonArray.get(i).getAsJsonObject()));
			}
		}

		adapter = new AccountListAdapter(this, arrayListUserLoginInfo);
		// The footer is added before setAdapter, which older platform versions require for a
		// ListView.
		listView.addFooterView(addaccountview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer sits right after the accounts, so its position equals the account
				// count: with 3 accounts, rows 0–2 are accounts and the footer is 3.
				if (position == arrayListUserLoginInfo.size()) {// 最后一个为添加用户
					Intent intent_log = new Intent();
					intent_log.setClass(More_Accountmanager_Activity.this,
							Log_Activity.class);
					startActivity(intent_log);
					return;
				}

				// While editing, tapping an account row does nothing here.
				if (!Config.isEdit) {
					String userName = arrayListUserLoginInfo
							.get(position).getUserName();
					String password = arrayListUserLoginInfo
							.get(position).getPassword();
					boolean remeberPwd = arrayListUserLoginInfo
							.get(position).getRemeberPwd();
					boolean autologin = arrayListUserLoginInfo
							.get(position).getAutologin();
					int uid = arrayListUserLoginInfo.get(
							position).getUid();
					
					selectUserName = userName;
					selectPassword = password;
					// Tapping the account that is already signed in, as held in Config.userName,
					// only shows a toast.
					if (selectUserName.equals(Config.userName)) {
						Toast.makeText(More_Accountmanager_Activity.this,
								"用户已登录！", Toast.LENGTH_SHORT).show();
					} else if (remeberPwd) {
						new LogRequestTask().execute();
					} else {
						Intent intent_log = new Intent();
						intent_log.setClass(
								More_Accountmanager_Activity.this,
								Log_Activity.class);
						intent_log.putExtra("username", userName);
						intent_log.putExtra("password", password);
						intent_log.putExtra("autologin", autologin);
						intent_log.putExtra("remeberPwd", remeberPwd);
						intent_log.putExtra("uid", uid);
						startActivity(intent_log);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedata = getSharedPreferences(
				Config.AccountManager_NAME, MODE_PRIVATE);
		// Cleared first because onCreate has already filled the list and onResume runs right after
		// it; without this every entry would show twice.
		arrayListUserLoginInfo.clear();
		if (sharedata.getString("userlogininfo", null) != null
				&& !sharedata.getString("userlogininfo", null).equals("")) {
			JsonArray jsonArray = new JsonParser().parse(
					sharedata.getString("userlogininfo", null))
					.getAsJsonArray();
			for (int i = 0; i < jsonArray.size(); i++) {
				arrayListUserLoginInfo.add(UserLoginInfo
						.getFromJsonObject(jsonArray.get(i).getAsJsonObject()));
			}
		}
		adapter = new AccountListAdapter(this, arrayListUserLoginInfo);
		listView.setAdapter(adapter);
	}

	/**
	 * Logs in with the selected credentials. pdialog is the activity's field, opened before the
	 * request and closed when it returns.
	 */
	private class LogRequestTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			// 登录请求返回后
			pdialog.dismiss();
			// Config.online is written in doInBackground just before this runs, so the offline
			// case is reported instead of the login result.
			if (!Config.online) {
				new AlertDialog.Builder(More_Accountmanager_Activity.this)
						.setTitle("提示信息")
						.setMessage("网络未连接")
						.setPositiveButton("设置网络连接",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										startActivity(new Intent(
												Settings.ACTION_WIRELESS_SETTINGS));
									}
								}).setNegativeButton("关闭", null).show();
			} else {
				// On success the previous analytics session, if any, is closed and a new one is
				// opened, then onResume reloads the account list.
				if (result) {
					Toast.makeText(More_Accountmanager_Activity.this, "登录成功！", Toast.LENGTH_SHORT)
							.show();
					// -1 marks "no analytics session"; any other id is logged out first.
					if (Config.id != -1) {
						DataDispose.sendLogoutUserInfo(String.valueOf(Config.id));
					}
					if (Config.isDataAnalysis) {
						Config.forumname = Config.userName;
						// The new session id is stored for the next switch to log out.
						Config.id = DataDispose.sendLoginUserInfo(Config.forumname);
					}
					// 重新加载
					onResume();
				} else {
					Toast.makeText(More_Accountmanager_Activity.this, "登录失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot act on the screen while the login is in flight.
			pdialog = new ProgressDialog(More_Accountmanager_Activity.this);
			pdialog.setMessage("登录中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Stores network state in the global for onPostExecute to check.
			if (NetConnection.isNetworkAvailable()) {
				Config.online = true;
			} else {
				Config.online = false;
			}

			// The Boolean from DataDispose.isLogin becomes the success flag passed to
			// onPostExecute.
			return DataDispose.isLogin(selectUserName, selectPassword);
		}
	}
}
