/*
 * Stand-in for the three servers the app calls and that cannot be had here: the 17路论坛 forum API and its
 * images and feedback (http://www.forum.example/: phoneapi/gs_android_*.php, attachments, smileys, mfeedback),
 * the push and crash-report server (http://push.vendor.example/push_information/htdocs/index.php) and the
 * update file (http://go.vendor.example/app/android_update.xml). Every answer is computed from stubs/seed.json
 * and what was written before. Extra calls of the stand-in itself: GET /stub/log (what was written, one line
 * each), /stub/reset (back to the seed), /stub/update?verCode=.. (change the update file), and on the push host
 * a=sendmessage&deviceid=..&text=.. (queue a message that a=getmessage hands out).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
	static final String FORUM = "http://www.forum.example/";
	static final Charset UTF8 = Charset.forName("UTF-8"), GBK = Charset.forName("GBK");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final AtomicInteger uploads = new AtomicInteger((int) (new Date().getTime() / 1000 % 100000));
	static boolean started;

	final File dir;
	JsonObject seed;
	final Map<String, byte[]> uploaded = new HashMap<String, byte[]>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<String, LinkedList<String>> messages = new HashMap<String, LinkedList<String>>();
	final List<String> log = new ArrayList<String>();
	int reportId;

	StubServer(File dir) throws Exception {
		this.dir = dir;
		reset();
	}

	void reset() throws Exception {
		seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), UTF8)).getAsJsonObject();
		uploaded.clear();
		sessions.clear();
		messages.clear();
		log.clear();
		reportId = 0;
	}

	public static synchronized void ensureStarted() {
		if (started) return;
		final Exception[] failed = new Exception[1];
		// Started from a daemon thread, so the server's own threads are daemons and never keep a test JVM alive.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					start(new File(System.getProperty("stub.dir", "stubs")));
				} catch (BindException e) {
					// port 80 is taken: the stub server is already running
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failed[0] != null) throw new RuntimeException(failed[0]);
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "stubs"));
		System.out.println("stub server listening on " + InetAddress.getByName("www.forum.example").getHostAddress() + ":80");
	}

	static void start(File dir) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// it listens where stubs/hosts points the app's host names (127.0.0.1)
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.forum.example"), 80), 50);
		server.createContext("/", new StubServer(dir));
		server.start();
	}

	// ---------------------------------------------------------------- dispatch
	public synchronized void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getRawPath(), raw = x.getRequestURI().getRawQuery() == null ? "" : x.getRequestURI().getRawQuery();
			Map<String, String> q = params(raw, UTF8);
			if (path.startsWith("/phoneapi/")) api(x, path.substring(10), q, raw);
			else if (path.equals("/mfeedback/index.php/feedback/insert")) {
				String content = params(body(x), GBK).get("content");
				Integer uid = sessionUid(x);
				boolean ok = content != null && !content.trim().isEmpty();
				record("feedback user=" + (uid == null ? "" : str(user(uid), "name")) + " content=" + content);
				json(x, 200, array(ok ? 1 : 0, ok ? "1" : "0"));
			} else if (path.equals("/push_information/htdocs/index.php")) push(x, q);
			else if (path.equals("/app/android_update.xml")) updateXml(x);
			else if (path.startsWith("/stub/")) stub(x, path.substring(6), q);
			else {
				byte[] b = image(FORUM + path.substring(1));
				if (b == null) send(x, 404, "text/plain", "not found".getBytes(UTF8));
				else send(x, 200, mime(b), b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	void api(HttpExchange x, String name, Map<String, String> q, String raw) throws Exception {
		int page = intOf(q.get("page"), 1), per = intOf(q.get("perpage"), 20);
		if (name.equals("gs_android_forums.php")) {
			JsonArray groups = new JsonArray();
			for (JsonElement g : seed.getAsJsonArray("groups")) {
				JsonArray list = new JsonArray();
				for (JsonElement f : g.getAsJsonObject().getAsJsonArray("forums"))
					list.add(obj("fid", String.valueOf(num(f, "fid")), "name", str(f, "name")));
				groups.add(obj("name", str(g, "name"), "list", list));
			}
			json(x, 200, obj("forums", groups));
		} else if (name.equals("gs_android_hotforums.php")) {
			JsonArray out = new JsonArray();
			for (String fid : String.valueOf(q.get("fids")).split(",")) {
				JsonObject f = forum(intOf(fid, -1));
				if (f != null) out.add(obj("fid", fid, "title", str(f, "name"), "forumadmin", str(f, "admin")));
			}
			json(x, 200, out);
		} else if (name.equals("gs_android_hotthreads.php")) {
			List<JsonObject> hot = threads(0, false);
			Collections.sort(hot, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					int r = replies(b) - replies(a);
					return r != 0 ? r : num(b, "views") - num(a, "views");
				}
			});
			JsonArray list = new JsonArray();
			for (JsonObject t : slice(hot, page, per)) list.add(hotItem(t));
			json(x, 200, obj("page", array(page, per, hot.size()), "list", list));
		} else if (name.equals("gs_android_digest.php") || name.equals("gs_android_highlightsubject.php")) {
			JsonObject f = forum(intOf(q.get("fid"), -1));
			if (f == null) { json(x, 404, obj("result", 0)); return; }
			List<JsonObject> ts = new ArrayList<JsonObject>();
			for (JsonObject t : threads(num(f, "fid"), false)) if (t.has("digest") && t.get("digest").getAsBoolean()) ts.add(t);
			Collections.sort(ts, byTid);
			JsonArray list = new JsonArray();
			for (JsonObject t : slice(ts, page, per)) list.add(hotItem(t));
			boolean digest = name.equals("gs_android_digest.php");
			json(x, 200, obj("page", digest ? array(page, per, ts.size()) : array(per, page, ts.size()), "list", list));
		} else if (name.equals("gs_android_threads.php") || name.equals("gs_android_topthreads.php")) {
			JsonObject f = forum(intOf(q.get("fid"), -1));
			if (f == null) { json(x, 404, obj("result", 0)); return; }
			boolean top = name.equals("gs_android_topthreads.php");
			List<JsonObject> ts = threads(num(f, "fid"), top);
			Collections.sort(ts, byLastPost);
			JsonArray list = new JsonArray();
			for (JsonObject t : slice(ts, page, per)) list.add(threadItem(t));
			JsonObject info = obj("fid", num(f, "fid"), "name", str(f, "name"));
			if (f.has("types")) {
				JsonArray types = new JsonArray();
				for (JsonElement ty : f.getAsJsonArray("types")) types.add(obj("id", num(ty, "id"), "name", str(ty, "name"), "fid", num(f, "fid")));
				info.add("topictype", types);
			}
			json(x, 200, obj("page", array(per, page, ts.size()), "foruminfo", info, "threads", obj(top ? "topped" : "common", list)));
		} else if (name.equals("gs_android_topicinfo.php")) {
			JsonObject t = thread(intOf(q.get("tid"), -1));
			if (t == null) { json(x, 404, obj("result", 0)); return; }
			JsonArray posts = t.getAsJsonArray("posts");
			List<Integer> floors = new ArrayList<Integer>();
			int author = intOf(q.get("uid"), 0);
			for (int i = 0; i < posts.size(); i++) if (author == 0 || num(posts.get(i), "uid") == author) floors.add(i);
			if ("desc".equals(q.get("ordertype")) && floors.size() > 1) Collections.reverse(floors.subList(1, floors.size())); // OP first, then newest
			JsonArray list = new JsonArray();
			for (int i : slice(floors, page, per)) list.add(postItem(t, i));
			json(x, 200, obj("page", array(per, page, floors.size()), "postlist", list));
		} else if (name.equals("gs_android_jiaodian.php") || name.equals("gs_android_bigtt.php") || name.equals("gs_android_smalltt.php")) {
			JsonArray block = seed.getAsJsonObject("blocks").getAsJsonArray(params(raw, GBK).get("id"));
			if (block == null) { json(x, 200, obj("result", 0)); return; }
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (JsonElement e : block) all.add(e);
			JsonArray list = new JsonArray();
			if (name.equals("gs_android_jiaodian.php")) {
				for (JsonElement e : slice(all, page, 28)) list.add(focusItem(e.getAsJsonObject()));
				json(x, 200, obj("page", array(28, page, all.size()), "list", list));
			} else {
				for (JsonElement e : slice(all, page, 20)) {
					JsonObject h = obj("img", abs(str(e, "img")), "author", str(e, "author"), "url", str(e, "url"), "title", str(e, "title"), "tid", String.valueOf(num(e, "tid")));
					if (name.equals("gs_android_smalltt.php")) h.addProperty("descrip", str(e, "descrip"));
					list.add(h);
				}
				// the app takes the number of pages of both lists from bigtt's page[2]: the size of the small block
				JsonElement by = seed.getAsJsonObject("pagedBy").get(params(raw, GBK).get("id"));
				JsonArray small = by == null ? null : seed.getAsJsonObject("blocks").getAsJsonArray(by.getAsString());
				json(x, 200, obj("result", 1, "page", array(20, page, small == null ? all.size() : small.size()), "list", list));
			}
		} else if (name.equals("gs_android_actives.php")) {
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (JsonElement e : seed.getAsJsonArray("actives")) all.add(e);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			JsonArray list = new JsonArray();
			for (JsonElement e : slice(all, page, per)) {
				String start = str(e, "start_time"), end = str(e, "end_time");
				String status = today.compareTo(end) > 0 ? "已结束" : today.compareTo(start) >= 0 ? "进行中" : "未开始";
				JsonObject f = forum(num(e, "fid"));
				list.add(obj("aid", String.valueOf(num(e, "aid")), "classid", "", "title", str(e, "title"), "url", str(e, "url"), "logo", abs(str(e, "logo")),
						"start_time", start, "end_time", end, "address", f == null ? "" : str(f, "name"), "tid", String.valueOf(num(e, "tid")),
						"description", str(e, "description"), "status", status));
			}
			json(x, 200, obj("page", array(per, page, all.size()), "list", list));
		} else if (name.equals("gs_android_search.php")) {
			String keyword = params(raw, GBK).get("keyword");
			int fid = intOf(q.get("fid"), 0);
			if (fid != 0 && forum(fid) == null) { json(x, 404, obj("result", 0)); return; }
			List<JsonObject> hits = new ArrayList<JsonObject>();
			if ("2".equals(q.get("step")) && keyword != null && !keyword.trim().isEmpty()) // the search runs at step 2 only
				for (JsonElement e : seed.getAsJsonArray("threads"))
					if ((fid == 0 || num(e, "fid") == fid) && str(e, "subject").toLowerCase().contains(keyword.trim().toLowerCase())) hits.add(e.getAsJsonObject());
			Collections.sort(hits, byTid);
			JsonArray list = new JsonArray();
			for (JsonObject t : slice(hits, page, per)) {
				JsonObject op = t.getAsJsonArray("posts").get(0).getAsJsonObject();
				list.add(obj("fid", String.valueOf(num(t, "fid")), "tid", String.valueOf(num(t, "tid")), "subject", str(t, "subject"),
						"author", str(user(num(op, "uid")), "name"), "postdate", str(op, "date"), "hits", String.valueOf(num(t, "views")),
						"replies", String.valueOf(replies(t)), "ifupload", ifupload(t)));
			}
			if (hits.isEmpty() && page == 1) list.add(obj("tid", "0", "subject", "")); // "no result": one row with an empty subject
			json(x, 200, obj("page", array(hits.size(), page, per), "lists", list));
		} else if (name.equals("gs_android_image.php")) {
			int i = raw.indexOf("path=");
			String path = i < 0 ? "" : raw.substring(i + 5);
			byte[] b = image(path);
			if (b == null) { json(x, 200, obj("result", 0)); return; }
			b = scale(b, intOf(q.get("width"), 0), intOf(q.get("height"), 0));
			send(x, 200, mime(b), b);
		} else if (name.equals("gs_android_user.php")) {
			Map<String, String> form = params(body(x), UTF8);
			String user = form.get("pwuser");
			for (JsonElement u : seed.getAsJsonArray("users")) {
				if (str(u, "name").equals(user) && str(u, "password").equals(form.get("pwpwd"))) {
					String sid = UUID.randomUUID().toString().replace("-", "");
					sessions.put(sid, num(u, "uid"));
					x.getResponseHeaders().add("Set-Cookie", "winduser=" + sid + "; Path=/");
					record("signin user=" + user + " uid=" + num(u, "uid"));
					json(x, 200, array(num(u, "uid"), hash(u), "", str(u, "name")));
					return;
				}
			}
			record("signin user=" + user + " refused");
			json(x, 200, array(0));
		} else if (name.equals("gs_android_post.php")) {
			post(x);
		} else json(x, 404, obj("result", 0));
	}

	// ---------------------------------------------------------------- writes
	void post(HttpExchange x) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		List<byte[]> files = new ArrayList<byte[]>();
		multipart(x, f, files);
		Integer uid = sessionUid(x);
		if (uid == null && f.get("verify") != null)
			for (JsonElement u : seed.getAsJsonArray("users")) if (hash(u).equals(f.get("verify"))) uid = num(u, "uid");
		boolean reply = "reply".equals(f.get("action"));
		String title = f.containsKey("atc_title") ? f.get("atc_title").trim() : "";
		String content = f.containsKey("atc_content") ? f.get("atc_content").trim() : "";
		JsonObject t = reply ? thread(intOf(f.get("tid"), -1)) : null;
		JsonObject forum = forum(reply ? (t == null ? -1 : num(t, "fid")) : intOf(f.get("fid"), -1));
		String refused = uid == null ? "您还没有登录或登录已过期，请重新登录！"
				: content.replaceAll("(?i)<br\\s*/?>|<p[^>]*>|</p>|&nbsp;|\\s", "").isEmpty() ? "帖子内容不能为空！"
				: reply && t == null ? "帖子不存在！"
				: forum == null ? "版块不存在！"
				: !reply && title.isEmpty() ? "标题不能为空！" : null;
		for (byte[] b : files) if (refused == null && mime(b).equals("application/octet-stream")) refused = "附件只能是gif或jpg图片！";
		if (refused != null) {
			record("post refused action=" + f.get("action") + " fid=" + f.get("fid") + " tid=" + f.get("tid") + " reason=" + refused);
			json(x, 200, obj("result", 0, "message", refused));
			return;
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		JsonArray atts = new JsonArray();
		for (byte[] b : files) {
			String m = mime(b);
			String url = "attachment/Mon_" + new SimpleDateFormat("yyMM").format(new Date()) + "/" + num(forum, "fid") + "_" + uid + "_"
					+ uploads.incrementAndGet() + (m.endsWith("gif") ? ".gif" : m.endsWith("png") ? ".png" : ".jpg");
			uploaded.put(url, b);
			atts.add(url);
		}
		// face codes of the app's face table ([s:N]) become the smiley pictures, as the forum shows them
		content = content.replaceAll("\\[s:(\\w+)\\]", "<img src=\"" + FORUM + "images/post/smile/kkcat/$1.gif\" />");
		title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); // titles are shown through Html.fromHtml
		JsonObject p = obj("uid", uid, "date", date, "content", content, "title", title, "attachments", atts);
		if (!reply) {
			int tid = 0;
			for (JsonElement e : seed.getAsJsonArray("threads")) tid = Math.max(tid, num(e, "tid"));
			t = obj("tid", tid + 1, "fid", num(forum, "fid"), "type", intOf(f.get("p_type"), 0), "subject", title, "views", 0, "posts", new JsonArray());
			seed.getAsJsonArray("threads").add(t);
		}
		t.getAsJsonArray("posts").add(p);
		int lou = t.getAsJsonArray("posts").size() - 1;
		record((reply ? "reply" : "newthread") + " tid=" + num(t, "tid") + " fid=" + num(t, "fid") + " lou=" + lou + " user=" + str(user(uid), "name")
				+ " type=" + num(t, "type") + " title=" + title + " content=" + content + " attachments=" + atts);
		json(x, 200, obj("result", 1, "tid", num(t, "tid"), "lou", lou, "message", reply ? "回复成功" : "发帖成功"));
	}

	void push(HttpExchange x, Map<String, String> q) throws Exception {
		String a = String.valueOf(q.get("a"));
		String scalar = "1";
		if (a.equals("registerphone")) record("register deviceid=" + q.get("deviceid") + " companyid=" + q.get("companyid"));
		else if (a.equals("phoneLogin") && q.containsKey("id")) record("logoutreport id=" + q.get("id"));
		else if (a.equals("phoneLogin")) {
			scalar = String.valueOf(++reportId);
			record("loginreport id=" + scalar + " forumname=" + q.get("forumname") + " uid=" + q.get("uid") + " mobilemodel=" + q.get("mobilemodel")
					+ " mobileversion=" + q.get("mobileversion") + " mobilenumber=" + q.get("mobilenumber") + " company_id=" + q.get("company_id"));
		} else if (a.equals("dofeeback")) {
			Map<String, String> f = params(body(x), UTF8);
			record("crash uid=" + f.get("uid") + " username=" + f.get("username") + " company_id=" + f.get("company_id") + " phone_type=" + f.get("phone_type")
					+ " back_type=" + f.get("back_type") + " ip=" + f.get("ip") + " memo=" + f.get("memo"));
		} else if (a.equals("getmessage")) {
			LinkedList<String> queue = messages.get(q.get("deviceid"));
			scalar = queue == null || queue.isEmpty() ? "" : queue.removeFirst();
		} else if (a.equals("sendmessage")) {
			if (!messages.containsKey(q.get("deviceid"))) messages.put(q.get("deviceid"), new LinkedList<String>());
			messages.get(q.get("deviceid")).add(String.valueOf(q.get("text")));
			record("sendmessage deviceid=" + q.get("deviceid") + " text=" + q.get("text"));
		} else { json(x, 404, obj("scalar", "0")); return; }
		json(x, 200, obj("scalar", scalar));
	}

	void updateXml(HttpExchange x) throws Exception {
		JsonObject u = seed.getAsJsonObject("update");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n  <data>\n");
		for (String k : new String[] {"verName", "verCode", "apihost", "apkUrl", "updateInfo"})
			b.append("    <").append(k).append('>').append(u.get(k).getAsString().replace("&", "&amp;").replace("<", "&lt;")).append("</").append(k).append(">\n");
		send(x, 200, "text/xml; charset=utf-8", b.append("  </data>\n</update>\n").toString().getBytes(UTF8));
	}

	void stub(HttpExchange x, String name, Map<String, String> q) throws Exception {
		if (name.equals("reset")) reset();
		else if (name.equals("update")) {
			for (Map.Entry<String, String> e : q.entrySet()) seed.getAsJsonObject("update").addProperty(e.getKey(), e.getValue());
			record("update " + q);
		} else if (!name.equals("log")) { send(x, 404, "text/plain", "not found".getBytes(UTF8)); return; }
		StringBuilder b = new StringBuilder();
		for (String l : log) b.append(l).append('\n');
		send(x, 200, "text/plain; charset=utf-8", b.toString().getBytes(UTF8));
	}

	void record(String line) {
		line = line.replace("\r", "").replace("\n", "\\n");
		log.add(line);
		System.out.println("[stub] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
	}

	// ---------------------------------------------------------------- data
	List<JsonObject> threads(int fid, boolean top) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("threads")) {
			JsonObject t = e.getAsJsonObject();
			if ((fid == 0 || num(t, "fid") == fid) && top == (t.has("top") && t.get("top").getAsBoolean())) out.add(t);
		}
		return out;
	}

	static final Comparator<JsonObject> byTid = new Comparator<JsonObject>() {
		public int compare(JsonObject a, JsonObject b) {
			return num(b, "tid") - num(a, "tid");
		}
	};
	static final Comparator<JsonObject> byLastPost = new Comparator<JsonObject>() {
		public int compare(JsonObject a, JsonObject b) {
			int c = lastDate(b).compareTo(lastDate(a));
			return c != 0 ? c : num(b, "tid") - num(a, "tid");
		}
	};

	static String lastDate(JsonObject t) {
		JsonArray p = t.getAsJsonArray("posts");
		return str(p.get(p.size() - 1), "date");
	}

	static int replies(JsonObject t) {
		return t.getAsJsonArray("posts").size() - 1;
	}

	JsonObject forum(int fid) {
		for (JsonElement g : seed.getAsJsonArray("groups"))
			for (JsonElement f : g.getAsJsonObject().getAsJsonArray("forums")) if (num(f, "fid") == fid) return f.getAsJsonObject();
		return null;
	}

	JsonObject thread(int tid) {
		for (JsonElement e : seed.getAsJsonArray("threads")) if (num(e, "tid") == tid) return e.getAsJsonObject();
		return null;
	}

	JsonObject user(int uid) {
		for (JsonElement u : seed.getAsJsonArray("users")) if (num(u, "uid") == uid) return u.getAsJsonObject();
		return obj("uid", uid, "name", "", "icon", "");
	}

	static String hash(JsonElement u) {
		return String.format("%08x", (num(u, "uid") + ":" + str(u, "name") + ":" + str(u, "password")).hashCode());
	}

	Integer sessionUid(HttpExchange x) {
		List<String> cookies = x.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String c : cookies) for (String kv : c.split(";\\s*"))
				if (kv.startsWith("winduser=") && sessions.containsKey(kv.substring(9))) return sessions.get(kv.substring(9));
		return null;
	}

	String typeName(JsonObject t) {
		JsonObject f = forum(num(t, "fid"));
		if (f != null && f.has("types")) for (JsonElement ty : f.getAsJsonArray("types")) if (num(ty, "id") == num(t, "type")) return str(ty, "name");
		return "";
	}

	static String ifupload(JsonObject t) {
		JsonObject op = t.getAsJsonArray("posts").get(0).getAsJsonObject();
		return op.has("attachments") && op.getAsJsonArray("attachments").size() > 0 || str(op, "content").matches("(?s).*src=['\"]http://((?!/post/smile/).)*?['\"].*") ? "1" : "0";
	}

	JsonObject threadItem(JsonObject t) {
		JsonObject op = t.getAsJsonArray("posts").get(0).getAsJsonObject();
		return obj("tid", String.valueOf(num(t, "tid")), "fid", String.valueOf(num(t, "fid")), "subject", str(t, "subject"), "author", str(user(num(op, "uid")), "name"),
				"type", typeName(t), "postdate", str(op, "date"), "replies", String.valueOf(replies(t)), "views", String.valueOf(num(t, "views")), "ifupload", ifupload(t));
	}

	JsonObject hotItem(JsonObject t) {
		JsonObject op = t.getAsJsonArray("posts").get(0).getAsJsonObject();
		return obj("tid", String.valueOf(num(t, "tid")), "fid", String.valueOf(num(t, "fid")), "title", str(t, "subject"), "author", str(user(num(op, "uid")), "name"),
				"authorid", String.valueOf(num(op, "uid")), "postdate", str(op, "date"), "ifupload", ifupload(t), "views", String.valueOf(num(t, "views")),
				"replies", String.valueOf(replies(t)));
	}

	JsonObject focusItem(JsonObject e) {
		JsonObject t = thread(num(e, "tid"));
		if (t == null) return obj("tid", "0", "title", str(e, "title"), "author", "", "postdate", "", "views", "0", "replies", "0", "ifupload", "0", "url", str(e, "url"));
		JsonObject h = hotItem(t);
		h.addProperty("url", FORUM + "read.php?tid=" + num(t, "tid"));
		return h;
	}

	JsonObject postItem(JsonObject t, int lou) {
		JsonObject p = t.getAsJsonArray("posts").get(lou).getAsJsonObject(), u = user(num(p, "uid"));
		JsonArray atts = new JsonArray();
		if (p.has("attachments")) for (JsonElement a : p.getAsJsonArray("attachments")) atts.add(obj("url", a.getAsString()));
		return obj("fid", num(t, "fid"), "tid", num(t, "tid"), "lou", lou, "authorid", num(u, "uid"), "subject", lou == 0 ? str(t, "subject") : str(p, "title"),
				"content", str(p, "content"), "author", str(u, "name"), "postdate", str(p, "date"), "micon", abs(str(u, "icon")), "attachments", atts);
	}

	/** The bytes at an image URL of the forum host: an upload, a seed file or a smiley; null when there is none. */
	byte[] image(String url) throws Exception {
		if (!url.startsWith(FORUM)) return null;
		String path = url.substring(FORUM.length());
		if (uploaded.containsKey(path)) return uploaded.get(path);
		JsonObject files = seed.getAsJsonObject("files");
		if (files.has(path)) return Files.readAllBytes(new File(new File(dir, "seed"), files.get(path).getAsString()).toPath());
		Matcher m = Pattern.compile("images/post/smile/kkcat/(\\d+)\\.gif").matcher(path);
		if (!m.matches()) return null;
		int n = Integer.parseInt(m.group(1));
		BufferedImage b = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		g.setColor(new java.awt.Color(smileyColour(n)));
		g.fillRect(0, 0, 20, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(b, "gif", out);
		return out.toByteArray();
	}

	static int smileyColour(int n) {
		return java.awt.Color.HSBtoRGB((n * 0.13f) % 1f, 0.8f, 0.9f) & 0xFFFFFF;
	}

	/** Scaled to width x height, or to width keeping the ratio (never enlarged) when no height is asked. */
	static byte[] scale(byte[] bytes, int w, int h) throws Exception {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
		if (src == null || w <= 0) return bytes;
		w = Math.min(w, 2048);
		if (h <= 0) {
			if (w >= src.getWidth()) return bytes;
			h = Math.max(1, src.getHeight() * w / src.getWidth());
		}
		h = Math.min(h, 2048);
		boolean jpg = mime(bytes).equals("image/jpeg");
		BufferedImage dst = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, jpg ? "jpg" : "png", out);
		return out.toByteArray();
	}

	static String mime(byte[] b) {
		if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
		return "application/octet-stream";
	}

	static String abs(String path) {
		return path == null || path.isEmpty() || path.startsWith("http://") ? (path == null ? "" : path) : FORUM + path;
	}

	// ---------------------------------------------------------------- http and json helpers
	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static String body(HttpExchange x) throws Exception {
		return new String(readAll(x.getRequestBody()), "ISO-8859-1"); // urlencoded: ASCII; decoded per form charset in params()
	}

	/** Query or urlencoded form; every value percent-decoded with the charset the sender used. */
	static Map<String, String> params(String s, Charset cs) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try {
				v = URLDecoder.decode(v, cs.name());
			} catch (IllegalArgumentException e) {
				// not percent-encoded (the app leaves some values raw): kept as sent
			}
			m.put(k, v);
		}
		return m;
	}

	/** multipart/form-data: text parts into f (UTF-8), file parts (with a filename) into files. */
	static void multipart(HttpExchange x, Map<String, String> f, List<byte[]> files) throws Exception {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int bi = type.indexOf("boundary=");
		if (bi < 0) return;
		byte[] body = readAll(x.getRequestBody());
		byte[] delim = ("--" + type.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past "\r\n" (or "--" at the end)
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, UTF8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (name.find()) {
					if (head.contains("filename=")) {
						if (content.length > 0) files.add(content);
					} else f.put(name.group(1), new String(content, UTF8));
				}
			}
			pos = next;
		}
	}

	static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	static void send(HttpExchange x, int status, String type, byte[] b) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = x.getResponseBody();
		out.write(b);
		out.close();
	}

	/** JSON as PHP's json_encode writes it: every non-ASCII character escaped, so it survives any charset. */
	static void json(HttpExchange x, int status, JsonElement e) throws Exception {
		StringBuilder b = new StringBuilder();
		// Slashes are written as they are here, unlike PHP's json_encode, which by default writes
		// "/" as "\/"; a JSON decoder reads both forms as the same string.
		for (char c : GSON.toJson(e).toCharArray()) {
			if (c < 0x80) b.append(c);
			else b.append(String.format("\\u%04x", (int) c));
		}
		send(x, status, "application/json; charset=utf-8", b.toString().getBytes(UTF8));
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], element(kv[i + 1]));
		return o;
	}

	static JsonArray array(Object... items) {
		JsonArray a = new JsonArray();
		for (Object i : items) a.add(element(i));
		return a;
	}

	static JsonElement element(Object v) {
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		return new JsonPrimitive(String.valueOf(v));
	}

	static <T> List<T> slice(List<T> all, int page, int per) {
		int from = Math.max(0, (page - 1) * Math.max(per, 1));
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + Math.max(per, 1)));
	}

	static String str(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static int num(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? 0 : v.getAsInt();
	}

	static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
