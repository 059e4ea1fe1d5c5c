/*
 * Loads remote images into Android views through an on-disk cache, downloading missing files on a
 * shared thread pool. Each loader builds a cache path from the URL and shows a placeholder or the
 * cached file at once. Otherwise it queues ImgGetSave, whose worker posts a Boolean to a Handler
 * created on the calling thread, which then decodes the saved file into the ImageView or
 * re-renders HTML text. ImgGetSave first requests a resized image URL from GlobalSource and falls
 * back to the original URL when the server answers with JSON whose result is 0. It writes through
 * a .dat temp file that is renamed into place, and requestingImgUrl keeps two workers from
 * fetching the same URL at once. Loaders must run on a thread with a Looper, since each one builds
 * a Handler there.
 */
package com.belrimex.seventeenload.datadispose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.main.ExitApplication;
import com.belrimex.seventeenload.main.R;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.util.FileUtil.FileUtils;
import com.belrimex.seventeenload.util.Metheds;
import com.belrimex.seventeenload.util.ReadSystemMemoryUtil.SystemMemoryUtil;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class imageDispose {

	/**
	 * Four core threads serve every download in this class; because the LinkedBlockingQueue is
	 * unbounded, extra tasks wait in the queue rather than starting threads up to the maximum of
	 * 30.
	 */
	public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 30, 6, TimeUnit.SECONDS, new LinkedBlockingQueue());// 线程池 
	/**
	 * Keys are URLs whose download is in progress; each value is its own URL. A URL already
	 * present makes ImgGetSave return false at once. The pool threads share it, so it is a
	 * concurrent map and a URL is marked with putIfAbsent.
	 */
	public static ConcurrentHashMap<String, Object> requestingImgUrl = new ConcurrentHashMap<String, Object>();
	/**
	 * Default request size is about eleven twelfths of the screen width and seven eighths of its
	 * height, so a 720x1280 screen gives 660x1120. These values are read once at class load, so
	 * GlobalSource must already hold the screen size when this class is first used.
	 */
	public static int default_width = (int) (GlobalSource.screenWidth * 0.9166666666666666);
	public static int default_height = (int) (GlobalSource.sreenHeight * 0.875);

	/**
	 * <p>判断文件是否存在
	 * @param imgname V URL地址
	 * @return V true--存在，false--不存在
	 */
	public static boolean isImgExisted(String imgname) {
		boolean isExist = false;
		// Only the last path segment names the file, so ".../pics/a.jpg" gives "a.jpg". This
		// matches how loadGarlleyView and finalGetDrawable name cached files, not the flattened
		// names that loadDrawable builds.
		String fileName = imgname.substring(imgname.lastIndexOf('/') + 1);
		String fileDir = Config.CACHE_IMG_PATH;
		String filePath = fileDir + fileName;
		// Without an SD card the answer is false, even if the file exists.
		if (FileUtils.isHasSDCard()) {
			File file = new File(filePath);
			if (file.exists())
				isExist = true;
		}
		return isExist;
	}
	
	/**
	 * <p>从cache目录保存文件到Savephoto目录
	 * @param imgname V URL地址
	 * @return V true--保存成功，false--保存失败
	 */
	public static boolean saveImgToPhoto(String imgname) {
		// Returns false when there is no SD card or the cached file is missing; otherwise the
		// result is whatever Metheds.copyfile reports.
		boolean isCopyed = false;
		String fileName = imgname.substring(imgname.lastIndexOf('/') + 1);
		String fileDir = Config.CACHE_IMG_PATH;
		if (FileUtils.isHasSDCard()) {
			String filePath = fileDir + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				String newfileDir = Config.CACHE_SAVE_IMG_PATH;
				String newfilePath = newfileDir + fileName;
				File newfile = new File(newfilePath);
				// Create the destination folder first so the copy has somewhere to write.
				if (!newfile.getParentFile().exists()) {
					newfile.getParentFile().mkdirs();
				}
				isCopyed = Metheds.copyfile(file, newfile);	
			}		
		}
		return isCopyed;
	}

	/**
	 * <p>图片获取保存并显示
	 * @param urlString V 图片链接
	 * @param imageView V 显示图片ImageView控件
	 * @param defaultDrawable V 图片默认值
	 */
	public static void loadDrawable(final String urlString,
			final ImageView imageView, final int defaultDrawable) {
		String fileName = "";
		// Replacing the whole string with itself as the target just yields the resized request
		// URL, so the cache name depends on the requested size as well as on the image.
		String newurlString=urlString.replace(urlString, GlobalSource.requestImageUrl(default_width,default_height,urlString));
		fileName += newurlString.replaceAll("[/|&|?|:|%]+", "_");

		String fileDir = Config.CACHE_IMG_PATH;
		final String filePath = fileDir + fileName;
		// The placeholder goes in first, so the view shows it while nothing is cached, when there
		// is no SD card, or when decoding fails.
		imageView.setImageResource(defaultDrawable);
		if (FileUtils.isHasSDCard()) {
			File file = new File(filePath);
			if (file.exists()) {
				// Decode only when the file looks like an image and free memory exceeds its byte
				// size; otherwise the placeholder stays.
				if (Metheds.isImage(filePath)
						&& SystemMemoryUtil.getAvailMemory(ExitApplication.getInstance().getApplicationContext()) > file.length()) {
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			} else {
				// Created here so that it binds to the caller's Looper; handleMessage then runs on
				// that thread and may touch the ImageView. msg.obj carries the worker's Boolean
				// result.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Boolean state = (Boolean) msg.obj;
						if (state) {
							Bitmap bitmap = null;
							try{
							    // Decodes the freshly written file; any exception leaves bitmap
							    // null and the placeholder visible.
							    bitmap = BitmapFactory.decodeFile(filePath);
							}catch(Exception e){
								
							}
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				};

				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						Message msg;
						// ImgGetSave builds the same resized URL from urlString and the default
						// size, so the file it writes lands at filePath, the path checked above.
						if (ImgGetSave(urlString, filePath,default_width,default_height)) {
							msg = handler.obtainMessage(0, true);
						} else {
							msg = handler.obtainMessage(0, false);
						}
						handler.sendMessage(msg);
					}
				});
			}

		}
	}
	
	/**
	 * <p>图片获取保存并显示
	 * @param urlString V 图片链接
	 * @param imageView V 显示图片ImageView控件
	 * @param defaultDrawable V 图片默认值
	 */
	public static void loadDrawable(final String urlString,
			final ImageView imageView, final int defaultDrawable,final int width,final int height) {
		imageView.setImageResource(defaultDrawable);
		String fileName = "";   //通过将图片链接转换生成对应的文件名
		imageView.setImageResource(defaultDrawable); //设置图片默认值
		// An empty URL leaves only the placeholder; nothing is cached or fetched.
		if (!urlString.equals("")) {
			// Width and height come from the caller here, so different sizes of the same image are
			// cached under different names.
			String newurlString=urlString.replace(urlString, GlobalSource.requestImageUrl(width,height,urlString));
			fileName += newurlString.replaceAll("[/|&|?|:|%]+", "_");
	
			String fileDir = Config.CACHE_IMG_PATH;
			final String filePath = fileDir + fileName;
			if (FileUtils.isHasSDCard()) { //如果存在sdcard卡
				File file = new File(filePath);
				if (file.exists()) { //文件存在
					if (Metheds.isImage(filePath)
							&& SystemMemoryUtil.getAvailMemory(ExitApplication.getInstance().getApplicationContext()) > file.length()) {
						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap); //显示图片
						}
					}
				} else { //文件不存在
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							Boolean state = (Boolean) msg.obj;
							if (state) {
								Bitmap bitmap = null;
								try{
								    bitmap = BitmapFactory.decodeFile(filePath);
								}catch(Exception e){
									
								}
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}
					};
	
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							Message msg;
							// Passing the same width and height keeps the downloaded URL
							// consistent with the file name built above.
							if (ImgGetSave(urlString, filePath,width,height)) {
								msg = handler.obtainMessage(0, true);
							} else {
								msg = handler.obtainMessage(0, false);
							}
							handler.sendMessage(msg);
						}
					});
				}
	
			}
		}
	}

	
	/**
	 * <p>表情图片获取保存并显示
	 * @param c V 上下文
	 * @param urlString V 表情图片链接
	 * @param textView V 显示内容的TextView控件
	 * @param contentString V 图片下载完成后重新显示的Html内容
	 */	
	public static Drawable getTextImg(final Context c,final String urlString, final TextView textView,final String contentString) throws IOException {
		String fileName = "";
		String fileDir = "";
		fileName=urlString.substring(urlString.lastIndexOf('/') + 1);
		// The default face is what the caller gets unless a cached face file is decoded; it is
		// sized like every other return.
		Drawable drawable = c.getResources().getDrawable(R.drawable.defaultface);
		// Only URLs whose lowercase form contains the face path are cached; all others return the
		// default at once.
		if(urlString.toLowerCase().contains(Config.FACE_IMG_CONTAIN_PATH)){
			String rexString="/\\w*/\\w*\\.GIF|/\\w*/\\w*\\.gif";
			Pattern pattern = Pattern.compile(rexString);
			Matcher matcher = pattern.matcher(urlString);
			// The first "/dir/name.gif" pair wins, so ".../face/qq/smile.gif" gives
			// "/qq/smile.gif". With no match, fileDir stays empty and filePath is the face cache
			// folder itself.
			if (matcher.find()) {
				fileDir=matcher.group();
			} 
			final String filePath = Config.CACHE_FACE_IMG_PATH + fileDir;
			filePath.replace(fileName, "");
			if (FileUtils.isHasSDCard()) {
				File file = new File(filePath);
				if (file.exists()) {
					if (Metheds.isImage(filePath)
							&& SystemMemoryUtil.getAvailMemory(ExitApplication.getInstance().getApplicationContext()) > file.length()) {
						drawable=Drawable.createFromPath(filePath);
					}
					// Faces are forced to a 50 dp square, 100x100 pixels at density 2, whether or
					// not the cached file was decoded.
					drawable.setBounds(0, 0, (int) (50 * GlobalSource.screenDensity),
		                    (int) (50 * GlobalSource.screenDensity));
					return drawable;
				} else {
					// On success the whole HTML content is parsed again. Each img source goes
					// through finalGetDrawable, which now finds the cached face and replaces the
					// placeholder in the TextView.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							Boolean state = (Boolean) msg.obj;
							if (state) {
								// Skips the redraw when any of the three captured values is null.
								if(textView!=null&&c!=null&&contentString!=null)
								textView.setText(Html.fromHtml(contentString, new Html.ImageGetter() {
									                @Override
									                public Drawable getDrawable(String source) {
									                    Drawable drawable = finalGetDrawable(c,source);
									                    drawable.setBounds(0, 0, (int) (50 * GlobalSource.screenDensity),
									                            (int) (50 * GlobalSource.screenDensity));
									                    return drawable;
									                }
									            }, null));
							}
						}
					};
	
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							Message msg;
							// The two-argument ImgGetSave sizes its request from the screen width
							// only.
							if (ImgGetSave(urlString, filePath)) {
								msg = handler.obtainMessage(0, true);
							} else {
								msg = handler.obtainMessage(0, false);
							}
							handler.sendMessage(msg);
						}
					});
				}
	
			}

		}
		// Reached for non-face URLs and when there is no SD card; the caller gets the default face
		// at 50 dp.
		drawable.setBounds(0, 0, (int) (50 * GlobalSource.screenDensity),
                (int) (50 * GlobalSource.screenDensity));
		return drawable;
		
	}
	
	
	
	/**
	 * Builds a drawable for an Html img source synchronously and from the cache only, never from
	 * the network. Face URLs use the same folder layout as getTextImg. Other URLs are looked up in
	 * the image cache by their last path segment and fall back to a large default image.
	 */
	public static Drawable finalGetDrawable(Context c,String urlString) {
		Drawable drawable=null;
		String fileName = "";
		String fileDir = "";
		fileName=urlString.substring(urlString.lastIndexOf('/') + 1);
		if(urlString.toLowerCase().contains(Config.FACE_IMG_CONTAIN_PATH)){
			drawable = c.getResources().getDrawable(R.drawable.defaultface);
			String rexString="/\\w*/\\w*\\.GIF|/\\w*/\\w*\\.gif";
			Pattern pattern = Pattern.compile(rexString);
			Matcher matcher = pattern.matcher(urlString);
			if (matcher.find()) {
				fileDir=matcher.group();
			} 
			final String filePath = Config.CACHE_FACE_IMG_PATH + fileDir;
			if (FileUtils.isHasSDCard()) {
				File file = new File(filePath);
				if (file.exists()) {
					if (Metheds.isImage(filePath)
							&& SystemMemoryUtil.getAvailMemory(ExitApplication.getInstance().getApplicationContext()) > file.length()) {
						drawable=Drawable.createFromPath(filePath);
						// Cached faces keep their own size, scaled by screen density.
						drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth()*GlobalSource.screenDensity),
			                    (int) (drawable.getIntrinsicHeight()*GlobalSource.screenDensity));
					}	
				}
			} 
		}else{
			drawable = c.getResources().getDrawable(R.drawable.defalut_img_big);
			fileDir = Config.CACHE_IMG_PATH;
			final String filePath = fileDir + fileName;
			if (FileUtils.isHasSDCard()) {
				File file = new File(filePath);
				if (file.exists()) {
					if (Metheds.isImage(filePath)
							&& SystemMemoryUtil.getAvailMemory(ExitApplication.getInstance().getApplicationContext()) > file.length()) {
						drawable=Drawable.createFromPath(filePath);
						// Wider images are capped at eleven twelfths of the screen and keep their
						// aspect ratio. At a width of 720 the cap is 660, so an 800x600 image at
						// density 1.5 (1200 wide) becomes 660x495.
						int max_width=(int)(GlobalSource.screenWidth*0.9166666666666666);
						if(drawable.getIntrinsicWidth()*GlobalSource.screenDensity>max_width){
							int max_height=(int)((float) max_width*(float) drawable.getIntrinsicHeight()/ (float)drawable.getIntrinsicWidth());
							drawable.setBounds(0,0, max_width,max_height);
						}else{
						// Images narrower than the cap are scaled by density in both directions.
						drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth()*GlobalSource.screenDensity),
			                    (int) (drawable.getIntrinsicHeight()*GlobalSource.screenDensity));
						}
					}	
				}
			} 
		}
		return drawable;	
	}

	

	/**
	 * <p>图片链接异步获取并保存
	 * 
	 * @param urlString
	 *            V 图片网络链接
	 * @param pathString
	 *            V 图片保存地址
	 * @return V true--获取保存成功，false--获取保存失败
	 */
	public static Boolean ImgGetSave(String urlString, String pathString) {
		// putIfAbsent returns null only for the first caller, so just one thread downloads a given
		// URL at a time; the others skip to the end and return false.
		if (requestingImgUrl.putIfAbsent(urlString, urlString) == null) { //requestingImgUrl（正在请求中的图片链接）
			try {
				HttpURLConnection conn;
				// The requested width is about eleven twelfths of the screen, the same as
				// default_width; no height is passed.
				int width=(int)(GlobalSource.screenWidth*0.9166666666666666);
				String newurlString=urlString.replace(urlString, GlobalSource.requestImageUrl(width,urlString));
                //先请求缩放后的图片地址
				URL lastURL = new URL(newurlString); 
				conn = (HttpURLConnection) lastURL.openConnection();
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(20 * 1000);
				// The probe body is read as text only to detect a JSON reply; it is not saved, and
				// the file is fetched again below.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //请求成功
					InputStream inStream = conn.getInputStream();
					
					BufferedReader bufferedReader = new BufferedReader(  
			                   new InputStreamReader(inStream)); //按文本读取返回内容，检查是否为json结果
			        String line = null;     
			          
			        StringBuilder stringBuilder = new StringBuilder();     
			        line = bufferedReader.readLine();     
			        while(line != null){     
			            stringBuilder.append(line);      
			            line = bufferedReader.readLine();     
			        }  
					bufferedReader.close();
					String s=stringBuilder.toString();
					try{
						JsonObject jsonObject = JsonMethed.getJsonObject(JsonMethed
								.getJsonElement(s));
						if(jsonObject!=null){
							// A missing or non-numeric result field throws on unboxing or parsing;
							// the empty catch swallows it and the resized URL is kept.
							Integer resultCode=JsonMethed.getJsonInt(jsonObject.get("result"));
							// A result of 0 swaps the resized URL back to urlString, so the second
							// request goes to the original image.
							if(resultCode==0){					
								// 缩放图片不可用时改用原图地址
								newurlString = newurlString.replace(GlobalSource.requestImageUrl(width,urlString), urlString);
							}
						}
					}catch(Exception e){};
				}
				// The second connection uses the chosen URL with longer, 30-second timeouts.
				conn.disconnect();
				lastURL = new URL(newurlString); 
				conn = (HttpURLConnection) lastURL.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //请求成功
					InputStream inStream = conn.getInputStream(); //从获得的数据流，即图片的数据流（net-stream）
					
					// 写入SD卡
					if (FileUtils.isHasSDCard()) {
						// Creates the GlobalSource.nomedia_path directory when it is missing.
						File file = new File(GlobalSource.nomedia_path);
						//如果目录不存在，则创建
					    if(!file.exists()){
					      file.mkdirs();
					    }
						// Data goes to a ".dat" sibling first and is renamed only after a full
						// copy, so loaders checking whether filePath exists never see a partial
						// image.
						File tmpfile = new File(pathString + ".dat");
						if (!tmpfile.getParentFile().exists()) {
							tmpfile.getParentFile().mkdirs(); //如果不存在对应的目录，则创建
						}
						FileOutputStream outStream = new FileOutputStream(
								tmpfile); //新建文件输出流
						
						if (outStream.equals("")) {
							if (requestingImgUrl.containsKey(urlString)) {
								requestingImgUrl.remove(urlString);
							}
							return false;
						}
						byte[] buffer = new byte[1024];
						int len = -1;
						try {
							// Copies in 1 KB chunks. On a read or write error the streams close,
							// the partial temp file is deleted and the exception reaches the outer
							// catch, which returns false.
							while ((len = inStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
						} catch (IOException e) {
							outStream.close();
							inStream.close();
							tmpfile.delete(); // 不留下半截的临时文件
							throw e;
						}
						outStream.flush();
						outStream.close();
						inStream.close();
						// The rename publishes the image under pathString, where the loaders look
						// for it.
						tmpfile.renameTo(new File(pathString)); //文件重命名
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Every path through the try unmarks the URL, including early returns and
				// exceptions, so a failed download can be retried.
				requestingImgUrl.remove(urlString);
			}
		}
		// 移除缓存中的URL值
		if (requestingImgUrl.containsKey(urlString)) {
			requestingImgUrl.remove(urlString);
		}
		return false;
	}
	
	/**
	 * <p>图片链接异步获取并保存
	 * 
	 * @param urlString
	 *            V 图片网络链接
	 * @param pathString
	 *            V 图片保存地址
	 * @return V true--获取保存成功，false--获取保存失败
	 */
	public static Boolean ImgGetSave(String urlString, String pathString,final int width,
			final int height) {
		// Same flow as the two-argument version, but the resized URL uses the caller's width and
		// height, matching the names that loadDrawable builds.
		if (requestingImgUrl.putIfAbsent(urlString, urlString) == null) { //requestingImgUrl（正在请求中的图片链接）
			try {
				HttpURLConnection conn;
				String newurlString=urlString.replace(urlString, GlobalSource.requestImageUrl(width,height,urlString));
                //先请求缩放后的图片地址
				URL lastURL = new URL(newurlString); 
				conn = (HttpURLConnection) lastURL.openConnection();
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(20 * 1000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //请求成功
					InputStream inStream = conn.getInputStream();
					
					BufferedReader bufferedReader = new BufferedReader(  
			                   new InputStreamReader(inStream)); //按文本读取返回内容，检查是否为json结果
			        String line = null;     
			          
			        StringBuilder stringBuilder = new StringBuilder();     
			        line = bufferedReader.readLine();     
			        while(line != null){     
			            stringBuilder.append(line);      
			            line = bufferedReader.readLine();     
			        }  
					bufferedReader.close();
					String s=stringBuilder.toString();
					try{
						JsonObject jsonObject = JsonMethed.getJsonObject(JsonMethed
								.getJsonElement(s));
						if(jsonObject!=null){
							Integer resultCode=JsonMethed.getJsonInt(jsonObject.get("result"));
							if(resultCode==0){					
								newurlString = newurlString.replace(GlobalSource.requestImageUrl(width,height,urlString), urlString);
							}
						}
					}catch(Exception e){};
				}
				conn.disconnect();
				lastURL = new URL(newurlString); 
				conn = (HttpURLConnection) lastURL.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //请求成功
					InputStream inStream = conn.getInputStream(); //从获得的数据流，即图片的数据流（net-stream）
					
					// 写入SD卡
					if (FileUtils.isHasSDCard()) {
						File file = new File(GlobalSource.nomedia_path);
						//如果目录不存在，则创建
					    if(!file.exists()){
					      file.mkdirs();
					    }
						File tmpfile = new File(pathString + ".dat");
						if (!tmpfile.getParentFile().exists()) {
							tmpfile.getParentFile().mkdirs(); //如果不存在对应的目录，则创建
						}
						FileOutputStream outStream = new FileOutputStream(
								tmpfile); //新建文件输出流
						
						if (outStream.equals("")) {
							if (requestingImgUrl.containsKey(urlString)) {
								requestingImgUrl.remove(urlString);
							}
							return false;
						}
						byte[] buffer = new byte[1024];
						int len = -1;
						try {
							while ((len = inStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
						} catch (IOException e) {
							outStream.close();
							inStream.close();
							tmpfile.delete(); // 不留下半截的临时文件
							throw e;
						}
						outStream.flush();
						outStream.close();
						inStream.close();
						tmpfile.renameTo(new File(pathString)); //文件重命名
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				requestingImgUrl.remove(urlString);
			}
		}
		// 移除缓存中的URL值
		if (requestingImgUrl.containsKey(urlString)) {
			requestingImgUrl.remove(urlString);
		}
		return false;
	}
	
	/**
	 * Shows a gallery image in the ImageView, downsampled when it is wider than width. The cache
	 * name is the URL's last path segment, and missing files are fetched with the screen-sized
	 * two-argument ImgGetSave.
	 */
	public static void loadGarlleyView(final String urlString,
			final ImageView imageView, final int defaultDrawable,final int width) {
		imageView.setImageResource(defaultDrawable);
		String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);

		String fileDir = Config.CACHE_IMG_PATH;
		final String filePath = fileDir + fileName;
		imageView.setImageResource(defaultDrawable);
		if (FileUtils.isHasSDCard()) {
			File file = new File(filePath);
			if (file.exists()) {
				if (Metheds.isImage(filePath)
						&& SystemMemoryUtil.getAvailMemory(ExitApplication.getInstance().getApplicationContext()) > file.length()) {
                    
					try{
					BitmapFactory.Options options=new BitmapFactory.Options();
					// This call fills options.outWidth with the image width before the sample size
					// is chosen.
					BitmapFactory.decodeFile(filePath,options);
					int bmpwidth=options.outWidth;
					if(bmpwidth>width){
						// The target width is scaled by screen width over 480 and then divided by
						// the image width; adding 0.9999 before truncating rounds 1/scale up. With
						// a 720 screen, width 200 and a 1000-wide image, scale is 0.3, 1/0.3 is
						// about 3.33, and the sample size is 4. BitmapFactory rounds sample sizes
						// down to a power of two.
						float widthScale=(float)GlobalSource.screenWidth/480.0f*(float)width/(float)bmpwidth;
						options.inSampleSize=(int)(1/widthScale + 0.9999);
						Bitmap bm=BitmapFactory.decodeFile(filePath,options);
						if(bm!=null){
							imageView.setImageBitmap(bm);
						}else{
							imageView.setImageResource(defaultDrawable);
						}
					}else{
						Bitmap bm=BitmapFactory.decodeFile(filePath,options);
						if(bm!=null){
							imageView.setImageBitmap(bm);
						}else{
							imageView.setImageResource(defaultDrawable);
						}
					}
				}catch(Exception e){
					// A decode failure restores the placeholder and deletes the cached file, so
					// the next call downloads it again.
					imageView.setImageResource(defaultDrawable);
					file.delete();
				}
				}
			} else {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Boolean state = (Boolean) msg.obj;
						if (state) {
							// Repeats the width check on the newly saved file, without the catch
							// used for cached files.
							BitmapFactory.Options options=new BitmapFactory.Options();
							BitmapFactory.decodeFile(filePath,options);
							int bmpwidth=options.outWidth;
							if(bmpwidth>width){
								float widthScale=(float)GlobalSource.screenWidth/480.0f*(float)width/(float)bmpwidth;
								options.inSampleSize=(int)(1/widthScale + 0.9999);
								Bitmap bm=BitmapFactory.decodeFile(filePath,options);
								if(bm!=null){
									imageView.setImageBitmap(bm);
								}else{
									imageView.setImageResource(defaultDrawable);
								}
							}else{
								Bitmap bm=BitmapFactory.decodeFile(filePath,options);
								if(bm!=null){
									imageView.setImageBitmap(bm);
								}else{
									imageView.setImageResource(defaultDrawable);
								}
							}
						}
					}
				};

				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						Message msg;
						// Downloads to filePath, which uses the last-segment name rather than the
						// flattened name that loadDrawable uses.
						if (ImgGetSave(urlString, filePath)) {
							msg = handler.obtainMessage(0, true);
						} else {
							msg = handler.obtainMessage(0, false);
						}
						handler.sendMessage(msg);
					}
				});
			}

		}
	}
}
