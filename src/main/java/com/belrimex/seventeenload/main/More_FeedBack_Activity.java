/*
 * Takes the text the user types as feedback and sends it in the background with
 * FeedBackRequestTask. The text is prefixed with the app version code, Android release, device
 * brand and model, and Config.linetype. A reply of "1" clears the text and closes the screen. Any
 * other reply shows a failure dialog, and an offline flag shows a prompt to open the network
 * settings. onDestroy closes the progress dialog and cancels any request still running.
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
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.DataDispose;

/**
 * 我的反馈
 * 
 */
public class More_FeedBack_Activity extends Activity {
	private ProgressDialog pdialog;
	/**
	 * Kept in a field so onDestroy can cancel it.
	 */
	private FeedBackRequestTask feedBackRequestTask;

	private RelativeLayout titleleft, titleright;
	private EditText more_feedback_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		ExitApplication.getInstance().addActivity(this);

		more_feedback_content = (EditText) findViewById(R.id.more_feedback_content);

		titleleft = (RelativeLayout) findViewById(R.id.titleleft);
		titleright = (RelativeLayout) findViewById(R.id.titleright);
		titleleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text only shows a toast; no request is sent.
				if (more_feedback_content.getText() != null
						&& !more_feedback_content.getText().toString()
								.equals("")) {
					feedBackRequestTask = new FeedBackRequestTask();
					feedBackRequestTask.execute();
				} else {
					Toast.makeText(More_FeedBack_Activity.this, "反馈信息不能为空！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A request still running when the screen goes: its dialog closes with the screen, and its
		// result is not shown on the closed screen.
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
		if (feedBackRequestTask != null) {
			// cancel(false) does not interrupt doInBackground; the request runs to its end, but
			// AsyncTask then calls onCancelled in place of onPostExecute.
			feedBackRequestTask.cancel(false);
		}
		super.onDestroy();
	}

	private class FeedBackRequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			// 发送反馈请求返回后
			pdialog.dismiss();
			// This task never writes Config.online; it holds whatever value other code last
			// stored.
			if (!Config.online) {
				new AlertDialog.Builder(More_FeedBack_Activity.this)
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
				// Only the exact string "1" counts as success; any other reply shows the failure
				// dialog.
				if (result.equals("1")) {
					Toast.makeText(More_FeedBack_Activity.this,
							"发送成功！", Toast.LENGTH_SHORT).show();
					more_feedback_content.setText("");
					finish();
				} else {
					new AlertDialog.Builder(More_FeedBack_Activity.this)
							.setTitle("提示信息").setMessage("发送失败！")
							.setCancelable(true).setPositiveButton("确定", null).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot send twice while one request is pending.
			pdialog = new ProgressDialog(More_FeedBack_Activity.this);
			pdialog.setMessage("网络数据请求中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// For version code 5 on release 4.4 the text reads "v5_Android4.4_" + brand + two
			// spaces + model + "_" + linetype + " 反馈：" + the trimmed input.
			String contentfeed = "v"
					+ Config.localversionCode
					+ "_"
					+ "Android"
					+ android.os.Build.VERSION.RELEASE
					+ "_"
					+ android.os.Build.BRAND
					+ "  "
					+ android.os.Build.MODEL
					+ "_"
					+ Config.linetype
					+ " 反馈："
					+ more_feedback_content.getText()
							.toString().trim();

			return DataDispose.sendFeedBack(contentfeed);
		}
	}
}
