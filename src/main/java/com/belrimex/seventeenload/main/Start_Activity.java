/*
 * Startup screen that records screen metrics and device details into GlobalSource and Config, then
 * either shows a no-network dialog or runs StartRequestTask. The task loads the saved settings or
 * creates defaults, starts the push service when enabled, logs in with the last saved account, and
 * fetches update info to compare version codes. If the server version is newer, onPostExecute
 * offers the download; otherwise it opens Main_Activity and finishes.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.SettingsInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.net.NetConnection;
import com.belrimex.seventeenload.pushinfo.Push_Service;
import com.belrimex.seventeenload.util.Metheds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;

public class Start_Activity extends Activity {
	/**
	 * Start time taken in onCreate and end time taken just before finishing, in milliseconds.
	 */
	long stime, etime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stime = System.currentTimeMillis();

		Metheds.checkShortCut(this);
		Metheds.checkFileDelete(this);
		setContentView(R.layout.start_activity);
		ExitApplication.getInstance().addActivity(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GlobalSource.sreenHeight = dm.heightPixels;
		GlobalSource.screenWidth = dm.widthPixels;
		GlobalSource.default_width = (int) (0.9166666666666666 * GlobalSource.screenWidth);
		// Default sizes are fixed fractions of the screen, e.g. a height of 1280 px gives (int)
		// (0.875 * 1280) = 1120.
		GlobalSource.default_height = (int) (0.875 * GlobalSource.sreenHeight);
		GlobalSource.screenDensity = dm.density;
		// All spaces are removed, so "Acme  Phone X" becomes "AcmePhoneX".
		Config.mobilemodel = (Build.BRAND + "  " + Build.MODEL).replaceAll(" ",
				"");

		Config.mobileversion = "Android" + Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Both a null number and the literal string "null" are stored as an empty string.
		Config.mobilenumber = tm.getLine1Number();
		if (tm.getLine1Number() == null || tm.getLine1Number().equals("null"))
			Config.mobilenumber = "";
		Metheds.checkRegisterPhone(this, Metheds.getImieNumber(this));
		// Without a network, StartRequestTask is skipped; the dialog offers the wireless settings
		// or continues to Main_Activity.
		if (!NetConnection.isNetworkAvailable()) {
			Toast.makeText(Start_Activity.this, "无可用网络连接，请设置好网络后刷新！", Toast.LENGTH_SHORT)
					.show();
			new AlertDialog.Builder(Start_Activity.this)
					.setTitle("提示信息")
					.setMessage("网络未连接")
					.setPositiveButton("设置网络连接",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));

								}
							})
					.setNegativeButton("关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent select_i = new Intent();
									select_i.setClass(Start_Activity.this,
											Main_Activity.class);
									startActivity(select_i);
									finish();
								}
							}).show();

		} else {
			new StartRequestTask().execute();
		}

	}

	/**
	 * Written by doInBackground and read by the update dialog in onPostExecute.
	 */
	String updateInfo;

	/**
	 * The result is true only when the server reports a version code higher than the installed
	 * one.
	 */
	private class StartRequestTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				new AlertDialog.Builder(Start_Activity.this)
						.setTitle("检查更新")
						.setMessage(
								"检测到新版本："
										+ Config.lastVerName + "\n\n更新内容:\n"
										+ updateInfo + "\n\n是否更新应用程序?")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Opens Config.apkUrl in a viewer and closes the start
										// screen.
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(Config.apkUrl));
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Intent select_i = new Intent();
										select_i.setClass(Start_Activity.this,
												Main_Activity.class);
										startActivity(select_i);
										finish();

									}
								}).show();
			} else {
				Intent select_i = new Intent();
				select_i.setClass(Start_Activity.this, Main_Activity.class);
				startActivity(select_i);
				etime = System.currentTimeMillis();
				finish();

			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// All settings are kept as one JSON string under the key "settings".
			SharedPreferences settings = getSharedPreferences(
					Config.Settings_NAME, MODE_PRIVATE);
			if (settings.getString("settings", null) != null) {
				JsonParser parse = new JsonParser();
				JsonObject jsonObject = parse
						.parse(settings.getString("settings", null))
						.getAsJsonObject();

				SettingsInfo settingsInfo = SettingsInfo
						.getFromJsonObject(jsonObject);
				// The string "true" selects the label for showing only the original poster's
				// posts; any other value shows all content.
				if (settingsInfo.getPostsShowMode().equals("true"))
					Config.posts_show_mode = "只看楼主";
				else
					Config.posts_show_mode = "查看所有内容";
				if (settingsInfo.getNoWIFIImageShowMode() == true)
					Config.noWIFI_image_show_mode = true;
				else
					Config.noWIFI_image_show_mode = false;
				if (settingsInfo.getPushInfoMode() == true)
					Config.pushInfo_mode = true;
				else
					Config.pushInfo_mode = false;

			} else {
				// On the first run, defaults are applied and saved, so the next start takes the
				// parsing branch.
				SettingsInfo settingsInfo = new SettingsInfo();
				settingsInfo.setPostsShowMode("false");
				Config.posts_show_mode = "查看所有内容";
				settingsInfo.setNoWIFIImageShowMode(true);
				Config.noWIFI_image_show_mode = true;
				settingsInfo.setPushInfoMode(true);
				Config.pushInfo_mode = true;

				Gson gson = new Gson();
				String gsonString = gson.toJson(settingsInfo);
				SharedPreferences.Editor savedata = getSharedPreferences(Config.Settings_NAME,
						MODE_PRIVATE).edit();
				savedata.putString("settings", gsonString);
				// commit() writes synchronously, which is acceptable here because doInBackground
				// runs off the UI thread.
				savedata.commit();

			}
			if (Config.pushInfo_mode) {
				// The push service is started only if it is not already running.
				if (!Metheds.PushServiceIsStart(getApplicationContext(),
						Config.PushInfoServiceName)) {
					Push_Service.actionStart(getApplicationContext());
				}

			}

			if (NetConnection.isNetworkAvailable(Start_Activity.this)) {

				SharedPreferences sharedata = Start_Activity.this
						.getSharedPreferences(Config.AccountManager_NAME,
								MODE_PRIVATE);
				// lastLogin holds JSON with username, password and autologin; a missing or empty
				// value skips the login step.
				if (sharedata.getString("lastLogin", null) != null
						&& !sharedata.getString("lastLogin", null).equals("")) {
					String jsonString = sharedata.getString("lastLogin", null);
					JsonParser parser = new JsonParser();
					JsonObject jsonObj = parser.parse(jsonString)
							.getAsJsonObject();

					String user_name = jsonObj.get("username").getAsString();
					String pwd = jsonObj.get("password").getAsString();

					boolean autologin = jsonObj.get("autologin").getAsBoolean();
					// The return value of isLogin is not used here; the next block reads
					// Config.userName.
					if (autologin
							&& NetConnection
									.isNetworkAvailable(Start_Activity.this))
						DataDispose.isLogin(user_name, pwd);
					// An empty Config.userName is reported under the name "visitor".
					if (Config.isDataAnalysis) {
						if (Config.userName.equals("")) {
							Config.forumname = "visitor";
						} else {
							Config.forumname = Config.userName;

						}
						Config.id = DataDispose
								.sendLoginUserInfo(Config.forumname);
					}
				}
			}

			// 判断有无可用网络
			if (NetConnection.isNetworkAvailable()) {
				// Failures while fetching update info are only logged, and the version check below
				// still runs.
				try {
					// 从网络读取升级信息
					InputStream is = DataDispose
							.readXMLDataFromInternet(GlobalSource.checkupdate);
					updateInfo = DataDispose.readXML(is, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 判断当前版本与服务器的上的是否相同

				try {
					PackageManager pm = getPackageManager();
					PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
					Config.verName = pi.versionName;
					Config.verCode = pi.versionCode;

					// For example, a lastVerCode of 12 against an installed verCode of 11 returns
					// true; equal codes fall through to false.
					if (Config.lastVerCode > Config.verCode) {
						return true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}
			// Reached when there is no network, the package lookup fails or the installed version
			// is current.
			return false;
		}

	}
}
