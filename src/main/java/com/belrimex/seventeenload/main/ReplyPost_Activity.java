/*
 * Runs the screen for writing a reply to a forum thread, identified by the "tid" and "fid" intent
 * extras. The content field holds HTML in which each inserted picture is an img tag whose src is a
 * small JSON object with a path and a type. Face images come from a grid, and photos come from the
 * camera or the gallery picker. imageGetter turns each tag back into a drawable for display. On
 * submit, the HTML is flattened: photo tags are stripped and their paths collected into
 * GlobalSource.localImgUrl, face tags become their codes via faceMap, and SendPostTask posts the
 * text off the UI thread. Picked photos pass through onActivityResult to ComImg, which compresses
 * them on a worker thread and appends them through a Handler.
 */
package com.belrimex.seventeenload.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.seventeenload.adapter.GridViewAdapter;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.FaceInfo;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.datadispose.JsonMethed;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.util.FileUtil.FileUtils;
import com.belrimex.seventeenload.util.Metheds;
import com.belrimex.seventeenload.util.ReadSystemMemoryUtil.SystemMemoryUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class ReplyPost_Activity extends Activity implements OnClickListener,
		OnTouchListener {
	TextView buttonReturn;
	TextView buttonSubmit;
	/**
	 * Thread and forum ids from the launching intent; both default to 0 when the extra is absent
	 * and are passed unchanged to DataDispose.replyPost.
	 */
	int tid;
	int fid;
	GridView gridView;
	Spinner spinner;
	EditText editTextTitle;
	EditText editTextContent;
	/**
	 * Built in onCreate from the face table. Grid positions index into this list, and LoadImg
	 * walks the same list.
	 */
	ArrayList<FaceInfo> faceInfoList = new ArrayList<FaceInfo>();
	InputMethodManager imm;
	/**
	 * SendPostTask creates and dismisses pdialog, while LoadImg uses pDialog; ComImg declares its
	 * own local pDialog, which shadows the field.
	 */
	ProgressDialog pdialog;
	ProgressDialog pDialog;
	/**
	 * Maps a face image path to its code. It is filled only when a face is picked in this screen,
	 * and submit looks up each face tag's path here.
	 */
	Map<String, String> faceMap = new HashMap<String, String>();
	RelativeLayout sendpost_camer;
	RelativeLayout sendpost_face;
	RelativeLayout sendpost_keyboard;
	RelativeLayout sendpost_photo;
	ImageButton sendpost_camer_btn;
	ImageButton sendpost_face_btn;
	ImageButton sendpost_keyboard_btn;
	ImageButton sendpost_photo_btn;
	private ImageView picture;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	public final int getImgLibActivity = 1;
	public final int getImgCarActivity = 2;
	/**
	 * Set to the camera target file before capture, or to the gallery result's path; ComImg
	 * compresses this path rather than its argument.
	 */
	private String picPathString = "";

	/**
	 * Fractions of the screen size that are embedded in the cached face file names built by
	 * LoadImg; for example, a 720 px wide screen gives default_width 660.
	 */
	int default_width = (int) ((11.0 / 12.0) * GlobalSource.screenWidth);
	int default_height = (int) ((21.0 / 24.0) * GlobalSource.sreenHeight);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sendpost_activity);
		// localImgUrl is a shared static list, so it is emptied here to keep paths from an earlier
		// compose screen out of this reply.
		GlobalSource.localImgUrl.clear();

		((TextView) this.findViewById(R.id.titlecenter_btn)).setText("回帖");
		((TextView) this.findViewById(R.id.sendpost_submit_button)).setText("回复");
		LinearLayout sendpost_title=(LinearLayout) this.findViewById(R.id.sendpost_title);
		sendpost_title.setVisibility(View.GONE);
		Intent intent = this.getIntent();
		this.tid = intent.getIntExtra("tid", 0);
		this.fid = intent.getIntExtra("fid", 0);
		faceMap.clear();
		DataDispose.getFaceTable(this);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		sendpost_camer = (RelativeLayout) findViewById(R.id.sendpost_camer);
		sendpost_camer.setOnTouchListener(this);
		sendpost_camer_btn = (ImageButton) findViewById(R.id.sendpost_camer_btn);
		sendpost_camer_btn.setOnTouchListener(this);

		sendpost_face = (RelativeLayout) findViewById(R.id.sendpost_face);
		sendpost_face.setOnTouchListener(this);
		sendpost_face_btn = (ImageButton) findViewById(R.id.sendpost_face_btn);
		sendpost_face_btn.setOnTouchListener(this);

		sendpost_keyboard = (RelativeLayout) findViewById(R.id.sendpost_keyboard);
		sendpost_keyboard.setOnTouchListener(this);
		sendpost_keyboard_btn = (ImageButton) findViewById(R.id.sendpost_keyboard_btn);
		sendpost_keyboard_btn.setOnTouchListener(this);

		sendpost_photo = (RelativeLayout) findViewById(R.id.sendpost_photo);
		sendpost_photo.setOnTouchListener(this);
		sendpost_photo_btn = (ImageButton) findViewById(R.id.sendpost_photo_btn);
		sendpost_photo_btn.setOnTouchListener(this);
		editTextContent = (EditText) findViewById(R.id.sendpost_editText_content);
		editTextContent.setOnClickListener(this);
		editTextContent
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						ReplyPost_Activity.this.closeGridView();
						// Only the content field enables the face button; the title listener below
						// disables it while the title has focus.
						if (hasFocus) {
							sendpost_face.setClickable(true);
						}
					}
				});
		editTextTitle = (EditText) findViewById(R.id.sendpost_editText_title);
		editTextTitle.setOnClickListener(this);
		editTextTitle.setHint("请输入标题（可以为空）");
		editTextTitle
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						ReplyPost_Activity.this.closeGridView();

						if (hasFocus) {
							sendpost_face.setClickable(false);
						} else {
							sendpost_face.setClickable(true);
						}
					}
				});
		buttonReturn = (TextView) findViewById(R.id.sendpost_return_button);
		buttonReturn.setOnClickListener(this);
		buttonSubmit = (TextView) findViewById(R.id.sendpost_submit_button);
		buttonSubmit.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.sendpost_spiner);
		spinner.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.sendpost_gridView1);
		gridView.setVisibility(View.GONE);
		// Without an SD card, the face list, LoadImg, the grid adapter and the item listener are
		// never set up, so the face grid stays empty.
		if (!FileUtils.isHasSDCard()) {
			return;
		}
		JsonArray jsonArray = DataDispose.getFaceTable(this);
		faceInfoList.clear();
		// Each face table entry must carry string "code" and "path" members, or the getAsString
		// calls throw.
		for (int i = 0; i < jsonArray.size(); i++) {
			JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
			FaceInfo faceInfo = new FaceInfo(jsonObject.get("code")
					.getAsString(), jsonObject.get("path").getAsString());
			faceInfoList.add(faceInfo);
		}
		// LoadImg copies faces in the background while the adapter is attached at once, so the
		// grid can show before every file is cached.
		LoadImg loadImgTask = new LoadImg();
		loadImgTask.execute();
		gridView.setAdapter(new GridViewAdapter(this, faceInfoList));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Serialises the current content, including earlier pictures, back to HTML so a
				// new img tag can be appended to it.
				String editString = Html.toHtml(editTextContent.getText());
				Gson gson = new Gson();
				editString = editString
						+ "<img src='"
						+ gson.toJson(new ImagePath(ImageGetType.fromFace,
								faceInfoList.get(position).getPath().toString()))
						+ "'/>";
				faceMap.put(faceInfoList.get(position).getPath(), faceInfoList
						.get(position).getCode());
				// toHtml writes the JSON inside double quotes, as in <img
				// src="{"path":"a","type":"fromFace"}">. These two replacements turn that into
				// <img src='{"path":"a","type":"fromFace"}'>, the form that the submit patterns
				// match.
				editString = editString.replaceAll("<p>|</p>\\n", "");
				editString = editString.replaceAll("src=\"", "src='");
				editString = editString.replaceAll("\"\\}\"", "\"}'");
				editTextContent.setText(editString);

				// fromHtml rebuilds the text, and imageGetter resolves each src JSON into the
				// picture shown inline.
				editTextContent.setText(Html.fromHtml(editString, imageGetter,
						null));

			}
		});
	}

	/**
	 * Looks up the file path for a content Uri from the MediaStore DATA column of the first row of
	 * the query.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancelled picker or camera, shows the failure
		// toast.
		if (resultCode == RESULT_OK) {
			if (requestCode == getImgLibActivity) {
				// The gallery picker returns the chosen file path in the "imageurl" extra.
				picPathString = data.getExtras().getString("imageurl");
				File f = new File(picPathString);
				if (f.exists()) {
					ComImg(f);
				}
			} else if (requestCode == getImgCarActivity) {
				File file = new File(picPathString);
				if (file.exists()) {
					ComImg(file);
				}
			}

		} else {
			Toast.makeText(this, "获取图像失败！", Toast.LENGTH_LONG).show();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	void ComImg(File f) {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("图片压缩中，请稍后……");
		pDialog.show();
		// Created on the UI thread, so handleMessage runs there and may touch the views; an empty
		// string means compression failed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pDialog.dismiss();
				String path = (String) msg.obj;
				if (path.equals("")) {
					Toast.makeText(ReplyPost_Activity.this, "压缩图片失败，请重新选择图片！",
							Toast.LENGTH_SHORT).show();
				} else {
					String editString = Html.toHtml(editTextContent.getText());
					Gson gson = new Gson();
					editString = editString
							+ "<img src='"
							+ gson.toJson(new ImagePath(ImageGetType.fromImg,
									path)) + "'/>";
					editString = editString.replaceAll("<p>|</p>\\n", "");
					editString = editString.replaceAll("src=\"", "src='");
					editString = editString.replaceAll("\"\\}\"", "\"}'");
					editTextContent.setText(Html.fromHtml(editString,
							imageGetter, null));
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg;

				try {
					// Compresses picPathString; both callers pass a File built from that same
					// path.
					File file = Metheds.compressImg(new File(picPathString));
					if (file != null) {
						msg = handler.obtainMessage(0, file.getAbsolutePath());
					} else {
						msg = handler.obtainMessage(0, "");
					}
				} catch (IOException e) {
					msg = handler.obtainMessage(0, "");
				}
				// Exactly one message is sent on success, null result or IOException, so the
				// dialog is dismissed in each of those cases.
				handler.sendMessage(msg);
			}
		}).start();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendpost_return_button:
			finish();
			break;
		case R.id.sendpost_submit_button:
			// A uid of 0 is treated as not logged in: the account screen opens and nothing is
			// posted.
			if (Config.uid == 0) {
				Intent logIntent = new Intent();
				logIntent.setClass(this, More_Accountmanager_Activity.class);
				startActivity(logIntent);
				break;
			}
			// Unlike the other normalisations, <p[^>]*> also removes p tags that carry attributes.
			String editString = Html.toHtml(editTextContent.getText())
					.replaceAll("<p[^>]*>|</p>\\n", "")
					.replaceAll("src=\"", "src='")
					.replaceAll("\"\\}\"", "\"}'");
			// Photo tags are removed from the text, and their JSON paths are collected into the
			// shared list instead of being sent in the content.
			Pattern p = Pattern
					.compile("<img src='\\{\"path\":[^<]*?\"type\":\"fromImg\"\\}'>");
			Matcher m = p.matcher(editString);
			GlobalSource.localImgUrl.clear();
			while (m.find()) {
				String tmp = m.group();
				editString = editString.replace(tmp, "");
				tmp = tmp.replace("<img src='", "").replace("'>", "");
				JsonObject jsonObject = new JsonParser().parse(tmp)
						.getAsJsonObject();
				tmp = jsonObject.get("path").getAsString();
				GlobalSource.localImgUrl.add(tmp);
			}
			// Face tags stay in place but are replaced by their faceMap code; [^<]*? keeps a match
			// from running across two tags.
			p = Pattern
					.compile("<img src='\\{\"path\":[^<]*?\"type\":\"fromFace\"\\}'>");
			m = p.matcher(editString);
			while (m.find()) {
				String tmp = m.group();
				tmp = tmp.replace("<img src='", "").replace("'>", "");
				JsonObject jsonObject = new JsonParser().parse(tmp)
						.getAsJsonObject();
				tmp = jsonObject.get("path").getAsString();
				tmp = faceMap.get(tmp);
				editString = editString.replace(m.group(), tmp);
			}

			editString = editString.trim();
			// The checks run on the text left after stripping. The byte length depends on the
			// charset: in UTF-8, "abc" is 3 bytes and rejected, while two CJK characters are 6
			// bytes and pass.
			if (editString.equals("")) {
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_LONG).show();
				break;
			} else if (editString.getBytes().length < 4) {
				Toast.makeText(this, "内容不能小于4个字节！", Toast.LENGTH_LONG).show();
				break;
			}

			// GlobalSource.pic_total caps the number of photos per reply.
			if (GlobalSource.localImgUrl.size() > GlobalSource.pic_total) {
				Toast.makeText(this, "最多可传3张图片！", Toast.LENGTH_LONG).show();
				break;
			}
			// Only the cleaned content goes to the task; the title is read later, inside
			// doInBackground.
			SendPostTask sendpostTask = new SendPostTask();
			sendpostTask.execute(editString);
			break;
		case R.id.sendpost_editText_title:
			closeGridView();
			sendpost_face.setClickable(false);
			break;
		case R.id.sendpost_editText_content:
			closeGridView();
			sendpost_face.setClickable(true);
			break;
		default:
			break;
		}
	}

	public void closeGridView() {
		gridView.setVisibility(View.GONE);

		gridView.setClickable(false);
	}

	/**
	 * Recreates the adapter each time it opens and hides the soft keyboard so the grid takes its
	 * place.
	 */
	public void openGridView() {
		gridView.setAdapter(new GridViewAdapter(ReplyPost_Activity.this,
				faceInfoList));
		gridView.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(editTextContent.getWindowToken(), 0);
		gridView.setClickable(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.sendpost_camer:
		case R.id.sendpost_camer_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendpost_camer.setBackgroundDrawable(v.getResources()
						.getDrawable(R.drawable.sendpost_btn_select));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sendpost_camer.setBackgroundDrawable(null);
				// The time fields are not zero-padded, so two captures within the same second
				// produce the same file name.
				final Calendar c = Calendar.getInstance();
				String year = String.valueOf(c.get(Calendar.YEAR));
				String month = String.valueOf(c.get(Calendar.MONTH) + 1);
				String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(c.get(Calendar.MINUTE));
				String second = String.valueOf(c.get(Calendar.SECOND));
				String fileNameString = "IMG_" + year + "_" + month + "_"
						+ day + "_" + hour + "_" + minute + "_" + second;
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					picPathString = Config.CACHE_CAMERA_SAVE_BIGIMG_PATH;
					File file = new File(picPathString);
					if (!file.exists()) {
						file.mkdirs();
					}
					picPathString = picPathString + fileNameString + ".jpg";
					File imgFile = new File(picPathString);
					Uri mImageUri = Uri.fromFile(imgFile);
					// Metheds.getPicCount counts the pictures already in the content; at the limit
					// the camera is not launched.
					if (Metheds.getPicCount(Html.toHtml(editTextContent
							.getText())) >= GlobalSource.pic_total) {
						Toast.makeText(this, "最多可传3张图片！",
								Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write to picPathString, which onActivityResult
					// then reads for getImgCarActivity.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
					startActivityForResult(intent, getImgCarActivity);
				} else {
					Toast.makeText(this, "无SD卡,无法启用本功能！", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case R.id.sendpost_photo:
		case R.id.sendpost_photo_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendpost_photo.setBackgroundDrawable(v.getResources()
						.getDrawable(R.drawable.sendpost_btn_select));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sendpost_photo.setBackgroundDrawable(null);
				if (Metheds.getPicCount(Html
						.toHtml(editTextContent.getText())) >= GlobalSource.pic_total) {
					Toast.makeText(this, "最多可传3张图片！", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// Rebuilds localImgUrl from the photo tags currently in the content before the
				// gallery picker opens.
				String editString = Html.toHtml(editTextContent.getText());
				editString = editString.replaceAll("<p>|</p>\\n", "");
				editString = editString.replaceAll("src=\"", "src='");
				editString = editString.replaceAll("\"\\}\"", "\"}'");
				Pattern p = Pattern
						.compile("<img src='\\{\"path\":[^<]*?\"type\":\"fromImg\"\\}'>");
				Matcher m = p.matcher(editString);
				JsonObject jsonObject;
				GlobalSource.localImgUrl.clear();
				while (m.find()) {
					String tmp = m.group();
					editString = editString.replace(tmp, "");
					tmp = tmp.replace("<img src='", "");
					tmp = tmp.replace("'>", "");
					jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
					tmp = jsonObject.get("path").getAsString();
					GlobalSource.localImgUrl.add(tmp);
				}
				Intent intent = new Intent();
				intent.setClass(this, MyPhotoList_Activity.class);
				this.startActivityForResult(intent, getImgLibActivity);
			}
			break;

		case R.id.sendpost_keyboard:
		case R.id.sendpost_keyboard_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendpost_keyboard.setBackgroundDrawable((v.getResources()
						.getDrawable(R.drawable.sendpost_btn_select)));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sendpost_keyboard.setBackgroundDrawable(null);
				// Toggles the soft keyboard rather than forcing it open, and always hides the face
				// grid.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				gridView.setVisibility(View.GONE);
			}

			break;

		case R.id.sendpost_face:
		case R.id.sendpost_face_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendpost_face.setBackgroundDrawable(v.getResources()
						.getDrawable(R.drawable.sendpost_btn_select));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sendpost_face.setBackgroundDrawable(null);
				// The face tool acts as a toggle based on whether the grid is currently visible.
				if (gridView.getVisibility() != View.VISIBLE) {
					openGridView();
				} else {
					closeGridView();
				}
			}

			break;

		default:
			break;
		}
		return true;
	}

	class SendPostTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... editString) {
			// The title is read from editTextTitle, which onCreate hides, so it is normally empty.
			String result = DataDispose.replyPost(fid, tid, editTextTitle.getText().toString(),
					editString[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// pdialog was created in onPreExecute, so it exists by the time this runs.
			pdialog.dismiss();
			try {
				// The server reply must be JSON with an integer "result": 1 finishes the screen, 0
				// shows the server message, and any other value shows nothing. A parse failure,
				// including a null result, lands in the catch block.
				JsonObject jsonObject = new JsonParser().parse(result)
						.getAsJsonObject();
				if (jsonObject.get("result").getAsInt() == 1) {
					Toast.makeText(ReplyPost_Activity.this, "恭喜您，回帖成功!",
							Toast.LENGTH_LONG).show();
					finish();
				} else if (jsonObject.get("result").getAsInt() == 0) {
					Toast.makeText(
							ReplyPost_Activity.this,
							"真遗憾，回帖出错啦..."
									+ "\n" + jsonObject.get("message"),
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				Toast.makeText(ReplyPost_Activity.this,
						"请确认文件格式为gif或jpg格式，且单个文件不大于500k",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(ReplyPost_Activity.this);
			pdialog.setMessage("数据传输中，请耐心等候！");
			pdialog.setCancelable(false);
			pdialog.show();
		}
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// source is the JSON src text written when the tag was inserted. The app icon is
			// returned whenever the JSON, the type or the file cannot be used.
			JsonObject jsonObject = JsonMethed.getJsonObject(JsonMethed
					.getJsonElement(source));
			Drawable drawable = getResources().getDrawable(R.drawable.icon);
			boolean isAvail = false;
			if (jsonObject != null) {
				String type = JsonMethed.getJsonString(jsonObject.get("type"));
				if (type != null) {
					if (type.equals(ImageGetType.fromFace.toString())) {
						try {
							drawable = imageDispose.getTextImg(ReplyPost_Activity.this, jsonObject.get("path").getAsString(), null, null);
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (type.equals(ImageGetType.fromImg.toString())) {
						String path = JsonMethed.getJsonString(jsonObject
								.get("path"));
						File f = new File(path);
						if (f.exists()) {
							// A photo is decoded only if it exists and the available memory
							// reported by SystemMemoryUtil is larger than its file size.
							if (SystemMemoryUtil.getAvailMemory(ExitApplication
									.getInstance().getApplicationContext()) > f
									.length()) {
								isAvail = true;
							}
						}
						if (isAvail) {
							drawable = Drawable.createFromPath(path);
							// Wide photos are scaled to 23/24 of the screen width with their
							// aspect ratio kept. For example, on a 720 px screen the width is 690,
							// so a 1380x1000 image is bounded to 690x500; smaller images keep
							// their own size.
							int width = (int) ((23.0 / 24.0) * GlobalSource.screenWidth);

							if (drawable.getIntrinsicWidth() > width) {
								int height = (int) ((float) width * drawable
										.getIntrinsicHeight() / drawable
										.getIntrinsicWidth());
								drawable.setBounds(0, 0, width, height);
							} else
								drawable.setBounds(0, 0, drawable
										.getIntrinsicWidth(), drawable
										.getIntrinsicHeight());

						}

					} 
				}
			}
			return drawable;
		}
	};

	/**
	 * The constant names are written as the "type" string, which both imageGetter and the submit
	 * regexes compare against.
	 */
	public enum ImageGetType {
		fromFace, fromImg

	}

	/**
	 * Used only as Gson input, so its fields are read reflectively and their names become the JSON
	 * keys "path" and "type".
	 */
	class ImagePath {
		private String path;
		private ImageGetType type;

		public ImagePath(ImageGetType t, String p) {
			this.type = t;
			this.path = p;
		}

	}

	// Copies the bundled face images from assets into the local face cache
	class LoadImg extends AsyncTask<Void, Integer, Void> {

		/**
		 * For each face, the name of its cached copy is built from default_width, default_height
		 * and the file name, and the copy is made only if that file is missing.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Boolean isSuccess;
			isSuccess = true;
			for (int i = 0; i < faceInfoList.size(); i++) {
				String filePath = faceInfoList.get(i).getPath();
				String fileName = filePath.substring(filePath
						.lastIndexOf('/') + 1);
				// Picks out the last directory and gif name, so a path "a/b/c.gif" yields
				// "/b/c.gif" with fileName "c.gif" and fileDir "/b/".
				String rexString = "/\\w*/\\w*\\.GIF|/\\w*/\\w*\\.gif";
				Pattern pattern = Pattern.compile(rexString);
				Matcher matcher = pattern.matcher(filePath);
				if (matcher.find()) {
					filePath = matcher.group();
				}
				String fileDir = filePath.replace(fileName, "");
				final String tempPath =
				Environment.getExternalStorageDirectory()
						+ "/seventeenload/cache/face/" + filePath;
				File destDir = new File(fileDir);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				// Because the screen-derived sizes are part of the name, a different screen size
				// gives a new name and so a fresh copy from assets.
				filePath = "http_www.forum-host.example_phoneapi_gs_android_image.php_"
						+ "width=" + default_width + "_height=" + default_height
						+ "_path=http_www.forum-host.example_images_post_smile_kkcat_"
						+ fileName;

				filePath = Environment.getExternalStorageDirectory()
						+ "/seventeenload/cache/face/kkcat/" + filePath;
				java.io.File file = new java.io.File(filePath);
				if (!file.exists()) {
					isSuccess = Metheds.getImageFromAssetsFile(
							ReplyPost_Activity.this, fileName, filePath);
					if (!isSuccess) {
						isSuccess = false;
					}
				}
				// Reports a zero-based index; onProgressUpdate shows it plus one, so i = 0 reads
				// as the first face out of faceInfoList.size().
				publishProgress(i);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the dialog that onPreExecute opened, once every face has been checked.
			pDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ReplyPost_Activity.this);
			pDialog.setMessage("本地加载表情，请耐心等候……");
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pDialog.setMessage("本地加载表情，请耐心等候……" + "\n正在加载第 "
					+ String.valueOf(values[0] + 1) + " 张表情" + "(共"
					+ faceInfoList.size() + "张)");
			super.onProgressUpdate(values);
		}

	}

}
