/*
 * Static helpers shared across the app: file reading, copying, sizing and deleting; rewriting and
 * scanning post HTML for img tags; listing phone pictures grouped by folder; shrinking pictures
 * for upload; rounded bitmaps; time left; and one-time setup steps recorded in SharedPreferences.
 * copyStream is the loop under readFile, copyfile and the asset copy. compressImg writes into the
 * small-image folder that checkFileDelete empties.
 */
package com.belrimex.seventeenload.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.ImageFileNameAndImageFileList;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.net.GlobalSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Metheds {

	/**
	 * 读取文件内容（默认字符集，与FileUtils.writeTextFile相同）
	 */
	public static String readFile(String path) throws IOException {
		InputStream is = new FileInputStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			copyStream(is, baos);
		} finally {
			is.close();
		}
		// Decoding happens only after the whole file is read, so a multi-byte character is never
		// split across buffers.
		return new String(baos.toByteArray());
	}

	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 at end of stream, and only len bytes are written each time, so a short
		// final read writes no stale bytes.
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}

	/**
	 * 帖子内容：表情图片地址补全为绝对地址，其他图片标签去掉（图片另由imgs显示）
	 */
	public static String setNewContent(String content) {
		Matcher matcher = Pattern.compile("<img[^<>]*>", Pattern.CASE_INSENSITIVE).matcher(content);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String img = "";
			// Tags containing Config.FACE_IMG_CONTAIN_PATH are kept with src made absolute; every
			// other img tag becomes the empty string.
			if (matcher.group().toLowerCase().contains(Config.FACE_IMG_CONTAIN_PATH)) {
				img = matcher.group().replaceAll("(?i)(src=['\"])(?!http://)/?",
						"$1" + Matcher.quoteReplacement(GlobalSource.url));
			}
			// quoteReplacement stops $ and backslashes in the text from being read as group
			// references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(img));
		}
		// Copies the text after the last match; content with no img tags comes back unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 帖子内容中的图片地址（表情除外），按出现顺序
	 */
	public static ArrayList<String> getContentPicUrlList(String content) {
		ArrayList<String> urlList = new ArrayList<String>();
		Matcher matcher = Pattern.compile("(?<=src=['\"])http://((?!/post/smile/).)*?(?=['\"])",
				Pattern.CASE_INSENSITIVE).matcher(content);
		while (matcher.find()) {
			urlList.add(matcher.group());
		}
		return urlList;
	}

	public static boolean copyfile(File src, File dst) {
		try {
			return copyToFile(new FileInputStream(src), dst);
		} catch (IOException e) {
			return false;
		}
	}

	/** 复制后关闭两个流 */
	private static boolean copyToFile(InputStream is, File dst) throws IOException {
		OutputStream os = new FileOutputStream(dst);
		try {
			copyStream(is, os);
		} finally {
			// Both streams are closed even when copying throws, and the exception still reaches
			// the caller.
			is.close();
			os.close();
		}
		return true;
	}

	public static boolean isImage(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded; outWidth stays non-positive when the file cannot be decoded,
		// giving false.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return options.outWidth > 0;
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addresses = en.nextElement().getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback IPv4 address in enumeration order; no match
					// or any exception gives the empty string.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static long getFileSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			// listFiles is null for a plain file or an unreadable or missing path: a file counts
			// its length, anything else counts 0.
			return dir.isFile() ? dir.length() : 0;
		}
		for (File file : files) {
			size += getFileSize(file);
		}
		return size;
	}

	public static void delFile(File dir) {
		// Children go first because File.delete fails on a non-empty directory; failures are
		// ignored.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				delFile(file);
			}
		}
		dir.delete();
	}

	/**
	 * 手机中的所有图片（文件Uri）
	 */
	public static ArrayList<Uri> getImg(Context context) {
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return uriList;
		}
		while (cursor.moveToNext()) {
			// Each DATA path is wrapped as a file Uri, so getImageData can read it back with
			// getPath.
			uriList.add(Uri.fromFile(new File(cursor.getString(0))));
		}
		cursor.close();
		return uriList;
	}

	/**
	 * 按所在文件夹分组
	 */
	public static ArrayList<ImageFileNameAndImageFileList> getImageData(ArrayList<Uri> uriList) {
		// Groups keep first-seen order and are keyed by folder name only, so /a/DCIM/x.jpg,
		// /b/Pics/y.jpg and /c/DCIM/z.jpg give DCIM:[x, z], then Pics:[y].
		LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
		for (Uri uri : uriList) {
			File file = new File(uri.getPath());
			String folder = file.getParentFile().getName();
			if (!folders.containsKey(folder)) {
				folders.put(folder, new ArrayList<String>());
			}
			folders.get(folder).add(file.getAbsolutePath());
		}
		ArrayList<ImageFileNameAndImageFileList> data = new ArrayList<ImageFileNameAndImageFileList>();
		for (String folder : folders.keySet()) {
			data.add(new ImageFileNameAndImageFileList(folder, folders.get(folder)));
		}
		return data;
	}

	/**
	 * 上传用的小图片：jpg，小于500K，存放在CACHE_CAMERA_SAVE_SMALLIMG_PATH；
	 * 已是小于500K的jpg图片时原样使用（相册据此路径判断“该图片已选！”）
	 */
	public static File compressImg(File src) throws IOException {
		// 512000 bytes is the 500K limit; a qualifying file is returned as the same File object.
		if (src.getName().toLowerCase().endsWith(".jpg") && src.length() < 512000 && isImage(src.getAbsolutePath())) {
			return src;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getAbsolutePath(), options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles until both sides fit in 1024 pixels: 3000x2000 goes 1, 2 (1500 still too wide),
		// then 4 (750x500).
		while (options.outWidth / options.inSampleSize > 1024 || options.outHeight / options.inSampleSize > 1024) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		int quality = 90;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops 90, 80 … 30; at 30 each pass halves both sides, never below 1, until the
		// JPEG is under 512000 bytes.
		while (baos.size() >= 512000) {
			if (quality > 30) {
				quality -= 10;
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
						Math.max(1, bitmap.getHeight() / 2), true);
			}
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File dir = new File(Config.CACHE_CAMERA_SAVE_SMALLIMG_PATH);
		dir.mkdirs();
		// The millisecond prefix keeps repeated shrinks of one source apart; photo.png becomes
		// <millis>_photo.jpg.
		File dst = new File(dir, System.currentTimeMillis() + "_" + src.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
		OutputStream os = new FileOutputStream(dst);
		try {
			baos.writeTo(os);
		} finally {
			os.close();
		}
		return dst;
	}

	/**
	 * 编辑框中已插入的本地图片数（表情不算）
	 */
	public static int getPicCount(String html) {
		int count = 0;
		// Counts each exact, non-overlapping occurrence, quotes included; empty text gives 0.
		Matcher matcher = Pattern.compile("\"type\":\"fromImg\"").matcher(html);
		while (matcher.find()) {
			count++;
		}
		return count;
	}

	/**
	 * 把assets中的表情图片复制到destPath
	 */
	public static boolean getImageFromAssetsFile(Context context, String fileName, String destPath) {
		try {
			File dst = new File(destPath);
			dst.getParentFile().mkdirs();
			return copyToFile(context.getAssets().open(fileName), dst);
		} catch (IOException e) {
			return false;
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// A rounded rectangle is drawn as a mask, and SRC_IN keeps bitmap pixels only inside it,
		// leaving the corners transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 距离endTime还剩的时间：X天X小时X分
	 */
	public static String calTime(long endTime) {
		// A past endTime clamps to 0. Example: 90061000 ms is 1501 minutes, which gives 1天1小时1分.
		long minutes = Math.max(0, endTime - System.currentTimeMillis()) / 60000;
		return minutes / 1440 + "天" + minutes / 60 % 24 + "小时" + minutes % 60 + "分";
	}

	/**
	 * 第一次运行时创建桌面快捷方式
	 */
	public static void checkShortCut(Activity activity) {
		SharedPreferences sharedata = activity.getSharedPreferences(GlobalSource.sharaDataName, Context.MODE_PRIVATE);
		// The flag is set after the broadcast, whether or not a launcher acts on it, so this runs
		// once.
		if (sharedata.getBoolean("shortcut", false)) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(activity, activity.getClass())
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
		activity.sendBroadcast(shortcut);
		sharedata.edit().putBoolean("shortcut", true).commit();
	}

	/**
	 * 清空临时图片文件夹（拍照的大图片、上传的小图片）
	 */
	public static void checkFileDelete(Context context) {
		delFile(new File(Config.CACHE_CAMERA_SAVE_BIGIMG_PATH));
		delFile(new File(Config.CACHE_CAMERA_SAVE_SMALLIMG_PATH));
	}

	public static String getImieNumber(Context context) {
		try {
			// Null or any exception, such as a missing permission, gives the empty string.
			String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return deviceId == null ? "" : deviceId;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 向推送服务器注册设备，成功后不再注册
	 */
	public static void checkRegisterPhone(Context context, final String deviceId) {
		final SharedPreferences sharedata = context.getSharedPreferences(GlobalSource.sharaDataName, Context.MODE_PRIVATE);
		// The flag is written only after registerPhone succeeds, so a failure is retried on the
		// next call; the network call runs on DataDispose.threadPool.
		if (sharedata.getBoolean("registerphone", false)) {
			return;
		}
		DataDispose.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (DataDispose.registerPhone(deviceId)) {
					sharedata.edit().putBoolean("registerphone", true).commit();
				}
			}
		});
	}

	public static boolean PushServiceIsStart(Context context, String serviceClassName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			// serviceClassName must be the fully qualified name, such as
			// Push_Service.class.getName().
			if (info.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}
}
