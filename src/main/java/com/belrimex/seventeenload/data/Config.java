/*
 * Holds app-wide state and constants as static fields. These cover the signed-in user's details,
 * version and update data, display and push settings, post objects shared between screens, and
 * storage paths. Most fields are non-final and unsynchronized, so any class can change them at any
 * time. Derived names and paths are computed once, when the class initializes, from
 * Save_RootFile's value at that moment.
 */
package com.belrimex.seventeenload.data;

import android.os.Environment;

import com.belrimex.seventeenload.main.R;

import java.io.File;
import java.util.ArrayList;

public class Config {
	public final static String PUSH_TITLE = "17路论坛通知";
	public final static int result_Column = 0;
	public static String userName = "";// 用户名
	public static int uid = 0;
	public static String userHash = "";
	public static String mailAdr = "";// 注册邮箱
	public static String icq = "";// qq号
	public static int lastVerCode;
	public static String lastVerName;
	public static String apkUrl;
	public static String apiHost;
	public static boolean online;
	public static int verCode;
	public static String verName;
	public static String localversionCode = "1.2.0.0";
	public static int result_picture = 1;
	public static int result_camera = 2;
	public static boolean isEdit = false;
	/**
	 * Matches "<img", then an optional group made of one character followed by characters other
	 * than '<', then an empty group, then "/>". For example, "<img src=\"a.png\" />" matches with
	 * group 1 holding " src=\"a.png\" ".
	 */
	public static String match_pic = "<img(.[^<]*)?()/>";
	public static String pictureUri = "";
	public static String posts_show_mode = "查看所有内容";
	public static String Save_RootFile = "seventeenload";
	/**
	 * Builds "com.belrimex.seventeenload.settings". Save_RootFile must stay declared above these
	 * fields, or its value would still be null here and the names would contain "null".
	 */
	public static String Settings_NAME = "com.belrimex." + Save_RootFile
			+ ".settings";
	public static String AccountManager_NAME = "com.belrimex."
			+ Save_RootFile + ".accountmanager";
	public static String UPDATE_NAME = "com.belrimex." + Save_RootFile
			+ ".update";
	public static String ColumnCollention_NAME = "com.belrimex."
			+ Save_RootFile + ".columncollention";
	public static String LastViews_NAME = "com.belrimex." + Save_RootFile
			+ ".lastviews";
	public static String PushInfoServiceName = "com.belrimex."
			+ Save_RootFile + ".pushinfo.Push_Service";
	public static String tab_forums_show = "forums";
	/**
	 * Paired by index with menu_name_array, four entries each, so both arrays must change
	 * together.
	 */
	public static int[] menu_image_array = { R.drawable.refresh, R.drawable.set,
		R.drawable.icon, R.drawable.exit };
    public static String[] menu_name_array = { "刷新", "设置", "关于", "退出" };

	/**
	 * Boxed Boolean, unlike the other flags.
	 */
	public static Boolean autologin = false;

	public static int fullscreen=0;
	public static boolean isEnterChildColum = false;
	
	public static boolean existForums = false;//用来表示是否板块列表存在
	public static boolean existHotColumn = false;//用来表示是否热门栏目列表存在 
	public static int select_tab=0;
	public static String linetype = "";
	public static boolean noWIFI_image_show_mode = false;
	public static boolean image_show = false;
	public static PostInfo postInfo = null;
	public static PostInfo postLandLordInfo = null;
	public static PostInfo lastPostInfo = null;
	public static ReplyLandlord louzhu = null;
	public static ArrayList<ImageFileNameAndImageFileList> imgList = null;
	public static String mobilemodel = "";
	public static String mobileversion = "";
	public static String mobilenumber = "";
	public static int id = -1;
	public static String forumname = "";
	
	public static boolean isDataAnalysis = true;//是否传输数据统计信息,true表示是
	
	public static boolean pushInfo_mode = true;
	
	public static String company_id = "5";
    
    /**
     * The external storage directory is read when the class loads. Each path ends with a
     * separator, so a file name can be appended directly, e.g.
     * <external>/seventeenload/cache/filecache/name.
     */
    public static String CACHE_FILE_PATH = Environment
	.getExternalStorageDirectory()
	+ File.separator + Save_RootFile + File.separator +"cache/filecache/";
    
    //存储图片
    public static String CACHE_IMG_PATH = Environment
	.getExternalStorageDirectory()
	+ File.separator + Save_RootFile + File.separator +"cache/imgcache/"; 
    
    // 下载的图片存放路径
    public static String CACHE_SAVE_IMG_PATH = Environment
	.getExternalStorageDirectory()
	+ File.separator + Save_RootFile + File.separator +"Imgs/"; 
    
    //帖子表情图片存放路径
    public static String CACHE_FACE_IMG_PATH = Environment
	.getExternalStorageDirectory()
	+ File.separator + Save_RootFile + File.separator +"cache/face/";  
    
    //相机拍摄的大图片存放地址 
    public static String CACHE_CAMERA_SAVE_BIGIMG_PATH = Environment
	.getExternalStorageDirectory()
	+ File.separator + Save_RootFile + File.separator +"cache/pic/"; 
    
    //上传图片的小图片存放地址 
    public static String CACHE_CAMERA_SAVE_SMALLIMG_PATH = Environment
	.getExternalStorageDirectory()
	+ File.separator + Save_RootFile + File.separator +"cache/uploadimg/"; 
    
    //表情图片出处
    public static String FACE_IMG_CONTAIN_PATH = "images/post/smile/";
    
    public static int DEFAULT_FACE_WIDTH = 50;
    
}
