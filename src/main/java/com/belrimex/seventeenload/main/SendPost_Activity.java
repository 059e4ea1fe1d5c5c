/*
 * Runs a compose screen for a forum post: a title, a rich-text body, a sub-board chooser and
 * toolbar buttons that add emoticons, camera shots or gallery pictures to the body. Each inserted
 * picture is an HTML img tag whose src is a JSON object with path and type, and imageGetter turns
 * that JSON back into a drawable whenever the body is re-rendered. On submit, onClick rebuilds the
 * body as HTML, moves local picture paths into GlobalSource.localImgUrl and replaces emoticon tags
 * with their codes from faceMap. It then checks the title, length and picture count and hands the
 * text to SendPostTask. LoadImg and ComImg do file work off the main thread and report back
 * through the pDialog progress dialogs.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.google.gson.JsonElement;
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

/**
 * Clicks handle the text fields and the return and submit buttons; raw touches handle the four
 * toolbar items so each one can show a pressed background.
 */
public class SendPost_Activity extends Activity implements
		android.view.View.OnClickListener, OnTouchListener {

	/**
	 * The constant names are written by Gson into the JSON "type" field and matched literally as
	 * "fromImg" and "fromFace" by imageGetter and the submit regexes, so renaming a constant
	 * breaks that matching.
	 */
	public enum ImageGetType {
		fromFace, fromImg
	};

	ImageButton sendpost_camer_btn, sendpost_face_btn,
			sendpost_keyboard_btn, sendpost_photo_btn;
	RelativeLayout sendpost_camer, sendpost_face, sendpost_keyboard,
			sendpost_photo;
	EditText editTextTitle, editTextContent;
	TextView buttonReturn, buttonSubmit;
	GridView gridView;
	Spinner spinner;
	ProgressDialog pDialog;
	/**
	 * Both come from the chosen GlobalSource.postTypeList entry and are sent with the post; sortID
	 * stays 0 when the spinner is hidden.
	 */
	int fid, sortID;
	InputMethodManager imm;
	/**
	 * Grid positions index straight into this list, so the GridViewAdapter and the click handler
	 * must see the same list in the same order.
	 */
	ArrayList<FaceInfo> faceInfoList = new ArrayList<FaceInfo>();
	/**
	 * 表情与文字编码对应表
	 */
	Map<String, String> faceMap = new HashMap<String, String>();
	private ImageView picture;
	/**
	 * Request codes that onActivityResult switches on: 1 for the photo list screen, 2 for the
	 * camera.
	 */
	private final int getImgLibActivity = 1;
	private final int getImgCarActivity = 2;
	/**
	 * Shared hand-off between steps: the camera branch sets it before launching capture, the
	 * gallery result overwrites it, and ComImg's worker always compresses the file at this path.
	 */
	private String picPathString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sendpost_activity);

		// Emptied on each new screen so picture paths from an earlier compose session don't carry
		// over.
		GlobalSource.localImgUrl.clear();
		faceMap.clear();
		DataDispose.getFaceTable(SendPost_Activity.this);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
		editTextContent.setOnClickListener(SendPost_Activity.this);
		editTextContent
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						closeGridView();
						if (arg1) {
							sendpost_face.setClickable(true);
						}
					}

				});

		editTextTitle = (EditText) findViewById(R.id.sendpost_editText_title);
		editTextTitle.setOnClickListener(SendPost_Activity.this);
		editTextTitle.setHint("请输入标题");
		editTextTitle
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						closeGridView();
						if (arg1)
							sendpost_face.setClickable(false);
						else
							sendpost_face.setClickable(true);
					}

				});

		buttonReturn = (TextView) findViewById(R.id.sendpost_return_button);
		buttonReturn.setOnClickListener(SendPost_Activity.this);

		buttonSubmit = (TextView) findViewById(R.id.sendpost_submit_button);
		buttonSubmit.setOnClickListener(SendPost_Activity.this);

		spinner = (Spinner) findViewById(R.id.sendpost_spiner);
		// The chooser is shown only when types exist and the first one has a nonzero id; otherwise
		// the else branch reads entry 0, so postTypeList must hold at least one entry here.
		if (GlobalSource.postTypeList.size() > 0
				&& GlobalSource.postTypeList.get(0).getId() != 0) {

			ArrayList<String> spinerArrayList = new ArrayList<String>();
			for (int i = 0; i < GlobalSource.postTypeList.size(); i++) {
				spinerArrayList.add(GlobalSource.postTypeList.get(i).getName());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, spinerArrayList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} else {
			fid = GlobalSource.postTypeList.get(0).getFid();
			spinner.setVisibility(View.GONE);
		}
		// The spinner's items were built in postTypeList order, so the selected position is also
		// the list index.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				fid = GlobalSource.postTypeList.get(arg2).getFid();
				sortID = GlobalSource.postTypeList.get(arg2).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				fid = GlobalSource.postTypeList.get(0).getFid();
				sortID = GlobalSource.postTypeList.get(0).getId();
			}
		});
		spinner.setPrompt("请选择子版块类型：");

		gridView = (GridView) findViewById(R.id.sendpost_gridView1);
		gridView.setVisibility(View.GONE);
		// Without external storage the emoticon list stays empty and the grid is never filled, so
		// the face button opens an empty grid.
		if (FileUtils.isHasSDCard()) {
			JsonArray jsonArray = DataDispose
					.getFaceTable(SendPost_Activity.this);
			faceInfoList.clear();
			FaceInfo faceInfo;
			// Each table entry is a JSON object with string fields "code" and "path".
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonObject faceGetJSON = jsonArray.get(i).getAsJsonObject();
				faceInfo = new FaceInfo(faceGetJSON.get("code").getAsString(),
						faceGetJSON.get("path").getAsString());
				faceInfoList.add(faceInfo);
			}
			// Copies emoticon images into the cache in the background while a progress dialog
			// blocks the screen.
			new LoadImg().execute();
			gridView.setAdapter(new GridViewAdapter(this, faceInfoList));
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// Round-trips the body through HTML so the new tag can be appended after the
					// existing content, including earlier img tags.
					String editString = Html.toHtml(editTextContent.getText());
					Gson gs = new Gson();
					editString = editString
							+ "<img src='"
							+ gs.toJson(new ImagePath(ImageGetType.fromFace,
									faceInfoList.get(position).getPath()
											.toString())) + "'/>";
					// Remembers which code an emoticon path stands for; submit looks codes up
					// here, so only emoticons inserted on this screen can be translated.
					faceMap.put(faceInfoList.get(position).getPath(),
							faceInfoList.get(position).getCode());

					// Html.toHtml writes src="{"path":"x","type":"fromFace"}", where the JSON
					// quotes clash with the attribute quotes; these steps remove the paragraph
					// wrappers and turn it into src='{"path":"x","type":"fromFace"}'.
					editString = editString.replaceAll("<p>|</p>\\n", "");
					editString = editString.replaceAll("src=\"", "src='");
					editString = editString.replaceAll("\"\\}\"", "\"}'");
					editTextContent.setText(editString);
					// fromHtml passes each img src, which is the JSON string, to imageGetter to
					// get the drawable shown inline.
					editTextContent.setText(Html.fromHtml(editString,
							imageGetter, null));
				}
			});
		}
	}

	/**
	 * Exists only to be serialized by Gson into an img src; the submit regexes expect "path"
	 * before "type", which follows the declared field order.
	 */
	class ImagePath {
		private String path;
		private ImageGetType type;

		public ImagePath(ImageGetType t, String p) {
			type = t;
			path = p;
		}
	}

	/**
	 * For each emoticon it works out the cache file name and copies the image out of the app's
	 * assets only when that cached file is missing, reporting each index as progress.
	 */
	class LoadImg extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			Boolean isSucess = true;
			for (int i = 0; i < faceInfoList.size(); i++) {
				String filePath = faceInfoList.get(i).getPath();
				// Everything after the last slash, e.g. "a/b/kkcat/a1.gif" gives "a1.gif".
				String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
				// Keeps the last directory plus gif file name, in either case; "a/b/kkcat/a1.gif"
				// becomes "/kkcat/a1.gif". A path with no match is left whole.
				String rexString = "/\\w*/\\w*\\.GIF|/\\w*/\\w*\\.gif";
				Pattern pattern = Pattern.compile(rexString);
				Matcher matcher = pattern.matcher(filePath);
				if (matcher.find()) {
					filePath = matcher.group();
				}

				// The matched path without its file name, e.g. "/kkcat/".
				String fileDir = filePath.replace(fileName, "");

				String tempPath = android.os.Environment
						.getExternalStorageDirectory()
						+ "/seventeenload/cache/face/" + filePath;

				File fileDirFile = new File(fileDir);
				if (!fileDirFile.exists()) {
					fileDirFile.mkdirs();
				}
				// The name is built from default_width, default_height and the file name, so it
				// changes when the screen size changes and each size gets its own cached copy.
				String saveCropleName = "http_www.forum.example_phoneapi_gs_android_image.php_width="
						+ default_width
						+ "_height="
						+ default_height
						+ "_path=http_www.forum.example_images_post_smile_kkcat_" + fileName;
				String cropFilePath = android.os.Environment
						.getExternalStorageDirectory()
						+ "/seventeenload/cache/face/"
						+ "kkcat"
						+ "/"
						+ saveCropleName;

				File cropFile = new File(cropFilePath);
				// Existing files are reused, so only the first open on a given screen size does
				// the copying.
				if (!cropFile.exists()) {
					if (!Metheds.getImageFromAssetsFile(SendPost_Activity.this,
							fileName, cropFilePath)) {
						isSucess = false;
					}
				}

				// onProgressUpdate shows index + 1, so i = 0 reads as picture 1 of
				// faceInfoList.size().
				publishProgress(i);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// pDialog is a shared field that SendPostTask also reassigns; this dismisses whichever
			// dialog the field holds when the load finishes.
			pDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(SendPost_Activity.this);
			pDialog.setMessage("本地加载表情，请耐心等候……");
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pDialog.setMessage("本地加载表情，请耐心等候……\n正在加载第 " + String.valueOf(values[0] + 1)
					+ " 张表情(共" + faceInfoList.size() + "张)");
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Looks up the file-system path of a media Uri by reading the DATA column of the first row
	 * returned. The cursor comes from managedQuery, so the Activity manages its lifecycle.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including the user cancelling, shows the failure toast
		// for either request.
		if (Activity.RESULT_OK == resultCode) {

			switch (requestCode) {
			case getImgLibActivity:
				Bundle extras = data.getExtras();
				// The photo list screen returns the chosen file path in the "imageurl" extra.
				picPathString = extras.getString("imageurl");

				File file = new File(picPathString);
				if (file.exists()) {
					ComImg(file);
				}
				break;

			case getImgCarActivity:
				// No extras are read for the camera: the photo was written to picPathString, which
				// was passed as EXTRA_OUTPUT before launch.
				File file2 = new File(picPathString);
				if (file2.exists()) {
					ComImg(file2);
				}
				break;
			default:
				break;
			}

		} else {
			Toast.makeText(SendPost_Activity.this, "获取图像失败！", Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Shows a dialog, compresses picPathString on a worker thread, then appends a fromImg tag for
	 * the compressed file on the main thread.
	 */
	void ComImg(File file) {
		final ProgressDialog pDialog = new ProgressDialog(
				SendPost_Activity.this);
		pDialog.setMessage("图片压缩中，请稍后……");
		pDialog.show();

		// Created on the main thread, since onActivityResult runs there, so handleMessage can
		// safely update editTextContent and the dialog.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pDialog.dismiss();
				String path = (String) msg.obj;
				// An empty string is the failure signal the worker sends.
				if (path.equals("")) {

					Toast.makeText(SendPost_Activity.this, "压缩图片失败，请重新选择图片！",
							Toast.LENGTH_SHORT).show();
				} else {
					String editString = Html.toHtml(editTextContent.getText());
					Gson gs = new Gson();
					editString = editString
							+ "<img src='"
							+ gs.toJson(new ImagePath(ImageGetType.fromImg, path))
							+ "'/>";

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
				File bmpFile = null;
				Message msg;
				try {
					bmpFile = Metheds
							.compressImg(new File(picPathString));
					// A null result and an IOException both become "", which the handler reports
					// as a failed compression.
					if (null != bmpFile) {
						msg = handler.obtainMessage(0, bmpFile.getAbsolutePath());
					} else {
						msg = handler.obtainMessage(0, "");
					}

				} catch (IOException e) {
					msg = handler.obtainMessage(0, "");
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.sendpost_return_button:

			finish();
			break;
		case R.id.sendpost_submit_button:
			// A uid of 0 opens the account manager screen instead of posting; nothing is validated
			// or sent.
			if (Config.uid == 0) {
				Intent logIntent = new Intent();
				logIntent.setClass(SendPost_Activity.this,
						More_Accountmanager_Activity.class);
				startActivity(logIntent);
		
			} else {
				if (null != editTextTitle.getText()
						&& !editTextTitle.getText().toString().equals("")) {
					String editString = Html.toHtml(editTextContent.getText());
					// Unlike the other clean-ups, this one also removes <p> tags that carry
					// attributes.
					editString = editString.replaceAll("<p[^>]*>|</p>", "");
					editString = editString.replaceAll("src=\"", "src='");
					editString = editString.replaceAll("\"\\}\"", "\"}'");
					// Picks out local-picture tags; Html.toHtml closes img with "'>" after the
					// quote rewrite, e.g. <img src='{"path":"/s/p.jpg","type":"fromImg"}'>, which
					// is removed from the text while "/s/p.jpg" goes into localImgUrl.
					Pattern p = Pattern
							.compile("<img src='\\{\"path\":[^<]*?\"type\":\"fromImg\"\\}'>");
					Matcher m = p.matcher(editString);
					// Refilled from scratch so the list holds only the pictures still present in
					// the body.
					GlobalSource.localImgUrl.clear();
					while (m.find()) {
						String tmp = m.group();
						editString = editString.replace(tmp, "");
						tmp = tmp.replace("<img src='", "").replace("'>", "");

						JsonElement jelement = new JsonParser().parse(tmp);
						JsonObject jsonObject = jelement
								.getAsJsonObject();
						tmp = jsonObject.get("path").getAsString();
						GlobalSource.localImgUrl.add(tmp);
					}

					// Emoticon tags stay in the text but are swapped in place for their codes from
					// faceMap.
					p = Pattern
							.compile("<img src='\\{\"path\":[^<]*?\"type\":\"fromFace\"\\}'>");
					m = p.matcher(editString);
					while (m.find()) {
						String tmp = m.group();

						String jsonString = tmp.replace("<img src='", "")
								.replace("'>", "");
						JsonElement jelement = new JsonParser()
								.parse(jsonString);
						JsonObject jsonObject = jelement
								.getAsJsonObject();
						jsonString = jsonObject.get("path")
								.getAsString();
						String faceCode = faceMap.get(jsonString);
						editString = editString.replace(tmp, faceCode);
					}
					editString = editString.trim();
					if (editString.equals("")) {
						Toast.makeText(SendPost_Activity.this, "内容不能为空！", Toast.LENGTH_LONG)
								.show();
					} else {
						// Counts bytes in the platform default charset, so "abc" (3 bytes) is
						// rejected while two CJK characters in UTF-8 (6 bytes) pass.
						if (editString.getBytes().length < 4) {
							Toast.makeText(SendPost_Activity.this,
									"内容不能小于4个字节！", Toast.LENGTH_LONG).show();
						} else if (GlobalSource.localImgUrl.size() > GlobalSource.pic_total) {
							Toast.makeText(SendPost_Activity.this,
									"最多可传3张图片！", Toast.LENGTH_LONG).show();
						} else {
							// The body passed on no longer contains any local picture tags.
							new SendPostTask().execute(editString);
						}
					}
				} else {
					Toast.makeText(SendPost_Activity.this, "标题不能为空！", Toast.LENGTH_LONG)
							.show();
				}
			}

			break;
		case R.id.sendpost_editText_title:

			closeGridView();
			// Emoticons only go into the body, so the face button is disabled while the title is
			// being edited.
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
	 * Rebuilds the adapter on each open and hides the soft keyboard so the grid has the space.
	 */
	public void openGridView() {
		gridView.setAdapter(new GridViewAdapter(SendPost_Activity.this,
				faceInfoList));
		gridView.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(editTextContent.getWindowToken(), 0);
		gridView.setClickable(true);
	}

	/**
	 * Returns true for every view, consuming all touch events on these views. For each toolbar
	 * item, ACTION_DOWN only highlights it and ACTION_UP clears the highlight and performs the
	 * action.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.sendpost_camer:
		case R.id.sendpost_camer_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sendpost_camer.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.sendpost_btn_select));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
                sendpost_camer.setBackgroundDrawable(null);
            	// Builds IMG_<year>_<month>_<day>_<hour>_<minute>_<second>.jpg without zero
            	// padding; 1 is added to the month because Calendar months start at 0.
            	Calendar c = Calendar.getInstance(); 
        		String year = String.valueOf(c.get(Calendar.YEAR));
        		String month = String.valueOf(c.get(Calendar.MONTH)+1);
                String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                String minute = String.valueOf(c.get(Calendar.MINUTE));
                String second = String.valueOf(c.get(Calendar.SECOND));
                String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					String name = "IMG_"+year+"_"+month+"_"+day+"_"+hour+"_"+minute+"_"+second+".jpg";
					// picPathString is set before the picture-count check, so it changes even when
					// the limit blocks the camera.
					picPathString = Config.CACHE_CAMERA_SAVE_BIGIMG_PATH;
					File destDirFile = new File(picPathString);
					if (destDirFile.exists()) {
						picPathString += name;
					} else {
						destDirFile.mkdirs();
						picPathString += name;
					}
					File picFile = new File(picPathString);
					Uri mImageUri = Uri.fromFile(picFile);
					// Reaching pic_total pictures already in the body stops another one from being
					// added.
					if (Metheds.getPicCount(Html.toHtml(editTextContent
							.getText())) >= GlobalSource.pic_total) {
						Toast.makeText(SendPost_Activity.this, "最多可传3张图片！", Toast.LENGTH_SHORT)
								.show();
					}else{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
						startActivityForResult(intent, getImgCarActivity);
					}
				} else {
					Toast.makeText(this, "无SD卡,无法启用本功能！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.sendpost_photo:
		case R.id.sendpost_photo_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sendpost_photo.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.sendpost_btn_select));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
                sendpost_photo.setBackgroundDrawable(null);
                if (Metheds.getPicCount(Html.toHtml(editTextContent
						.getText())) >= GlobalSource.pic_total) {
					Toast.makeText(SendPost_Activity.this, "最多可传3张图片！", Toast.LENGTH_SHORT)
							.show();
				}else{
					// Only refreshes GlobalSource.localImgUrl with the pictures already in the
					// body before the picker opens; the stripped editString is thrown away and the
					// body is not changed.
					String editString = Html.toHtml(editTextContent.getText());
					editString = editString.replaceAll("<p>|</p>\\n", "");
					editString = editString.replaceAll("src=\"", "src='");
					editString = editString.replaceAll("\"\\}\"", "\"}'");
					Pattern p = Pattern
							.compile("<img src='\\{\"path\":[^<]*?\"type\":\"fromImg\"\\}'>");
					Matcher m = p.matcher(editString);
					GlobalSource.localImgUrl.clear();
					while (m.find()) {
						String tmp = m.group();
						editString = editString.replace(tmp, "");
						tmp = tmp.replace("<img src='", "");
						tmp = tmp.replace("'>", "");
						JsonObject json = new JsonParser().parse(tmp)
								.getAsJsonObject();
						tmp = json.get("path").getAsString();
						GlobalSource.localImgUrl.add(tmp);
					}
					Intent intent = new Intent();
					intent.setClass(SendPost_Activity.this,
							MyPhotoList_Activity.class);
					startActivityForResult(intent, getImgLibActivity);
				} 
			}
			break;
		case R.id.sendpost_face:
		case R.id.sendpost_face_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sendpost_face.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.sendpost_btn_select));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
                sendpost_face.setBackgroundDrawable(null);
                // The face button toggles the emoticon grid.
                if (gridView.getVisibility() != View.VISIBLE) {
					openGridView();
				} else {
					closeGridView();
				}
			}
			break;
		case R.id.sendpost_keyboard:
		case R.id.sendpost_keyboard_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sendpost_keyboard.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.sendpost_btn_select));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
                sendpost_keyboard.setBackgroundDrawable(null);
                // Toggles the soft keyboard and always hides the emoticon grid so the two don't
                // share the screen.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				gridView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 发帖异步任务
	 */
	class SendPostTask extends AsyncTask<String, Void, String> {
		/**
		 * A "result" of 1 shows success and closes the screen, 0 shows the server's "message", and
		 * any other value shows nothing. A null result, bad JSON or a missing key falls into the
		 * catch and shows the generic hint.
		 */
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			try {
				JsonElement jelement = new JsonParser().parse(result);
				JsonObject jsonObject = jelement.getAsJsonObject();
				if (jsonObject.get("result").getAsInt() == 1) {
					Toast.makeText(SendPost_Activity.this, "恭喜您，发帖成功!", Toast.LENGTH_LONG)
							.show();
					finish();
				} else if (jsonObject.get("result").getAsInt() == 0) {
					Toast.makeText(
							SendPost_Activity.this,
							"真遗憾，发帖出错啦...\n" + jsonObject.get("message"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(SendPost_Activity.this,
						"请确认您已经登录，且文件格式为gif或jpg格式，且单个文件不大于500k", Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * The dialog can't be cancelled, so the user can't leave while the upload is running.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SendPost_Activity.this);
			pDialog.setMessage("数据传输中，请耐心等候！");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Sends the ids from the spinner, the current title text and the cleaned body.
		 */
		@Override
		protected String doInBackground(String... editString) {
			String result = DataDispose.sendPost(fid, sortID,editTextTitle.getText()
					.toString(), editString[0]);
			return result;
		}
	}

	/**
	 * Instance fields set when the activity object is constructed, from the GlobalSource screen
	 * size at that moment; LoadImg puts them into cache file names.
	 */
	int default_width = (int) (GlobalSource.screenWidth * 0.9166666666666666);
	int default_height = (int) (GlobalSource.sreenHeight * 0.875);

	Pattern pattern = Pattern.compile(
			"<img[^<>]+src=['\"]http://[^<>]+>", Pattern.CASE_INSENSITIVE);// 图片正则
	Pattern p = Pattern.compile(
			"(?<=src=['\"])http://((?!/post/smile/).)*?(?=['\"])",
			Pattern.CASE_INSENSITIVE);
	/**
	 * The src handed in is the JSON written by ImagePath; the app icon is returned whenever the
	 * JSON, its type or the file can't be used.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			JsonObject jo = JsonMethed.getJsonObject(JsonMethed
					.getJsonElement(source));
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon);
			if (null != jo) {
				String type = JsonMethed.getJsonString(jo.get("type"));
				if (null != type) {
					// Emoticons are drawn by imageDispose.getTextImg from their path; an
					// IOException leaves the icon in place.
					if (type.equals(ImageGetType.fromFace.toString())) {
						try {
							drawable = imageDispose.getTextImg(
									SendPost_Activity.this, jo.get("path")
											.getAsString(), null , null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (type.equals(ImageGetType.fromImg.toString())) {
						String path = JsonMethed.getJsonString(jo.get("path"));
						File file = new File(path);
						if (file.exists()) {
							// A picture is decoded only when the reported available memory is
							// larger than its file size in bytes; otherwise the icon is shown.
							long availMemory = SystemMemoryUtil
									.getAvailMemory(ExitApplication
											.getInstance()
											.getApplicationContext());
							if (availMemory > file.length()) {
								drawable = Drawable.createFromPath(path);
								// Wide pictures are scaled down to this width, keeping the aspect
								// ratio: with a cap of 460, a 1200x900 picture gets height
								// 460*900/1200 = 345. Narrower pictures keep their own size.
								int drawable_default_case_width = (int) (GlobalSource.screenWidth * 0.9583333333333334);
								if (drawable.getIntrinsicWidth() > drawable_default_case_width) {
									int height = (int) ((float) drawable_default_case_width
											* drawable.getIntrinsicHeight() / drawable
											.getIntrinsicWidth());
									drawable.setBounds(0, 0,
											drawable_default_case_width, height);
								} else {
									drawable.setBounds(0, 0,
											drawable.getIntrinsicWidth(),
											drawable.getIntrinsicHeight());
								}
							}
						}
					}
				}
			}
			return drawable;
		}
	};

}
