/*
 * Central static store of forum settings and URL builders for the client's network requests.
 * Static fields hold the screen size, page size, forum ids, the forum-type list and local image
 * paths, all shared across the app and set by other code. The static builder methods join
 * urlString or push_urlString with a script name and their arguments into a request URL, and
 * several also append the current perpage. Derived fields such as urlString and the fixed request
 * URLs are computed once, when the class is initialized.
 */
package com.belrimex.seventeenload.net;

import android.os.Environment;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.Type;

import java.util.ArrayList;

/**
 * Holds only static state and static builders; an instance exists only to reach the perpage
 * setters and getter below.
 */
public class GlobalSource {


    /**头像大小50*50*/
    public static final int faceHeight =50;
    /*板块信息集合*/
    public static ArrayList<Type> postTypeList = new ArrayList<Type>();
    /*本地图片路径集合*/
    public static ArrayList<String> localImgUrl = new ArrayList<String>();
    /*说道字段：发自手机*/
    public static String sendFromString = "";

    /**
     * These two constants fill the ordertype parameter, which picks the reply order in the
     * post-detail URLs.
     */
    public static final class Ordertype {
        public static final String asc = "asc";
        public static final String desc = "desc";
    }

    /**
     * Although this is an instance method, it writes the static field, so calling it on any
     * instance changes perpage for every caller and every builder that appends it.
     */
    public void setPerPage(int perpage) {
        GlobalSource.perpage = perpage;
    }

    public int getPerPage() {
        return perpage;
    }

    /*每次加载的页面数量*/
    public static int perpage = 20;

    /**
     * Does the same as setPerPage; both write the one shared static perpage.
     */
    public void setPerPag(int _perpage) {
        perpage = _perpage;
    }

    /*缓存页面放大*/
    public static int cachePageSize = 6;
    /*屏幕大小*/
    public static int sreenHeight = 0;
    /**
     * Starts at 0 and is meant to be filled in with sreenHeight and screenDensity from the real
     * display.
     */
    public static int screenWidth = 0;
    /*dpi*/
    public static float screenDensity = 1.0f;
    /*标准图片大小（启动页写入屏幕尺寸后重新计算）*/
    public static int default_width = (int) (0.9166666666666666 * screenWidth);

    /**
     * Evaluated once, like default_width, from sreenHeight at initialization; a height of 1280
     * would give (int)(0.875 × 1280) = 1120.
     */
    public static int default_height = (int) (0.875 * sreenHeight);

    /**
     * 全局配置参数
     */

    public static String headlines_img_big_fid = "%CD%B7%CC%F5%B4%F3%CD%BC";
    public static String headlines_img_small_fid = "%CD%B7%CC%F5%D0%A1%CD%BC";

    /**
     * Forum ids sent as fid request values; huodong_fid and auctions_fid hold the same id.
     */
    public static String focus_fid = "425";

    public static String talk_fid = "87";

    public static String paike_fid = "291";

    public static String female_fid = "301";

    public static String tourism_fid = "40";

    public static String food_fid = "42";

    public static String marriage_fid = "214";

    public static String parentchild_fid = "315";

    public static String housedecorate_fid = "229";

    public static String entertainment_fid = "21";

    public static String huodong_fid = "151";

    public static String auctions_fid = "151";

    public static String secondhand_fid = "85";

    public static String share_fid = "364";

    public static String newproduct_fid = "265";

    public static String rent_fid = "204";

    public static String car_fid = "299";

    public static String url = "http://www.forum.example/";
    /**
     * Built from url once at initialization, so assigning url later changes neither urlString nor
     * any of the URLs derived from it.
     */
    public static String urlString = url + "phoneapi/";
    public static String push_urlString = "http://push.vendor.example/";

    /*检查是否有新版本可用*/
    public static String checkupdate = "http://go.vendor.example/app/android_update.xml";

    /**
     * Fixed at class initialization from urlString, like the other prebuilt request URLs below.
     */
    public static String requestContentsUrl = urlString + "gs_android_forums.php";

    public static String loginUrl = urlString + "gs_android_user.php";

    public static String sendPostUrl = urlString + "gs_android_post.php";

    /**
     * The fid list is a literal written into the string, so changing talk_fid, food_fid or the
     * other fields does not change this URL.
     */
    public static String hotcolumnUrl = urlString + "gs_android_hotforums.php?fids=87,281,291,229,214,315,42,40,265,85";
    public static String sendfeedbackUrlOfSeventeenload = url + "mfeedback/index.php/feedback/insert";
    public static String sendfeedbackUrl = push_urlString + "push_information/htdocs/index.php?c=index&a=dofeeback";

    /**
     * 保存的共享数据的名称
     */
    public static String sharaDataName = "com.belrimex.seventeenload.loginAccount";

    /**
     * 帖子详情界面显示最大图片个数
     */
    public static int showImgCount = 1;

    /**
     * 帖子列表界面显示图片数量
     */
    public static int pic_total = 3;

    /**
     * 投诉建议板块ID
     */
    public static String advice = "19";

    /**
     * bug反馈板块ID
     */
    public static String bug = "18";

    /**
     * 隐藏图片文件
     */
    public static String nomedia_path = Environment.getExternalStorageDirectory().getPath() + "/seventeenload/cache/.nomedia";

    /**
     * 搜索列表
     *
     * @param keyword
     * @param page
     * @return
     */
    public static String searchPostsUrl(String verify, String keyword, String page) {
        // Arguments are joined as given, with no encoding, so any escaping of keyword must happen
        // before the call.
        String url = urlString + "gs_android_search.php?verify=" + verify + "&step=2&type=thread&threadrange=3&keyword="
                + keyword + "&page=" + page;
        return url;
    }

    /**
     * 搜索列表
     *
     * @param keyword
     * @param page
     * @return
     */
    public static String searchPostsOfForumsUrl(String verify, String keyword, String fid, String page) {
        // Matches searchPostsUrl but adds fid and fixed sch_area and sch_time values, which limits
        // the search to a single forum.
        String url = urlString + "gs_android_search.php?verify=" + verify + "&step=2&type=thread&threadrange=3&fid=" + fid
                + "&sch_area=1&sch_time=all&keyword=" + keyword + "&page=" + page;
        return url;
    }

    /**
     * 请求推广帖列表地址
     *
     * @param page 页码
     */
    public static String requestPromotionPostUrl(String page) {

        // The id value is a fixed percent-encoded literal, so only page varies between calls.
        String url = urlString + "gs_android_sales.php?id=bbs_" + "%C9%CC%BC%D2%BB%EE%B6%AF%B4%D9%CF%FA"
                + "&page=" + page;
        return url;
    }

    /**
     * 请求推介帖列表地址
     *
     * @param fid  推荐帖id
     * @param page 页码
     */
    public static String requestRecommendPostListUrl(String fid, String page) {
        // perpage is read at call time, so it follows the last setter call. With fid "87", page
        // "2" and perpage 20, the result is urlString +
        // "gs_android_highlightsubject.php?fid=87&page=2&perpage=20".
        String url = urlString + "gs_android_highlightsubject.php?fid=" + fid + "&page=" + page + "&perpage=" + perpage;
        return url;
    }

    /**
     * 请求焦点帖列表地址
     *
     * @param page 页码
     */
    public static String requestFocusPostListUrl(String page) {

        // The id is a fixed literal, and unlike most list builders this one appends no perpage.
        String url = urlString + "gs_android_jiaodian.php?id=%CA%D7%D2%B3@%D1%CC%CC%A8%B2%E8%B9%DD1&page=" + page;
        return url;
    }

    /**
     * 请求热帖列表地址
     *
     * @param page 页码
     */
    public static String requestHotPostUrl(String page) {

        String url = urlString + "gs_android_hotthreads.php?&page=" + page;
        return url;
    }

    /**
     * 请求精华帖列表地址
     *
     * @param fid  精华帖id
     * @param page 页码
     */
    public static String requestDigestPostUrl(String fid, String page) {
        String url = urlString + "gs_android_digest.php?fid=" + fid + "&page=" + page + "&perpage=" + perpage;
        return url;
    }

    /**
     * 帖子详情初次连接的地址
     *
     * @param tid
     * @param page
     * @return
     */
    public static String requestPostUrl(String tid, String page) {

        // This overload sends no uid and no ordertype, only tid, page and the current perpage.
        String url = urlString + "gs_android_topicinfo.php?tid=" + tid + "&page=" + page + "&perpage=" + perpage;
        return url;
    }

    /**
     * 帖子详情地址
     *
     * @param page
     * @return
     */
    public static String requestPostUrl(String tid, String page, String uid) {
        // Adds uid and ascending order, so replies come oldest first.
        String url = urlString + "gs_android_topicinfo.php?tid=" + tid + "&uid=" + uid + "&page=" + page + "&ordertype=" + Ordertype.asc + "&perpage=" + perpage;
        return url;
    }

    /**
     * 最后一页加载地址
     *
     * @param page 页码
     * @return
     */
    public static String requestLastPostUrl(String tid, String page) {
        // Uses descending order, so page "1" here asks for the newest replies, which lets the last
        // page load without knowing the page count.
        String url = urlString + "gs_android_topicinfo.php?tid=" + tid + "&page=" + page + "&ordertype=" + Ordertype.desc + "&perpage=" + perpage;
        return url;
    }

    /**
     * 根据板块获取对应帖子列表
     *
     * @param page 页数
     */
    public static String requestAllPostListUrl(String fid, String page) {
        // Same shape as the digest and top-thread builders; only the script name differs.
        String url = urlString + "gs_android_threads.php?fid=" + fid + "&page=" + page + "&perpage=" + perpage;
        return url;
    }

    /**
     * 请求置顶帖列表地址
     *
     * @param page     页码
     * @return
     */
    public static String requestTopPostListUrl(String fid, String page) {
        String url = urlString + "gs_android_topthreads.php?fid=" + fid + "&page=" + page + "&perpage=" + perpage;
        return url;
    }

    /**
     * 活动地址
     *
     * @param page
     * @return
     */
    public static String requestActivitiesUrl(String page) {
        // Takes no fid; only page and perpage vary.
        return urlString + "gs_android_actives.php?&page=" + page + "&perpage=" + perpage;
    }

    /**
     * 竞拍地址
     *
     * @param page
     * @return
     */
    public static String requestAuctionsUrl(String page) {
        return urlString + "gs_android_jingpai.php?&page=" + page + "&perpage=" + perpage;
    }

    /**
     * 获取头条图片
     *
     * @param page
     * @return
     */
    public static String requestHandlinesPicUrl(String page) {
        // The id is written inline with the same literal as headlines_img_big_fid, so changing
        // that field does not affect this URL.
        return urlString + "gs_android_bigtt.php?id=%CD%B7%CC%F5%B4%F3%CD%BC&page=" + page;
    }

    /**
     * 获取头条列表地址
     *
     * @param page
     * @return
     */
    public static String requestHandlinesListUrl(String page) {
        // The id is written inline with the same literal as headlines_img_small_fid, so changing
        // that field does not affect this URL.
        return urlString + "gs_android_smalltt.php?id=%CD%B7%CC%F5%D0%A1%CD%BC&page=" + page;
    }

    /**
     * 请求个人收藏板块列表地址
     *
     * @param uid 会员id
     * @return
     */
    public static String requestBookmarkCollectionListUrl(int uid) {
        // uid is an int here, while the post builders above take their ids as strings.
        return urlString + "gs_android_apps.php?q=collection&a=list&winduid=" + uid;
    }

    /**
     * 收藏帖子地址
     *
     * @param tid 帖子id
     * @param uid 用户id
     * @return
     */
    public static String requestCollectionPostUrl(int uid, String tid) {
        // Marks thread tid as a favourite for member uid; ajax=1 and type are fixed.
        return urlString + "gs_android_apps.php?q=collection&a=favor&type=postfavor&ajax=1" + "&winduid=" + uid + "&id=" + tid;
    }

    /**
     * Width-only overload; the two-argument form leaves out height. The image path is appended as
     * given.
     */
    public static String requestImageUrl(int width, String url) {
        return GlobalSource.urlString + "gs_android_image.php?width=" + width + "&path=" + url;
    }

    /**
     * 获取即时头像高宽
     *
     * @param width  图片最宽
     * @param height 图片最高
     * @param url    原图片地址
     */
    public static String requestImageUrl(int width, int height, String url) {
        // Asks the image script to scale the picture at url within width by height.
        return GlobalSource.urlString + "gs_android_image.php?width=" + width + "&height=" + height + "&path=" + url;
    }

    /**
     * 登陆之后的用户信息推送
     *
     * @param forumname
     * @return
     */
    public static String sendLoginUserInfo(String forumname) {
        // Reads the Config device and user fields at call time, so they must be set before this is
        // called.
        return GlobalSource.push_urlString + "push_information/htdocs/index.php?c=index&a=phoneLogin&forumname=" + forumname
                + "&mobilemodel=" + Config.mobilemodel + "&mobileversion=" + Config.mobileversion + "&mobilenumber=" + Config.mobilenumber + "&uid=" + Config.uid + "&company_id=" + Config.company_id;
    }

    /**
     * 退出登陆之后的用户信息
     *
     * @param id 自增长ID
     * @return
     */
    public static String sendLogoutUserInfo(String id) {
        // Uses the same phoneLogin action as sendLoginUserInfo but sends only the id.
        return GlobalSource.push_urlString + "push_information/htdocs/index.php?c=index&a=phoneLogin&id=" + id;
    }

    /**
     * 获取自定义表情列表地址
     *
     * @return
     */
    public static String getFaceTable() {
        // Takes no arguments, so it always returns the same face-list URL.
        return GlobalSource.urlString + "gs_iphone_face.php";
    }

    /*注册设备*/
    public static String registerPhone(String deviceid) {
        // Registers deviceid under Config.company_id, which is read at call time.
        return GlobalSource.push_urlString + "push_information/htdocs/index.php?c=index&a=registerphone&deviceid=" + deviceid + "&companyid=" + Config.company_id;
    }

    /*获取推送消息*/
    public static String getMessage(String deviceid) {
        // Same route as registerPhone with the getmessage action, for the same deviceid and
        // company.
        return GlobalSource.push_urlString + "push_information/htdocs/index.php?c=index&a=getmessage&deviceid=" + deviceid + "&companyid=" + Config.company_id;
    }

}
