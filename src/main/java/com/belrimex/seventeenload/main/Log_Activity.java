/*
 * Collects an account name and password, checks the form, and runs the login in the background
 * through LoginRequestTask, which calls DataDispose.isLogin. On success, the saved account list is
 * read from SharedPreferences as a JSON array, the current account is replaced or appended, and
 * the list is written back together with an optional lastLogin entry. Config fields are then
 * updated and the activity finishes. Intent extras from the caller prefill the fields and
 * checkboxes, and the progress dialog is shared through a field between onPreExecute and
 * onPostExecute.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.UserLoginInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class Log_Activity extends Activity {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the same task.
	 */
	private ProgressDialog pdialog;

	public Button log_in;
	private TextView titleleft_btn;

	private EditText user_name;
	private EditText user_code;

	private LinearLayout linearLayout_log1;
	private LinearLayout linearLayout_log2;

	/**
	 * Both are overwritten by the intent extras in onCreate, so these initial empty values only
	 * last until then.
	 */
	public String username = "";
	public String password = "";
	private CheckBox rb_pw;
	private CheckBox auto_log;
	private boolean remeberPwd = false;
	private boolean autologin = false;
	private int uid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_activity);

		ExitApplication.getInstance().addActivity(this);

		titleleft_btn = (TextView) findViewById(R.id.titleleft_btn);
		titleleft_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		// Missing extras fall back to false and 0.
		remeberPwd = intent.getBooleanExtra("remeberPwd", false);
		autologin = intent.getBooleanExtra("autologin", false);
		uid = intent.getIntExtra("uid", 0);

		linearLayout_log1 = (LinearLayout) findViewById(R.id.linearLayout_log1);
		linearLayout_log2 = (LinearLayout) findViewById(R.id.linearLayout_log2);

		user_name = (EditText) findViewById(R.id.user_name);
		user_name.setHint("请输入17路帐号");
		user_name.setText(username);
		user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// The field's own focus state is read rather than the callback flag; gaining focus
				// highlights the surrounding border and losing it restores the normal one.
				if (user_name.hasFocus()) {
					linearLayout_log1.setBackgroundResource(R.drawable.border_bg_select);
				} else {
					linearLayout_log1.setBackgroundResource(R.drawable.border_bg_normal);
				}
			}
		});

		user_code = (EditText) findViewById(R.id.user_code);
		user_code.setHint("请输入17路密码");
		// The saved password is only shown when the caller marked it as remembered.
		if (remeberPwd)
			user_code.setText(password);
		user_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (user_code.hasFocus()) {
					linearLayout_log2.setBackgroundResource(R.drawable.border_bg_select);
				} else {
					linearLayout_log2.setBackgroundResource(R.drawable.border_bg_normal);
				}
			}
		});
		log_in = (Button) findViewById(R.id.log_in);
		rb_pw = (CheckBox) findViewById(R.id.rb_pw);
		auto_log = (CheckBox) findViewById(R.id.auto_log);

		rb_pw.setChecked(remeberPwd);
		auto_log.setChecked(autologin);

		log_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty name, empty password, then auto-login without
				// remember-password; for example, remember unchecked with auto checked shows a
				// toast and sends no request.
				if (user_name.getText().length() == 0) {
					Toast.makeText(Log_Activity.this, "帐号不能为空！", Toast.LENGTH_LONG).show();
				} else if (user_code.getText().length() == 0) {
					Toast.makeText(Log_Activity.this, "密码不能为空！", Toast.LENGTH_LONG).show();
				} else if (!rb_pw.isChecked() && auto_log.isChecked()) {
					Toast.makeText(Log_Activity.this, "记住密码未选择，不能自动登录！", Toast.LENGTH_LONG).show();
				} else {

					// A fresh task is built per click because an AsyncTask instance can only be
					// executed once.
					new LoginRequestTask().execute();

				}
			}
		});
	}

	public class LoginRequestTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before branching, so the dialog closes on both success and failure.
			pdialog.dismiss();
			if (result.booleanValue()) {
				Toast.makeText(Log_Activity.this, "登录成功！", Toast.LENGTH_SHORT).show();
				ArrayList<UserLoginInfo> arrayListUserInfo = new ArrayList<UserLoginInfo>();

				SharedPreferences sharedata = getSharedPreferences(Config.AccountManager_NAME, MODE_PRIVATE);

				// Accounts are kept under "userlogininfo" as a JSON array; when the key is absent
				// the list stays empty and the new account is simply appended.
				if (sharedata.getString("userlogininfo", null) != null) {
					JsonArray jsonArray = new JsonParser().parse(sharedata.getString("userlogininfo", null))
							.getAsJsonArray();
					for (int i = 0; i < jsonArray.size(); i++) {
						arrayListUserInfo.add(UserLoginInfo.getFromJsonObject(jsonArray.get(i).getAsJsonObject()));
					}
				}
				UserLoginInfo userInfo = new UserLoginInfo();
				userInfo.setUserName(user_name.getText().toString());
				// 未选记住密码时不保存密码
				userInfo.setPassword(rb_pw.isChecked() ? user_code.getText().toString() : "");
				userInfo.setRemeberPwd(rb_pw.isChecked());
				userInfo.setAutologin(auto_log.isChecked());
				// The uid comes from Config.uid, not from the extra read in onCreate.
				userInfo.setUid(Config.uid);

				SharedPreferences.Editor savedata = getSharedPreferences(Config.AccountManager_NAME, MODE_PRIVATE).edit();
				// lastLogin is written only when both remember-password and auto-login are
				// checked.
				if (rb_pw.isChecked() && auto_log.isChecked()) {
					savedata.putString("lastLogin", new Gson().toJson(userInfo));
				}
				// 若先前登录过
				int i;
				// When nothing matches, the loop ends with i equal to the list size, which the
				// next check relies on; for example, three saved accounts with no match leave i at
				// 3 and the account is appended.
				for (i = 0; i < arrayListUserInfo.size(); i++) {
					// The match is made against Config.userName, not against the name typed in the
					// field.
					if (arrayListUserInfo.get(i).getUserName().equals(Config.userName)) {
						arrayListUserInfo.set(i, userInfo);
						break;
					}
				}
				// 如果先前没有登录过
				if (i >= arrayListUserInfo.size()) {
					Config.autologin = auto_log.isChecked();
					arrayListUserInfo.add(userInfo);
				}
				Gson gson = new Gson();
				String gsonString = gson.toJson(arrayListUserInfo);

				savedata.putString("userlogininfo", gsonString);
				// commit writes synchronously, so the list is stored before finish runs.
				savedata.commit();
				Config.isEdit = false;
				// 统计
				if (Config.id != -1)
					DataDispose.sendLogoutUserInfo(String.valueOf(Config.id));

				if (Config.isDataAnalysis) {
					Config.forumname = Config.userName;
					// The returned id is kept so the next login can report this session as logged
					// out.
					Config.id = DataDispose.sendLoginUserInfo(Config.forumname);
				}
				finish();
			} else {
				new AlertDialog.Builder(Log_Activity.this).setTitle("提示信息").setMessage("登录失败！请检查帐号或密码！")
						.setCancelable(true).setPositiveButton("确定", null).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Log_Activity.this);
			pdialog.setMessage("登录中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The Boolean result is handed to onPostExecute on the UI thread.
			return DataDispose.isLogin(user_name.getText().toString(), user_code.getText().toString());
		}
	}

}
