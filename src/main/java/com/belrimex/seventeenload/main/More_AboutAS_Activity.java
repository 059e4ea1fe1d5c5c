/*
 * Shows the installed version, opens the feedback screen, and checks for an update. The check
 * button shows a progress dialog and starts a worker thread that fetches and parses an update XML,
 * stores the values in Config and updateInfo, and posts a message to a Handler. Message what 1
 * means fetching or parsing failed, and what 0 carries the isUpdate flag. On the UI thread the
 * handler picks one of four outcomes: a network dialog, a failure toast, the update dialog in
 * showUpdate, or an up-to-date toast.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.net.GlobalSource;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class More_AboutAS_Activity extends Activity {
	private RelativeLayout titleleft;
	private Button checkupdate_btn;
	private Button feedback_btn;
	/**
	 * A new dialog is built per click and dismissed when the handler receives the result.
	 */
	ProgressDialog pDialog;
	TextView textView;
	/**
	 * Written by the worker thread and read by the handler after the message arrives.
	 */
	boolean isUpdate=false;
	/**
	 * Holds the text of the last parsed updateInfo element, shown by showUpdate.
	 */
	String updateInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_aboutas);
		ExitApplication.getInstance().addActivity(this);

		titleleft = (RelativeLayout) findViewById(R.id.titleleft);
		titleleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		textView = (TextView)findViewById(R.id.about_us_version);
		textView.setText("版本:"+Config.localversionCode);

		feedback_btn = (Button) findViewById(R.id.feedback_btn);
		checkupdate_btn = (Button) findViewById(R.id.checkupdate_btn);
		feedback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(More_AboutAS_Activity.this, More_FeedBack_Activity.class);
				startActivity(intent);
			}
		});

		checkupdate_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pDialog = new ProgressDialog(More_AboutAS_Activity.this);
				pDialog.setMessage("版本检测中，请稍候……");
				pDialog.show();

				// Created inside the click callback on the UI thread, so handleMessage also runs
				// on the UI thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Both the success path and the failure path send a Boolean as obj.
						isUpdate = (Boolean) msg.obj;
						pDialog.dismiss();
						// Being offline is checked first, so the network dialog wins over both the
						// failure message and the update result.
						if (!Config.online) {
							new AlertDialog.Builder(More_AboutAS_Activity.this).setTitle("提示信息").setMessage("网络未连接")
									.setPositiveButton("设置网络连接", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
										}

									}).setNegativeButton("关闭", null).show();
						} else if (msg.what == 1) {
							// 获取或解析更新文件失败
							Toast.makeText(More_AboutAS_Activity.this, "检查更新失败！", Toast.LENGTH_LONG).show();
						} else if (isUpdate) {
							showUpdate.run();
						} else {
							Toast.makeText(More_AboutAS_Activity.this, "您当前的版本已经是最新的！", Toast.LENGTH_LONG)
									.show();
						}
					}
				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						// xml版本号
						try {
							// Installed version code, compared against the one read from the XML.
							Config.verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
							DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
							// the update XML comes from the network; keep entity references unexpanded
							domfac.setExpandEntityReferences(false);
							DocumentBuilder dombuilder = domfac.newDocumentBuilder();

							Document doc = dombuilder
									.parse(DataDispose.readXMLDataFromInternet(GlobalSource.checkupdate));
							Element root = doc.getDocumentElement();
							NodeList data = root.getElementsByTagName("data");

							// Every data element overwrites the same Config fields, so when there
							// are several the last one wins; with none, lastVerCode keeps whatever
							// it held before.
							for (int i = 0; i < data.getLength(); i++) {
								Node node = data.item(i);
								Element dataElement = (Element) node;
								Element version_e = (Element) dataElement.getElementsByTagName("verName").item(0);
								Element apihost_e = (Element) dataElement.getElementsByTagName("apihost").item(0);
								Element apkURL_e = (Element) dataElement.getElementsByTagName("apkUrl").item(0);
								Element verCode_e = (Element) dataElement.getElementsByTagName("verCode").item(0);
								Element updateInfo_e = (Element) dataElement.getElementsByTagName("updateInfo").item(0);

								// A missing element or empty text makes getFirstChild fail with an
								// exception, which ends up in the catch as a failed check.
								Config.lastVerName = version_e.getFirstChild().getNodeValue();
								Config.apiHost = apihost_e.getFirstChild().getNodeValue();
								Config.apkUrl = apkURL_e.getFirstChild().getNodeValue();
								// A non-numeric verCode throws NumberFormatException and is
								// treated the same way.
								Config.lastVerCode = Integer.valueOf(verCode_e.getFirstChild().getNodeValue());
								updateInfo=updateInfo_e.getFirstChild().getNodeValue();
							}
						} catch (Exception e) {
							// Failure is reported as what 1 and the method returns before the
							// version comparison runs.
							isUpdate = false;
							handler.sendMessage(handler.obtainMessage(1, isUpdate));
							return;
						}
						// An update is offered only when the remote code is strictly greater; for
						// example, remote 12 against installed 11 gives true, while 11 against 11
						// gives false.
						isUpdate = Config.lastVerCode > Config.verCode ? true : false;
						Message message = handler.obtainMessage(0, isUpdate);
						handler.sendMessage(message);
					}
				}).start();

			}
		});

	}

	/**
	 * Choosing yes opens Config.apkUrl with ACTION_VIEW; choosing no starts Main_Activity; both
	 * choices then finish this activity.
	 */
	private Runnable showUpdate = new Runnable() {
		@Override
		public void run() {
			new AlertDialog.Builder(More_AboutAS_Activity.this).setTitle("检查更新")
					.setMessage("检测到新版本：" + Config.lastVerName + "\n\n更新内容:\n"+updateInfo+"\n\n是否更新应用程序?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The URL comes from the apkUrl element of the last parsed data entry.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.apkUrl));
							startActivity(intent);
							finish();
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent select_i = new Intent();
							select_i.setClass(More_AboutAS_Activity.this, Main_Activity.class);
							startActivity(select_i);
							finish();
						}
					}).show();
		}
	};
}
