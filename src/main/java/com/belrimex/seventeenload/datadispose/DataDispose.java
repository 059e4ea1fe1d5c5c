/*
 * Fetches forum data from web endpoints, turns the JSON replies into the app's data objects, and
 * sends logins, new threads, replies and feedback back to the server. Read paths go through
 * getJsonObject or getJsonArray, which issue a GET, save the body under Config.CACHE_FILE_PATH
 * with a file name built from the URL, and parse that text with JsonMethed. The list builders then
 * copy named fields into holders such as PostsListInfo, PostInfo, HotPostInfo and ActivitiesInfo.
 * The posting methods other than isLogin reuse the cookie store that isLogin saves in ShareCookie,
 * along with Config.userName and Config.userHash, so a successful isLogin must come before
 * sendPost or replyPost. State is shared through static fields in Config, GlobalSource and
 * ShareCookie, and every method here is static.
 */
package com.belrimex.seventeenload.datadispose;

import android.content.Context;

import com.belrimex.seventeenload.data.Activities;
import com.belrimex.seventeenload.data.ActivitiesInfo;
import com.belrimex.seventeenload.data.ColumnInfo;
import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.HandlinesBasicInfo;
import com.belrimex.seventeenload.data.HandlinesInfo;
import com.belrimex.seventeenload.data.HotColumn;
import com.belrimex.seventeenload.data.HotPost;
import com.belrimex.seventeenload.data.HotPostInfo;
import com.belrimex.seventeenload.data.PostInfo;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.data.ReplyLandlord;
import com.belrimex.seventeenload.data.ShareCookie;
import com.belrimex.seventeenload.data.SubColumnInfo;
import com.belrimex.seventeenload.data.Type;
import com.belrimex.seventeenload.data.UrlCache;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.net.NetConnection;
import com.belrimex.seventeenload.util.FileUtil.FileUtils;
import com.belrimex.seventeenload.util.Metheds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static, so callers use the class without an instance and every call reads and
 * writes the same Config and GlobalSource state.
 */
public class DataDispose {
	/**
	 * Shared executor for background work: four core threads, at most 30 in total, extra idle
	 * threads ending after 6 seconds, and pending tasks held in a LinkedBlockingQueue.
	 */
	public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 30, 6,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	static UrlCache[] urlCache = new UrlCache[GlobalSource.cachePageSize];
	static int index = 0;

	/**
	 * 将从网络中读来的InputSream 转为String
	 */
	public static String convertStreamToString(InputStream is) {
		// No charset is given to InputStreamReader, so the platform default charset decodes the
		// bytes; text in another encoding has to be decoded by the caller instead.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops each line terminator and a "\n" is put back, so "a\r\nb" comes
				// out as "a\nb\n". Any output that has at least one line therefore ends with a
				// newline.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// If reading fails partway through, the text read so far is still returned rather than
			// an empty string.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed on every path, so the caller must not read from it again
				// after this returns.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	// 读取URL指向的xml文档
	public static InputStream readXMLDataFromInternet(String urlFromNet) throws IOException {
		// Returns an open stream only when the network is up and the server answers HTTP 200; in
		// every other case it returns null.
		InputStream is = null;
		String XMLPath = "";

		XMLPath = Config.CACHE_FILE_PATH + urlFromNet.replaceAll("[/|&|?|:|%]+", "_") + ".dat";

		// Without network, is stays null and is returned at once; no cached copy is read in its
		// place.
		if (NetConnection.isNetworkAvailable()) {
			URL url = new URL(urlFromNet);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Connect and read timeouts are 60 000 ms each; a stalled server surfaces as an
			// IOException thrown from this method.
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);

			// Any status other than 200 leaves is null, and the connection is dropped below. The
			// caller owns the returned stream and must close it, for example by passing it to
			// convertStreamToString.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			}

			if (is == null) {
				conn.disconnect();
				return null;
			}
		}
		return is;
	}

	/**
	 * 解析版本更新xml，返回更新说明
	 * 
	 * @param encoding
	 *            xml编码格式
	 */

	public static String readXML(InputStream is, String encoding) throws Exception {
		// Stays empty when the document has no updateInfo element, so "" tells the caller there
		// are no update notes.
		String result = "";
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, encoding);
		int evnetType = parser.getEventType();
		while (evnetType != XmlPullParser.END_DOCUMENT) {
			// getName is null for non-tag events such as TEXT, which is why every comparison below
			// puts the string literal first.
			String tag = parser.getName();
			switch (evnetType) {
			case XmlPullParser.START_TAG:
				// Each recognised element writes straight into a static Config field. One parse
				// therefore updates lastVerName, apiHost, apkUrl and lastVerCode for every later
				// reader of those fields, not only the returned text.
				if ("verName".equals(tag)) {
					Config.lastVerName = parser.nextText();
				}
				if ("apihost".equals(tag)) {
					Config.apiHost = parser.nextText();
				}
				if ("apkUrl".equals(tag)) {
					Config.apkUrl = parser.nextText();
				}
				if ("verCode".equals(tag)) {
					// A verCode that is not a plain integer makes Integer.parseInt throw
					// NumberFormatException, which ends parsing and leaves the method. Fields set
					// before that point keep their new values.
					Config.lastVerCode = Integer.parseInt(parser.nextText());
				}
				if ("updateInfo".equals(tag)) {
					// nextText returns the element's text and leaves the parser on its end tag, so
					// the parser.next() below moves on without skipping a sibling element.
					result = parser.nextText();
				}
				break;
			}
			evnetType = parser.next();
		}
		return result;
	}

	// 获取JsonArray数据
	public static JsonArray getJsonArray(String urlFromNet) {
		// Returns the parsed array, or null when there is no network, the request fails or does
		// not return 200, or the body cannot be parsed.
		JsonArray ja = null;
		File file = null;
		String result_con = null;
		String cachePath = "";

		cachePath = Config.CACHE_FILE_PATH;
		file = new File(cachePath);

		// The cache folder is created before any request, so the cache file below can be created
		// even on the first run.
		if (!file.exists()) {
			file.mkdirs();
		}
		cachePath = Config.CACHE_FILE_PATH + urlFromNet.replaceAll("[/|&|?|:|%]+", "_") + ".dat";
		file = new File(cachePath);

		if (NetConnection.isNetworkAvailable()) {
			HttpGet httpGetRequest = new HttpGet(urlFromNet);
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and socket timeouts are 60 seconds here, twice the 30 seconds used by
			// getJsonObject.
			int timeoutConnection = 60 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 60 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpGetRequest.setParams(httpParameters);

			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// A new DefaultHttpClient is built for every call, so this GET carries none of the
				// cookies kept in ShareCookie.
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGetRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// The whole body is held in memory as one string. getBytes then writes it with
					// the platform default charset, so the stored bytes can use a different
					// encoding from the one the server sent.
					result_con = EntityUtils.toString(httpResponse.getEntity());
					FileOutputStream fos = new FileOutputStream(cachePath);
					try {
						fos.write(result_con.getBytes());
						fos.flush();
					} finally {
						fos.close();
					}
				}
			} catch (com.google.gson.JsonParseException e) {

				result_con = null;
			} catch (Exception e) {

				// Any failure, including a timeout, sets result_con to null, and the null check
				// below turns that into a null return.
				result_con = null;
			}

		}

		try {
			// After a successful download with an SD card present, the text is read back from the
			// file just written, and that copy is what gets parsed. Without an SD card the
			// in-memory string is parsed directly.
			if (result_con != null && FileUtils.isHasSDCard()) {
				result_con = Metheds.readFile(cachePath);
			}

			if (result_con == null) {

				return null;
			}

			JsonElement je = JsonMethed.getJsonElement(result_con);
			ja = JsonMethed.getJsonArray(je);
		} catch (com.google.gson.JsonParseException e) {
			e.printStackTrace();
			// A body that fails to parse is deleted from the cache so it is not found again. ja
			// was never assigned, so the method returns null.
			if (result_con != null && FileUtils.isHasSDCard() && file.exists()) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ja;
	}

	public static JsonArray getFaceTable(Context c) {
		String resultString = "";
		try {
			InputStream is = c.getAssets().open("facetab.php");
			// The bundled asset is decoded as GB2312 before JSON parsing, independent of the
			// platform charset.
			InputStreamReader read = new InputStreamReader(is, "GB2312");
			BufferedReader input = new BufferedReader(read);

			String string;
			while ((string = input.readLine()) != null) {
				resultString += string;
			}
			input.close();

			JsonElement je = JsonMethed.getJsonElement(resultString);
			JsonArray array = JsonMethed.getJsonArray(je);
			// Only the first element of the top-level array is used, and its "child" array is the
			// result. A missing level, a non-object element or a failed read falls into the empty
			// catches and gives null.
			JsonObject object = JsonMethed.getJsonObject(array.get(0));
			JsonArray ja = JsonMethed.getJsonArray(object.get("child"));
			return ja;
		} catch (com.google.gson.JsonParseException e) {

		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 获取JsonObject数据
	 */
	public static JsonObject getJsonObject(String urlFromNet) {
		// Returns the parsed object, or null on no network, a failed or non-200 request, an empty
		// body, or a parse failure.
		JsonObject jo = null;
		File file = null;
		String result_con = null;
		String cachePath = "";

		cachePath = Config.CACHE_FILE_PATH;
		cachePath = Config.CACHE_FILE_PATH + urlFromNet.replaceAll("[/|&|?|:|%]+", "_") + ".dat";

		if (NetConnection.isNetworkAvailable()) {
			HttpGet httpGetRequest = new HttpGet(urlFromNet);
			HttpParams httpParameters = new BasicHttpParams();
			// Timeouts are 30 seconds, half of those used by getJsonArray and sendLogoutUserInfo.
			int timeoutConnection = 30 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpGetRequest.setParams(httpParameters);

			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGetRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result_con = EntityUtils.toString(httpResponse.getEntity());
					// The body is written to the cache only when FileUtils reports an SD card;
					// file stays null otherwise.
					if (FileUtils.isHasSDCard()) {
						file = new File(cachePath);
						FileUtils.writeTextFile(file, result_con);
					}
				}
			} catch (Exception e) {
				result_con = null;
				e.printStackTrace();
			}
		}

		try {
			// With an SD card, the freshly written cache file is read back and parsed in place of
			// the in-memory text; without one, the downloaded string is used as is.
			if (result_con != null && FileUtils.isHasSDCard()) {
				result_con = Metheds.readFile(cachePath);
			}

			// An empty body counts as missing data and yields null rather than an empty object.
			if (result_con == null || result_con.equals("")) {
				return null;
			}

			JsonElement je = JsonMethed.getJsonElement(result_con);
			jo = JsonMethed.getJsonObject(je);
		} catch (com.google.gson.JsonParseException e) {
			e.printStackTrace();
			// A reply that does not parse is deleted from the cache so it is not reused; jo is
			// still null and is returned.
			if (result_con != null && FileUtils.isHasSDCard() && file.exists()) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * 获取所有版块列表
	 */
	public static ArrayList<ColumnInfo> getColumnInfosList() {
		// Expected shape is {"forums":[{"name":..., "list":[{"fid":..., "name":...}, ...]}, ...]}.
		// Each forum becomes one ColumnInfo holding one SubColumnInfo per entry of its "list",
		// kept in server order.
		ArrayList<ColumnInfo> columnInfos = null;

		JsonObject jsonObject = getJsonObject(GlobalSource.requestContentsUrl);
		if (jsonObject == null)
			return null;

		JsonArray jsonArray_forums = JsonMethed.getJsonArray(jsonObject
				.get("forums"));
		if (jsonArray_forums == null)
			return null;

		columnInfos = new ArrayList<ColumnInfo>(1);
		for (int i = 0; i < JsonMethed.getJsonArray(jsonObject.get("forums")).size(); i++) {
			ColumnInfo columnInfo = new ColumnInfo();

			JsonObject jsonObject_forumItem = JsonMethed.getJsonObject(JsonMethed.getJsonArray(jsonObject.get("forums")).get(i));
			String name = JsonMethed.getJsonString(jsonObject_forumItem.get("name"));
			columnInfo.setName(name);

			JsonArray jsonArray_subforumItem = JsonMethed.getJsonArray(jsonObject_forumItem.get("list"));
			// A forum without a "list" array ends the whole parse. The forums already added are
			// returned, and this forum and every forum after it are left out.
			if (jsonArray_subforumItem == null)
				return columnInfos;

			for (int j = 0; j < jsonArray_subforumItem.size(); j++) {
				SubColumnInfo subColumInfo = new SubColumnInfo();
				JsonObject jsonObject_subforumItem = JsonMethed.getJsonObject(jsonArray_subforumItem.get(j));

				// fid and name are read in separate try blocks, so a bad fid still lets the name
				// through. A field that fails leaves the SubColumnInfo default for that field.
				try {
					String fid = JsonMethed.getJsonString(jsonObject_subforumItem.get("fid"));
					subColumInfo.setFid(fid);
				} catch (com.google.gson.JsonParseException e) {
				} catch (Exception e) {
				}

				try {
					// Reuses the outer name variable. The forum's own name was already stored on
					// columnInfo, so overwriting the variable here does not change it.
					name = JsonMethed.getJsonString(jsonObject_subforumItem.get("name"));
					subColumInfo.setName(name);
				} catch (com.google.gson.JsonParseException e) {
				} catch (Exception e) {
				}
				columnInfo.getSubColumInfos().add(subColumInfo);
			}
			columnInfos.add(columnInfo);
		}
		return columnInfos;
	}

	/**
	 * 获取所有帖子列表
	 * 
	 * @param fid
	 *            版块ID
	 * @param page
	 *            页面
	 */
	public static PostsListInfo getAllPostListInfo(String fid, String page) {
		// Here "page" is read as [perPage, curPage, topic]; other endpoints in this class order
		// that array differently. If one read fails, the setters are skipped, but the locals keep
		// what was read before the failure and are still copied onto every PostInfo below.
		int perPage = 0;
		int curPage = 0;
		int topic = 0;

		PostsListInfo postsListInfo = new PostsListInfo();

		JsonObject jsonObject = getJsonObject(GlobalSource
				.requestAllPostListUrl(fid, page));
		// null means the request or parse failed. A PostsListInfo with no posts means the reply
		// parsed but listed nothing.
		if (jsonObject == null)
			return null;

		try {
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			topic = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));

			postsListInfo.setCurPage(curPage);
			postsListInfo.setPerPage(perPage);
			postsListInfo.setTopic(topic);

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		// GlobalSource.postTypeList is shared state that is cleared and refilled on each call, so
		// it describes the forum of the most recent call that got this far.
		GlobalSource.postTypeList.clear();
		// Each "topictype" entry becomes a Type whose name, id and fid are read in separate try
		// blocks.
		JsonArray jsonArray_topictype = JsonMethed.getJsonArray(JsonMethed.getJsonObject(jsonObject.get("foruminfo")).get("topictype"));
		if (jsonArray_topictype != null) {
			for (int i = 0; i < jsonArray_topictype.size(); i++) {
				Type postType = new Type();
				JsonObject jsonObject_type = JsonMethed.getJsonObject(jsonArray_topictype.get(i));
				try {
					String name = JsonMethed.getJsonString(jsonObject_type.get("name"));
					postType.setName(name);
				} catch (com.google.gson.JsonParseException e) {
				} catch (Exception e) {
				}
				try {
					int id = JsonMethed.getJsonInt(jsonObject_type.get("id"));
					postType.setId(id);
				} catch (com.google.gson.JsonParseException e) {
				} catch (Exception e) {
				}
				
				try {
					int get_fid = JsonMethed.getJsonInt(jsonObject_type.get("fid"));
					postType.setFid(get_fid);
				} catch (com.google.gson.JsonParseException e) {
				} catch (Exception e) {
				}
				GlobalSource.postTypeList.add(postType);
			}
		} else {
			// A forum without topic types still gets one placeholder Type with id 0, an empty name
			// and the forum's fid, so postTypeList holds at least one entry after this block.
			Type postType = new Type();
			
			try {
				int get_fid = JsonMethed.getJsonInt(JsonMethed.getJsonObject(jsonObject.get("foruminfo")).get("fid"));
				postType.setFid(get_fid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			
			postType.setId(0);
			postType.setName("");
			GlobalSource.postTypeList.add(postType);
		}

		// get commom list
		JsonArray jsonArray_common = JsonMethed.getJsonArray(JsonMethed.getJsonObject(jsonObject.get("threads")).get("common"));
		if (jsonArray_common == null)
			return postsListInfo;
		for (int i = 0; i < jsonArray_common.size(); i++) {
			PostInfo postInfo = new PostInfo();

			JsonObject jsonObject_common = JsonMethed.getJsonObject(jsonArray_common.get(i));
			// Each field sits in its own try block. A missing or malformed field leaves that
			// property at its default, and the post is still added.
			try {
				String tid = JsonMethed.getJsonString(jsonObject_common.get("tid"));
				postInfo.getPostBasic().setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String fid1 = JsonMethed.getJsonString(jsonObject_common.get("fid"));
				postInfo.getPostBasic().setFid(fid1);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_common.get("subject"));
				// Each "<" gets a space after it, so "a<b>c" becomes "a< b>c" and the title text
				// no longer starts an HTML tag.
				title = title.replaceAll("<", "< ");
				postInfo.getPostBasic().setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String author = JsonMethed.getJsonString(jsonObject_common.get("author"));
				postInfo.getPostBasic().setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String type = JsonMethed.getJsonString(jsonObject_common.get("type"));
				postInfo.getPostBasic().setType(type);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String date = JsonMethed.getJsonString(jsonObject_common.get("postdate"));
				postInfo.getPostBasic().setDate(date);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String topic1 = JsonMethed.getJsonString(jsonObject_common.get("replies"));
				// Integer.valueOf rejects non-numeric text such as "" with NumberFormatException.
				// The catch swallows it and leaves the reply count at its default.
				postInfo.getPostBasic().setTopic(Integer.valueOf(topic1));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String article = JsonMethed.getJsonString(jsonObject_common.get("views"));
				postInfo.getPostBasic().setArticle(Integer.valueOf(article));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_common.get("ifupload"));
				postInfo.getPostBasic().setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			// Paging values from the header are copied onto every post, so each list item records
			// the page it came from.
			postInfo.setCurPage(curPage);
			postInfo.setPerPage(perPage);
			postsListInfo.common.add(postInfo);
		}
		return postsListInfo;
	}

	/**
	 * Uses the same request shape and "page" layout ([perPage, curPage, topic]) as
	 * getAllPostListInfo, but reads threads.topped into postsListInfo.topped and leaves
	 * GlobalSource.postTypeList untouched.
	 */
	public static PostsListInfo getTopPostListInfo(String fid, String page) {
		int perPage = 0;
		int curPage = 0;
		int topic = 0;

		PostsListInfo postsListInfo = new PostsListInfo();

		JsonObject jsonObject = getJsonObject(GlobalSource.requestTopPostListUrl(fid, page));
		if (jsonObject == null)
			return null;

		try {
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			topic = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));

			postsListInfo.setCurPage(curPage);
			postsListInfo.setPerPage(perPage);
			postsListInfo.setTopic(topic);
		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_topped = JsonMethed.getJsonArray(JsonMethed.getJsonObject(jsonObject.get("threads")).get("topped"));
		// With no topped array, the result holding only the paging values is returned rather than
		// null.
		if (jsonArray_topped == null)
			return postsListInfo;

		for (int i = 0; i < jsonArray_topped.size(); i++) {
			PostInfo postInfo = new PostInfo();
			JsonObject jsonObject_topped = JsonMethed.getJsonObject(jsonArray_topped.get(i));

			try {
				String tid = JsonMethed.getJsonString(jsonObject_topped.get("tid"));
				postInfo.getPostBasic().setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String fid1 = JsonMethed.getJsonString(jsonObject_topped.get("fid"));
				postInfo.getPostBasic().setFid(fid1);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_topped.get("subject"));
				title = title.replaceAll("<", "< ");
				postInfo.getPostBasic().setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String author = JsonMethed.getJsonString(jsonObject_topped.get("author"));
				postInfo.getPostBasic().setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String type = JsonMethed.getJsonString(jsonObject_topped.get("type"));
				postInfo.getPostBasic().setType(type);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String date = JsonMethed.getJsonString(jsonObject_topped.get("postdate"));
				postInfo.getPostBasic().setDate(date);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String topic1 = JsonMethed.getJsonString(jsonObject_topped.get("replies"));
				postInfo.getPostBasic().setTopic(Integer.valueOf(topic1));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String article = JsonMethed.getJsonString(jsonObject_topped.get("views"));
				postInfo.getPostBasic().setArticle(Integer.valueOf(article));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_topped.get("ifupload"));
				postInfo.getPostBasic().setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			postInfo.setCurPage(curPage);
			postInfo.setPerPage(perPage);
			postsListInfo.topped.add(postInfo);
		}
		return postsListInfo;
	}

	/**
	 * Chooses the endpoint. ordertypeType 1 uses requestLastPostUrl, and 0 with a null or empty
	 * uid uses the plain thread URL. Every other case, including 0 with a uid or any other order
	 * value, uses the URL filtered by uid.
	 */
	public static PostInfo getPostInfo(String _tid, String page, String uid, int ordertypeType) {
		String tid = _tid;
		PostInfo postInfo = null;
		JsonObject jsonObject = null;

		if (ordertypeType == 1) {
			try {
				jsonObject = getJsonObject(GlobalSource.requestLastPostUrl(tid, page));
			} catch (com.google.gson.JsonParseException e) {
				return postInfo;
			} catch (Exception e) {
				return postInfo;
			}
		} else if (ordertypeType == 0 && (uid == null || uid.equals(""))) {
			try {
				jsonObject = getJsonObject(GlobalSource.requestPostUrl(tid, page));
			} catch (com.google.gson.JsonParseException e) {
				return postInfo;
			} catch (Exception e) {
				return postInfo;
			}
		} else {
			jsonObject = getJsonObject(GlobalSource.requestPostUrl(tid, page, uid));
		}

		if (jsonObject == null)
			return null;

		postInfo = new PostInfo();
		try {
			// For a thread, "page" is read as [pages, currentPage, replyCount]. Index 0 is stored
			// through setPerPage, and the reply count is kept as a string.
			int thisPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			String replies = String.valueOf(JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2)));
			int pages = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));

			postInfo.setCurPage(thisPage);
			postInfo.setPerPage(pages);
			postInfo.setReplies(replies);

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_postlist = JsonMethed.getJsonArray(jsonObject.get("postlist"));
		if (jsonArray_postlist == null)
			return postInfo;

		// One ReplyLandlord is built per entry of "postlist" and appended to postInfo's reply list
		// in server order.
		for (int i = 0; i < jsonArray_postlist.size(); i++) {
			ReplyLandlord replyLandlord = new ReplyLandlord();

			// Starts empty, so a post whose content fails to parse adds no inline images below.
			ArrayList<String> contentUrlList = new ArrayList<String>(1);
			contentUrlList.clear();

			JsonObject jsonObject_postlist = JsonMethed.getJsonObject(jsonArray_postlist.get(i));
			try {
				int fid = JsonMethed.getJsonInt(jsonObject_postlist.get("fid"));
				replyLandlord.setFid(fid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				int tid1 = JsonMethed.getJsonInt(jsonObject_postlist.get("tid"));
				replyLandlord.setTid(tid1);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				int lou = JsonMethed.getJsonInt(jsonObject_postlist.get("lou"));
				replyLandlord.setLou(lou);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				int authorid = JsonMethed.getJsonInt(jsonObject_postlist.get("authorid"));
				replyLandlord.setAuthorid(authorid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String subject = JsonMethed.getJsonString(jsonObject_postlist.get("subject"));
				subject = subject.replaceAll("<", "< ");
				replyLandlord.setSubject(subject);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String content = JsonMethed.getJsonString(jsonObject_postlist.get("content"));
				// The result of Metheds.setNewContent becomes the stored content, while the image
				// list is taken from the unmodified content text. If setNewContent throws, the
				// list stays empty.
				String newcontentString = Metheds.setNewContent(content);
				contentUrlList = Metheds.getContentPicUrlList(content);
				replyLandlord.setContent(newcontentString);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String author = JsonMethed.getJsonString(jsonObject_postlist.get("author"));
				replyLandlord.setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String postdate = JsonMethed.getJsonString(jsonObject_postlist.get("postdate"));
				replyLandlord.setPostdate(postdate);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String imgUrl = JsonMethed.getJsonString(jsonObject_postlist.get("micon"));
				replyLandlord.setImgUrl(imgUrl);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			JsonArray jsonArray_img = JsonMethed.getJsonArray(jsonObject_postlist.get("attachments"));
			replyLandlord.imgs.clear();
			// A post without an "attachments" array has no attachment images. A bad entry inside it
			// is skipped by the continue, so one broken attachment does not drop the rest.
			for (int j = 0; jsonArray_img != null && j < jsonArray_img.size(); j++) {
				try {
					// 回复楼主图片地址
					String contentImgUrl = JsonMethed.getJsonString(JsonMethed.getJsonObject(jsonArray_img.get(j)).get("url"));
					// Attachment paths from the server get GlobalSource.url put in front before
					// they are stored.
					replyLandlord.imgs.add(GlobalSource.url + contentImgUrl);
				} catch (Exception e) {
					continue;
				}
			}

			// Inline image URLs not already present are each inserted at index 0, so they come
			// before the attachments in reverse order. Inline [a, b] with attachments [x] gives
			// [b, a, x], and a repeated inline URL is added only once.
			for (int m = 0; m < contentUrlList.size(); m++) {
				if (!replyLandlord.imgs.contains(contentUrlList.get(m))) {
					replyLandlord.imgs.add(0, contentUrlList.get(m));
				}
			}
			postInfo.getReplyList().add(replyLandlord);
		}
		return postInfo;
	}

	// 登陆，成功后保存uid、userHash和cookie
	public static Boolean isLogin(String userName, String password) {
		// The client is created locally so that its cookie store, filled by the login response,
		// can be handed to ShareCookie on success.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(GlobalSource.loginUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pwuser", userName));
		params.add(new BasicNameValuePair("pwpwd", password));
		// The three form fields are URL-encoded as UTF-8; step is always the literal "2".
		params.add(new BasicNameValuePair("step", "2"));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpParams httpParameters = new BasicHttpParams();
			// Login uses 10-second timeouts, shorter than those of the data reads.
			int timeoutConnection = 10 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpRequest.setParams(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JsonElement je = JsonMethed.getJsonElement(strResult);

				if (je != null) {
					JsonArray ja = JsonMethed.getJsonArray(je);
					// The reply is a JSON array whose element 0 is the user id, and 0 means the
					// login was refused. On success, element 1 becomes Config.userHash and element
					// 3 becomes Config.userName, which sendPost and replyPost later send as verify
					// and author.
					if (ja != null && JsonMethed.getJsonInt(ja.get(0)) != 0) {
						Config.uid = ja.get(0).getAsInt();
						Config.userHash = ja.get(1).getAsString();
						Config.userName = ja.get(3).getAsString();

						// Saving this client's cookie store is what lets the posting methods act
						// in the same session.
						ShareCookie.setCookie(httpclient.getCookieStore());
						return true;
					} else {
						// Only an explicit refusal resets Config.uid to 0. A network error, a
						// non-200 status or an unparsable body returns false without touching the
						// current login fields.
						Config.uid = 0;
						return false;
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds a browser-compatible multipart form for a new thread. fid and sortID are sent as
	 * decimal text, title and content as UTF-8, and the caller gets the server's raw reply as one
	 * string.
	 */
	public static String sendPost(int fid, int sortID, String title, String content) {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Reuses the cookie store saved by isLogin, so the request is made in that login session.
		httpClient.setCookieStore(ShareCookie.getCookie());

		MultipartEntity multi = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		HttpPost httpRequest = new HttpPost(GlobalSource.sendPostUrl);

		try {
			String header = new String();
			multi.addPart("fid", new StringBody(String.valueOf(fid)));
			// author and verify come from Config, so they reflect the most recent successful
			// isLogin.
			multi.addPart("author", new StringBody(Config.userName));
			multi.addPart("verify", new StringBody(Config.userHash));
			multi.addPart("step", new StringBody("2"));

			header = new String();
			multi.addPart("p_type", new StringBody(String.valueOf(sortID)));
			multi.addPart("action", new StringBody("new"));
			multi.addPart("cid", new StringBody("0"));
			multi.addPart("atc_title", new StringBody(title, Charset
					.forName("UTF-8")));
			// Every "<u>" and "</u>" is removed, and then the fixed GlobalSource.sendFromString
			// suffix is added on its own line. For example, "hi <u>you</u>" is sent as "hi you\n"
			// + suffix + "\n".
			content = content.replaceAll("<u>|</u>", "");
			multi.addPart("atc_content",
					new StringBody(content + "\n" + GlobalSource.sendFromString
							+ "\n", Charset.forName("UTF-8")));
			// Attachments come from the shared GlobalSource.localImgUrl list and are numbered from
			// 1: attachment_1, attachment_2, and so on.
			for (int i = 0; i < GlobalSource.localImgUrl.size(); i++) {
				File uploadFile = new File(GlobalSource.localImgUrl.get(i));
				// The format test is a case-insensitive substring match on the file name, so
				// "Photo.JPG" passes. A file whose name contains neither "gif" nor "jpg" stops the
				// whole post.
				if (!uploadFile.getName().toLowerCase().contains("gif")
						&& !uploadFile.getName().toLowerCase().contains("jpg")) {
					// Validation errors are returned as JSON-shaped text with result "0", in the
					// same place a server reply would be, and no request is sent.
					return "{\"result\":\"0\",\"message\":\"请选择正确文件格式（gif或jpg）！\"}";
				}
				// 512000 bytes is 500 × 1024, and a file of exactly 512000 bytes is already
				// rejected.
				if (uploadFile.length() >= 512000) {
					return "{\"result\":\"0\",\"message\":\"请确保单个文件大小小于500k！\"}";
				}
				// 设置上传文件
				header = new String();
				multi.addPart("attachment_" + String.valueOf(i + 1),
						new FileBody(uploadFile));
			}
			httpRequest.setEntity(multi);
			// ShareCookie.getHttpContext supplies the execution context for this request alongside
			// the cookie store set above.
			HttpResponse response = httpClient.execute(httpRequest,
					ShareCookie.getHttpContext());
			InputStream is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder stringBuilder = new StringBuilder();
			String line = bufferedReader.readLine();
			// Lines are joined with no separator, so a multi-line reply comes back as a single
			// line.
			while (line != null) {
				stringBuilder.append(line);
				line = bufferedReader.readLine();
			}
			return stringBuilder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// On failure the exception message is returned in place of a reply, so callers must
			// not assume the result is JSON.
			return e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Sends the same form as sendPost but answers thread tid: it adds action "reply" and the tid,
	 * sends no p_type, and applies the same attachment checks and reply handling.
	 */
	public static String replyPost(int fid, int tid, String title,
			String content) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setCookieStore(ShareCookie.getCookie());

		MultipartEntity multi = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		HttpPost httpRequest = new HttpPost(GlobalSource.sendPostUrl);

		try {
			String header = new String();
			multi.addPart("fid", new StringBody(String.valueOf(fid)));
			header = new String();
			multi.addPart("tid", new StringBody(String.valueOf(tid)));
			multi.addPart("author", new StringBody(Config.userName));
			multi.addPart("verify", new StringBody(Config.userHash));
			multi.addPart("step", new StringBody("2"));
			multi.addPart("action", new StringBody("reply"));
			multi.addPart("cid", new StringBody("0"));
			// Charset.forName matches names regardless of case, so "UTf-8" selects UTF-8.
			multi.addPart(
					"atc_title",
					new StringBody(title, Charset
							.forName("UTf-8")));
			content = content.replaceAll("<u>|</u>", "");
			multi.addPart(
					"atc_content",
					new StringBody(content + "\n" + GlobalSource.sendFromString
							+ "\n", Charset.forName("UTf-8")));
			for (int i = 0; i < GlobalSource.localImgUrl.size(); i++) {
				File uploadFile = new File(GlobalSource.localImgUrl.get(i));
				if (!uploadFile.getName().toLowerCase().contains("gif")
						&& !uploadFile.getName().toLowerCase().contains("jpg")) {
					return "{\"result\":\"0\",\"message\":\"请选择正确文件格式（gif或jpg）！\"}";
				}
				if (uploadFile.length() >= 512000) {
					return "{\"result\":\"0\",\"message\":\"请确保单个文件大小小于500k！\"}";
				}
				// 设置上传文件
				header = new String();
				multi.addPart("attachment_" + String.valueOf(i + 1),
						new FileBody(uploadFile));
			}
			httpRequest.setEntity(multi);
			HttpResponse response = httpClient.execute(httpRequest,
					ShareCookie.getHttpContext());
			InputStream is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder stringBuilder = new StringBuilder();
			String line = bufferedReader.readLine();
			while (line != null) {
				stringBuilder.append(line);
				line = bufferedReader.readLine();
			}
			return stringBuilder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}

	}

	/**
	 * Each "list" entry becomes one Activities, with "url" stored as href and "description" as
	 * depict. "page" is laid out as [perPage, curPage, pages], although the reads below go in the
	 * order 1, 2, 0.
	 */
	public static ActivitiesInfo getActiviesInfo(String page) {
		int perPage = 0;
		int curPage = 0;
		int pages = 0;

		// Stays null until the request succeeds, so a null return means no data came back at all.
		ActivitiesInfo activitiesInfo = null;

		JsonObject jsonObject = getJsonObject(GlobalSource.requestActivitiesUrl(page));
		if (jsonObject == null)
			return null;

		activitiesInfo = new ActivitiesInfo();
		try {
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			pages = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));

			activitiesInfo.setCurPage(curPage);
			activitiesInfo.setPerPage(perPage);
			activitiesInfo.setPages(pages);

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject.get("list"));
		if (jsonArray_list == null)
			return activitiesInfo;

		for (int i = 0; i < jsonArray_list.size(); i++) {
			Activities activities = new Activities();
			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list.get(i));
			try {
				String aid = JsonMethed.getJsonString(jsonObject_list.get("aid"));
				activities.setAid(aid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String classid = JsonMethed.getJsonString(jsonObject_list.get("classid"));
				activities.setClassid(classid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_list.get("title"));
				activities.setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String href = JsonMethed.getJsonString(jsonObject_list.get("url"));
				activities.setHref(href);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String logo = JsonMethed.getJsonString(jsonObject_list.get("logo"));
				activities.setLogo(logo);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String stime = JsonMethed.getJsonString(jsonObject_list.get("start_time"));
				activities.setStime(stime);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String etime = JsonMethed.getJsonString(jsonObject_list.get("end_time"));
				activities.setEtime(etime);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String address = JsonMethed.getJsonString(jsonObject_list.get("address"));
				activities.setAddress(address);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String tid = JsonMethed.getJsonString(jsonObject_list.get("tid"));
				activities.setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String depict = JsonMethed.getJsonString(jsonObject_list.get("description"));
				activities.setDepict(depict);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String status = JsonMethed.getJsonString(jsonObject_list
						.get("status"));
				activities.setStatus(status);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			activitiesInfo.getActivities().add(activities);
		}
		return activitiesInfo;
	}

	/**
	 * Auction entries reuse the Activities type: "gid" goes to aid, "icon" to logo and "descrip"
	 * to depict, with jptype, ctype and popularity as extra fields. The "page" layout matches
	 * getActiviesInfo.
	 */
	public static ActivitiesInfo getAuctionsInfo(String page) {
		int perPage = 0;
		int curPage = 0;
		int pages = 0;

		ActivitiesInfo activitiesInfo = null;
		JsonObject jsonObject = getJsonObject(GlobalSource.requestAuctionsUrl(page));
		if (jsonObject == null)
			return null;

		activitiesInfo = new ActivitiesInfo();
		try {
			// Reads the page array with Gson's own getters, which throw on a missing or non-array
			// value. The catch then leaves the default paging in place.
			curPage = jsonObject.get("page").getAsJsonArray().get(1)
					.getAsInt();
			pages = jsonObject.get("page").getAsJsonArray().get(2).getAsInt();
			perPage = jsonObject.get("page").getAsJsonArray().get(0).getAsInt();

			activitiesInfo.setCurPage(curPage);
			activitiesInfo.setPerPage(perPage);
			activitiesInfo.setPages(pages);

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject.get("list"));
		if (jsonArray_list == null)
			return activitiesInfo;

		for (int i = 0; i < jsonArray_list.size(); i++) {
			Activities activities = new Activities();
			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list.get(i));
			try {
				String aid = JsonMethed.getJsonString(jsonObject_list.get("gid"));
				activities.setAid(aid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_list
						.get("subject"));
				// Applies the same "<" spacing as the post lists, so "<b" becomes "< b".
				title = title.replaceAll("<", "< ");
				activities.setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String href = JsonMethed.getJsonString(jsonObject_list
						.get("url"));
				activities.setHref(href);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String logo = JsonMethed.getJsonString(jsonObject_list
						.get("icon"));
				activities.setLogo(logo);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String stime = JsonMethed.getJsonString(jsonObject_list
						.get("start_time"));
				activities.setStime(stime);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String etime = JsonMethed.getJsonString(jsonObject_list
						.get("end_time"));
				activities.setEtime(etime);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String depict = JsonMethed.getJsonString(jsonObject_list
						.get("descrip"));
				activities.setDepict(depict);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String status = JsonMethed.getJsonString(jsonObject_list
						.get("status"));
				activities.setStatus(status);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String jptype = JsonMethed.getJsonString(jsonObject_list
						.get("jptype"));
				activities.setJPType(jptype);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ctype = JsonMethed.getJsonString(jsonObject_list
						.get("ctype"));
				activities.setCType(ctype);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String popularity = JsonMethed.getJsonString(jsonObject_list
						.get("popularity"));
				activities.setPopularity(popularity);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			activitiesInfo.getActivities().add(activities);
		}
		return activitiesInfo;
	}

	public static PostsListInfo getSearchPostInfo(String verify, String keyword,
			String page) {
		int perPage = 0;
		int curPage = 0;
		int topic = 0;
		PostsListInfo postsListInfo = new PostsListInfo();

		String newkeyword = keyword;
		try {
			// The keyword goes into the URL encoded as GBK, and URLEncoder turns a space into "+".
			// If GBK were unavailable, the raw keyword is sent instead.
			newkeyword = URLEncoder.encode(keyword, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		JsonObject jsonObject = getJsonObject(
				GlobalSource.searchPostsUrl(verify, newkeyword, page));
		if (jsonObject == null)
			return null;


		try {
			// Search replies lay out "page" as [topic, curPage, perPage], so indexes 0 and 2 mean
			// the reverse of the forum lists.
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			topic = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));

			postsListInfo.setCurPage(curPage);
			postsListInfo.setPerPage(perPage);
			postsListInfo.setTopic(topic);

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject
				.get("lists"));
		if (jsonArray_list == null)
			return postsListInfo;

		for (int i = 0; i < jsonArray_list.size(); i++) {
			PostInfo postInfo = new PostInfo();
			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list
					.get(i));

			try {
				String fid = JsonMethed.getJsonString(jsonObject_list
						.get("fid"));
				postInfo.getPostBasic().setFid(fid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String tid = JsonMethed.getJsonString(jsonObject_list
						.get("tid"));
				postInfo.getPostBasic().setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String title = JsonMethed.getJsonString(jsonObject_list
						.get("subject"));
				// Every exact, case-sensitive match of the unencoded keyword is wrapped in HTML,
				// so keyword "car" turns "my car" into "my <b><font color=#ff7f27>car</font></b>".
				// String.replace treats the keyword literally, not as a regular expression.
				title = title.replace(keyword, "<b><font color=#ff7f27>"
						+ keyword + "</font></b>");
				postInfo.getPostBasic().setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String author = JsonMethed.getJsonString(jsonObject_list
						.get("author"));
				postInfo.getPostBasic().setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String date = JsonMethed.getJsonString(jsonObject_list
						.get("postdate"));
				postInfo.getPostBasic().setDate(date);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String article = JsonMethed.getJsonString(jsonObject_list
						.get("hits"));
				// Search results carry the view count under "hits" rather than "views".
				postInfo.getPostBasic().setArticle(Integer.valueOf(article));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String topic1 = JsonMethed.getJsonString(jsonObject_list
						.get("replies"));
				postInfo.getPostBasic().setTopic(Integer.valueOf(topic1));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_list
						.get("ifupload"));
				postInfo.getPostBasic().setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			// Unlike the forum lists, search results do not copy curPage and perPage onto each
			// PostInfo.
			postsListInfo.common.add(postInfo);
		}
		return postsListInfo;
	}

	/**
	 * Works like getSearchPostInfo but limited to forum fid, with the same GBK keyword encoding,
	 * "page" layout and title highlighting.
	 */
	public static PostsListInfo getSearchPostInfoOfForums(String verify,
			String keyword, String fid, String page) {
		int perPage = 0;
		int curPage = 0;
		int topic = 0;

		PostsListInfo postsListInfo = new PostsListInfo();

		String newkeyword = keyword;
		try {
			newkeyword = URLEncoder.encode(keyword, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		JsonObject jsonObject = getJsonObject(GlobalSource.searchPostsOfForumsUrl(verify,
				newkeyword, fid, page));
		if (jsonObject == null)
			return null;

		try {

			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			topic = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));

			postsListInfo.setCurPage(curPage);
			postsListInfo.setPerPage(perPage);
			postsListInfo.setTopic(topic);

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject
				.get("lists"));
		if (jsonArray_list == null)
			return postsListInfo;

		for (int i = 0; i < jsonArray_list.size(); i++) {
			PostInfo postInfo = new PostInfo();
			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list
					.get(i));
			try {
				String fid1 = JsonMethed.getJsonString(jsonObject_list
						.get("fid"));
				postInfo.getPostBasic().setFid(fid1);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String tid = JsonMethed.getJsonString(jsonObject_list
						.get("tid"));
				postInfo.getPostBasic().setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String title = JsonMethed.getJsonString(jsonObject_list
						.get("subject"));
				title = title.replace(keyword, "<b><font color=#ff7f27>"
						+ keyword + "</font></b>");
				postInfo.getPostBasic().setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String author = JsonMethed.getJsonString(jsonObject_list
						.get("author"));
				postInfo.getPostBasic().setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String date = JsonMethed.getJsonString(jsonObject_list
						.get("postdate"));
				postInfo.getPostBasic().setDate(date);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String article = JsonMethed.getJsonString(jsonObject_list
						.get("hits"));
				postInfo.getPostBasic().setArticle(Integer.valueOf(article));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String topic1 = JsonMethed.getJsonString(jsonObject_list
						.get("replies"));
				postInfo.getPostBasic().setTopic(Integer.valueOf(topic1));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_list
						.get("ifupload"));
				postInfo.getPostBasic().setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}

			postsListInfo.common.add(postInfo);
		}

		return postsListInfo;
	}

	/**
	 * Here "page" is read as [curPage, perPage, pages]. Every HotPost field, counts included, is
	 * kept as a string, so no number conversion can fail here.
	 */
	public static HotPostInfo getHotPostInfo(String page) {
		int perPage = 0;
		int curPage = 0;
		int pages = 0;

		HotPostInfo hotPostInfo = new HotPostInfo();
		String url = GlobalSource.requestHotPostUrl(page);
		JsonObject jsonObject = getJsonObject(url);
		if (jsonObject == null)
			return null;

		try {
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			pages = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));

			hotPostInfo.setCurPage(curPage);
			hotPostInfo.setPerPage(perPage);
			hotPostInfo.setPages(pages);
		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject.get("list"));
		if (jsonArray_list == null)
			return hotPostInfo;

		for (int i = 0; i < jsonArray_list.size(); i++) {
			HotPost hotPost = new HotPost();
			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list.get(i));
			try {
				String tid = JsonMethed.getJsonString(jsonObject_list.get("tid"));
				hotPost.setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String fid = JsonMethed.getJsonString(jsonObject_list.get("fid"));
				hotPost.setFid(fid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_list.get("title"));
				hotPost.setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String author = JsonMethed.getJsonString(jsonObject_list.get("author"));
				hotPost.setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String authorid = JsonMethed.getJsonString(jsonObject_list.get("authorid"));
				hotPost.setAuthorid(authorid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String postdate = JsonMethed.getJsonString(jsonObject_list.get("postdate"));
				hotPost.setPostdate(postdate);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_list.get("ifupload"));
				hotPost.setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String views = JsonMethed.getJsonString(jsonObject_list.get("views"));
				hotPost.setViews(views);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String replies = JsonMethed.getJsonString(jsonObject_list.get("replies"));
				hotPost.setReplies(replies);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			hotPostInfo.getHotPosts().add(hotPost);
		}
		return hotPostInfo;
	}

	// 版块精华帖子
	public static HotPostInfo getDigestPostInfo(String fid, String page) {
		// Lists the digest threads of one forum, using the same "page" layout and fields as
		// getHotPostInfo.
		int perPage = 0;
		int curPage = 0;
		int pages = 0;

		HotPostInfo hotPostInfo = new HotPostInfo();
		String url = GlobalSource.requestDigestPostUrl(fid, page);
		JsonObject jsonObject = getJsonObject(url);
		if (jsonObject == null)
			return null;

		try {
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			pages = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));

			hotPostInfo.setCurPage(curPage);
			hotPostInfo.setPerPage(perPage);
			hotPostInfo.setPages(pages);

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject.get("list"));
		if (jsonArray_list == null)
			return hotPostInfo;

		for (int i = 0; i < jsonArray_list.size(); i++) {
			HotPost hotPost = new HotPost();
			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list.get(i));
			try {
				String tid = JsonMethed.getJsonString(jsonObject_list.get("tid"));
				hotPost.setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String fid1 = JsonMethed.getJsonString(jsonObject_list.get("fid"));
				hotPost.setFid(fid1);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_list.get("title"));
				hotPost.setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String author = JsonMethed.getJsonString(jsonObject_list.get("author"));
				hotPost.setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String authorid = JsonMethed.getJsonString(jsonObject_list.get("authorid"));
				hotPost.setAuthorid(authorid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String postdate = JsonMethed.getJsonString(jsonObject_list.get("postdate"));
				hotPost.setPostdate(postdate);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_list.get("ifupload"));
				hotPost.setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String views = JsonMethed.getJsonString(jsonObject_list.get("views"));
				hotPost.setViews(views);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String replies = JsonMethed.getJsonString(jsonObject_list.get("replies"));
				hotPost.setReplies(replies);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			hotPostInfo.getHotPosts().add(hotPost);
		}
		return hotPostInfo;
	}

	/*
	 * 获取热门版块
	 */
	public static ArrayList<HotColumn> getHotColumns() {
		// Uses getJsonArray because this endpoint returns a top-level array. Each element gives a
		// HotColumn whose fid, title and forumadmin are read separately.
		ArrayList<HotColumn> hotColumns = new ArrayList<HotColumn>();
		String url = GlobalSource.hotcolumnUrl;
		JsonArray jsonArray = getJsonArray(url);
		// null means the array could not be fetched, while an empty list means the server sent an
		// empty array.
		if (jsonArray == null)
			return null;
		for (int i = 0; i < jsonArray.size(); i++) {
			HotColumn hotColumn = new HotColumn();
			JsonObject jsonObject = JsonMethed.getJsonObject(jsonArray.get(i));
			try {
				String fid = JsonMethed.getJsonString(jsonObject.get("fid"));
				hotColumn.setFid(fid);
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject.get("title"));
				title = title.replaceAll("<", "< ");
				hotColumn.setTitle(title);
			} catch (Exception e) {
			}
			try {
				String forumadmin = JsonMethed.getJsonString(jsonObject
						.get("forumadmin"));
				hotColumn.setForumAdmin(forumadmin);
			} catch (Exception e) {

			}
			hotColumns.add(hotColumn);
		}
		return hotColumns;
	}
	
	/**
	 * @param content 反馈内容
	 */
	public static String sendFeedBack(String content) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setCookieStore(ShareCookie.getCookie());

		HttpPost httpRequest = new HttpPost(
				GlobalSource.sendfeedbackUrlOfSeventeenload);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("content", content));

		try {
			// The single content field is form-encoded as GBK, unlike the UTF-8 used by the other
			// posting methods.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "GBK"));
			HttpResponse response = httpClient.execute(httpRequest,
					ShareCookie.getHttpContext());
			InputStream is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder stringBuilder = new StringBuilder();
			String line = bufferedReader.readLine();
			while (line != null) {
				stringBuilder.append(line);
				line = bufferedReader.readLine();
			}
			// 响应结果
			String strResult = stringBuilder.toString();
			JsonParser parse = new JsonParser();
			// The reply must be a JSON array whose element 1 is returned as the message text. Any
			// other shape ends in the catch, and the exception message is returned instead.
			JsonArray ja = parse.parse(strResult).getAsJsonArray();

			return ja.get(1).getAsString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	public static String sendFeedBack(String company_id, String phone_type,
			String backtype, String memo, String ip, String email, String qq) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setCookieStore(ShareCookie.getCookie());

		HttpPost httpRequest = new HttpPost(GlobalSource.sendfeedbackUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("company_id", company_id));
		params.add(new BasicNameValuePair("phone_type", phone_type));
		params.add(new BasicNameValuePair("back_type", backtype));
		params.add(new BasicNameValuePair("memo", memo));
		params.add(new BasicNameValuePair("ip", ip));
		// uid and username come from the current Config login state. After a refused login, for
		// example, uid is sent as "0".
		params.add(new BasicNameValuePair("uid", String.valueOf(Config.uid)));
		params.add(new BasicNameValuePair("username", Config.userName));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("qq", qq));

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpRequest,
					ShareCookie.getHttpContext());
			InputStream is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder stringBuilder = new StringBuilder();
			String line = bufferedReader.readLine();
			while (line != null) {
				stringBuilder.append(line);
				line = bufferedReader.readLine();
			}
			// 响应结果
			String strResult = stringBuilder.toString();

			// The reply is expected as an object whose "scalar" text is returned. "error" is
			// returned when no JSON element was produced.
			JsonElement je = JsonMethed.getJsonElement(strResult);
			if (je != null) {
				JsonObject jo = JsonMethed.getJsonObject(je);
				String scalar = JsonMethed.getJsonString(jo.get("scalar"));
				return scalar;
			}

			return "error";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * 获取推荐帖子列表
	 * 
	 * @param fid
	 *            版块ID
	 * @param page
	 *            页面
	 */
	public static PostsListInfo getRecommandPostInfo(String fid, String page) {
		// Reads "page" as [perPage, curPage, topic] and entries from "list". Titles are stored
		// unchanged, with no "<" spacing, and "views" and "replies" are converted to numbers.
		int perPage = 0;
		int curPage = 0;
		int topic = 0;

		PostsListInfo postsListInfo = new PostsListInfo();
		JsonObject jsonObject = getJsonObject(GlobalSource
				.requestRecommendPostListUrl(fid, page));
		if (jsonObject == null)
			return null;

		try {
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			topic = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));
			postsListInfo.setCurPage(curPage);
			postsListInfo.setPerPage(perPage);
			postsListInfo.setTopic(topic);
		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject.get("list"));
		if (jsonArray_list == null)
			return postsListInfo;
		for (int i = 0; i < jsonArray_list.size(); i++) {
			PostInfo postInfo = new PostInfo();

			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list.get(i));
			// Paging is copied onto each post before its fields are read, so it is set even if
			// every field below fails.
			postInfo.setCurPage(curPage);
			postInfo.setPerPage(perPage);
			try {
				String tid = JsonMethed.getJsonString(jsonObject_list.get("tid"));
				postInfo.getPostBasic().setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String fid1 = JsonMethed.getJsonString(jsonObject_list.get("fid"));
				postInfo.getPostBasic().setFid(fid1);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_list.get("title"));
				postInfo.getPostBasic().setTitle(title);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String author = JsonMethed.getJsonString(jsonObject_list.get("author"));
				postInfo.getPostBasic().setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String date = JsonMethed.getJsonString(jsonObject_list.get("postdate"));
				postInfo.getPostBasic().setDate(date);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String views = JsonMethed.getJsonString(jsonObject_list.get("views"));
				postInfo.getPostBasic().setArticle(Integer.valueOf(views));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String replies = JsonMethed.getJsonString(jsonObject_list.get("replies"));
				postInfo.getPostBasic().setTopic(Integer.valueOf(replies));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_list.get("ifupload"));
				postInfo.getPostBasic().setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			postsListInfo.common.add(postInfo);
		}
		return postsListInfo;
	}

	/*
	 * 获取头条列表
	 */
	public static HandlinesInfo getHandlinesInfo(String page) {
		String descrip = "";
		HandlinesInfo handlinesInfo = new HandlinesInfo();
		// Makes two requests, one for the picture headline and one for the text list, and both
		// must succeed or the method returns null.
		JsonObject jsonObjectimg = getJsonObject(GlobalSource.requestHandlinesPicUrl(page));
		JsonObject jsonObjectlist = getJsonObject(GlobalSource.requestHandlinesListUrl(page));
		if (jsonObjectimg == null || jsonObjectlist == null) {
			return null;
		}

		try {
			// A "result" of 0 in either reply means no data and gives null. If "result" cannot be
			// read, the check is skipped and parsing carries on.
			if (JsonMethed.getJsonInt(jsonObjectimg.get("result")) == 0 || JsonMethed.getJsonInt(jsonObjectlist.get("result")) == 0) {
				return null;
			}

		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list_img = JsonMethed.getJsonArray(jsonObjectimg.get("list"));
		if (jsonArray_list_img != null) {
			// Every picture entry writes into the same getHandlinesImg object, so after the loop
			// it holds only the last entry's values.
			for (int i = 0; i < jsonArray_list_img.size(); i++) {
				JsonObject jsonObject_list_img = JsonMethed.getJsonObject(jsonArray_list_img.get(i));

				// Page numbers are read from the picture reply on every pass, using the layout
				// [pages, currentPage, replies].
				int thisPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObjectimg.get("page")).get(1));
				int replies = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObjectimg.get("page")).get(2));
				int pages = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObjectimg.get("page")).get(0));

				handlinesInfo.getHandlinesImg().setCurPage(thisPage);
				handlinesInfo.getHandlinesImg().setPerPage(pages);
				handlinesInfo.getHandlinesImg().setReplies(replies);

				String img = JsonMethed.getJsonString(jsonObject_list_img.get("img"));
				String author = JsonMethed.getJsonString(jsonObject_list_img.get("author"));
				String url = JsonMethed.getJsonString(jsonObject_list_img.get("url"));
				String title = JsonMethed.getJsonString(jsonObject_list_img.get("title"));
				String tid = JsonMethed.getJsonString(jsonObject_list_img.get("tid"));
				handlinesInfo.getHandlinesImg().setAuthor(author);
				handlinesInfo.getHandlinesImg().setImg(img);
				handlinesInfo.getHandlinesImg().setUrl(url);
				handlinesInfo.getHandlinesImg().setTitle(title);
				handlinesInfo.getHandlinesImg().setTid(tid);
				handlinesInfo.getHandlinesImg().setFid(tid);
				// descrip is still "" at this point, because it is only filled in by the list loop
				// below.
				handlinesInfo.getHandlinesImg().setDescrip(descrip);
			}
		}

		JsonArray jsonArray_list_list = JsonMethed.getJsonArray(jsonObjectlist.get("list"));
		if (jsonArray_list_list != null) {
			for (int i = 0; i < jsonArray_list_list.size(); i++) {
				JsonObject jsonObject_list_list = JsonMethed.getJsonObject(jsonArray_list_list.get(i));

				int thisPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObjectimg.get("page")).get(1));
				int replies = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObjectimg.get("page")).get(2));
				int pages = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObjectimg.get("page")).get(0));

				// Each text entry gets its own HandlinesBasicInfo, with an empty fid and the
				// entry's own descrip.
				HandlinesBasicInfo handlinesBasicInfo = new HandlinesBasicInfo();
				handlinesBasicInfo.setCurPage(thisPage);
				handlinesBasicInfo.setPerPage(pages);
				handlinesBasicInfo.setReplies(replies);

				String img = JsonMethed.getJsonString(jsonObject_list_list.get("img"));
				String author = JsonMethed.getJsonString(jsonObject_list_list.get("author"));
				String url = JsonMethed.getJsonString(jsonObject_list_list.get("url"));
				String title = JsonMethed.getJsonString(jsonObject_list_list.get("title"));
				String tid = JsonMethed.getJsonString(jsonObject_list_list.get("tid"));
				String fid = "";
				descrip = JsonMethed.getJsonString(jsonObject_list_list.get("descrip"));

				handlinesBasicInfo.setAuthor(author);
				handlinesBasicInfo.setImg(img);
				handlinesBasicInfo.setUrl(url);
				handlinesBasicInfo.setTitle(title);
				handlinesBasicInfo.setTid(tid);
				handlinesBasicInfo.setFid(fid);
				handlinesBasicInfo.setDescrip(descrip);
				handlinesInfo.getHandlinesList().add(handlinesBasicInfo);
			}
		}
		return handlinesInfo;
	}

	/*
	 * 获取关注帖子列表
	 */
	public static PostsListInfo getFocusPostInfo(String fid, String page) {
		int perPage = 0;
		int curPage = 0;
		int topic = 0;

		PostsListInfo postsListInfo = new PostsListInfo();
		// The URL is built from page alone. "page" is read as [perPage, curPage, topic], each
		// entry also carries a "url", and fid is set to "" for every post.
		JsonObject jsonObject = getJsonObject(GlobalSource.requestFocusPostListUrl(page));
		if (jsonObject == null) {
			return null;
		}
		try {
			perPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(0));
			curPage = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(1));
			topic = JsonMethed.getJsonInt(JsonMethed.getJsonArray(jsonObject.get("page")).get(2));

			postsListInfo.setCurPage(curPage);
			postsListInfo.setPerPage(perPage);
			postsListInfo.setTopic(topic);
		} catch (com.google.gson.JsonParseException e) {
		} catch (Exception e) {
		}

		JsonArray jsonArray_list = JsonMethed.getJsonArray(jsonObject.get("list"));
		if (jsonArray_list == null)
			return postsListInfo;

		for (int i = 0; i < jsonArray_list.size(); i++) {
			PostInfo postInfo = new PostInfo();

			JsonObject jsonObject_list = JsonMethed.getJsonObject(jsonArray_list.get(i));
			try {
				String tid = JsonMethed.getJsonString(jsonObject_list.get("tid"));
				postInfo.getPostBasic().setTid(tid);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String title = JsonMethed.getJsonString(jsonObject_list.get("title"));
				postInfo.getPostBasic().setTitle(title);
			} catch (Exception e) {
			}
			try {
				String author = JsonMethed.getJsonString(jsonObject_list.get("author"));
				postInfo.getPostBasic().setAuthor(author);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String date = JsonMethed.getJsonString(jsonObject_list.get("postdate"));
				postInfo.getPostBasic().setDate(date);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String views = JsonMethed.getJsonString(jsonObject_list.get("views"));
				postInfo.getPostBasic().setArticle(Integer.valueOf(views));
			} catch (Exception e) {
			}
			try {
				String replies = JsonMethed.getJsonString(jsonObject_list.get("replies"));
				postInfo.getPostBasic().setTopic(Integer.valueOf(replies));
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String ifupload = JsonMethed.getJsonString(jsonObject_list.get("ifupload"));

				postInfo.getPostBasic().setIfupload(ifupload);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			try {
				String url = JsonMethed.getJsonString(jsonObject_list.get("url"));
				postInfo.getPostBasic().setUrl(url);
			} catch (com.google.gson.JsonParseException e) {
			} catch (Exception e) {
			}
			postInfo.setCurPage(curPage);
			postInfo.setPerPage(perPage);
			postInfo.getPostBasic().setFid("");
			postsListInfo.common.add(postInfo);
		}
		return postsListInfo;
	}

	/*
	 * 上报用户登陆信息，失败返回-1
	 */
	public static int sendLoginUserInfo(String forumname) {
		String url = GlobalSource.sendLoginUserInfo(forumname);
		String id = "";
		// Returns -1 without network or when the reply cannot be fetched or parsed; otherwise the
		// "scalar" text is taken as the session id. Like every getJsonObject call, this GET also
		// writes its reply into the cache folder.
		if (NetConnection.isNetworkAvailable()) {
			JsonObject jsonObject = getJsonObject(url);
			if (jsonObject == null)
				return -1;
			id = JsonMethed.getJsonString(jsonObject.get("scalar"));
		} else {
			return -1;
		}
		// A scalar that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException to the caller rather than returning -1.
		int lastID = Integer.parseInt(id);
		return lastID;
	}

	/*
	 * 用户退出登陆状态
	 */
	public static boolean sendLogoutUserInfo(String id) {
		boolean isoffline = false;
		String url = GlobalSource.sendLogoutUserInfo(id);
		if (NetConnection.isNetworkAvailable()) {

			// A plain GET that is not cached, with 60-second timeouts. Only a 200 status counts as
			// logged out; any exception or other status returns false.
			HttpGet httpGetRequest = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 60 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 60 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpGetRequest.setParams(httpParameters);

			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGetRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					isoffline = true;
			} catch (Exception e) {
			}
		} else {
			isoffline = false;
		}
		return isoffline;
	}

	public static boolean registerPhone(String deviceId) {
		String url = GlobalSource.registerPhone(deviceId);
		boolean isRegister = false;

		if (NetConnection.isNetworkAvailable()) {
			JsonObject jsonObject = getJsonObject(url);
			if (jsonObject == null)
				return false;
			String scalar = JsonMethed.getJsonString(jsonObject
					.get("scalar"));
			// Registration counts as done only when "scalar" is exactly "1". No network or a
			// failed fetch gives false.
			if (scalar.equals("1")) {
				isRegister = true;
			}
		}
		return isRegister;
	}

}
