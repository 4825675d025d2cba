// Stand-in for the app's backend, http://<host>:81/index.do?method=LB.… (the real server can't be had).
// A small working replacement written from the app's callers: it listens on 127.0.0.1:81, serves
// /index.do only (no images), keeps its data in memory (loaded from stubs/server/data.json, relative
// to the working directory) and computes every answer from that data and what earlier requests
// changed. It serves the one app on this machine, so it keeps one session: a login makes that user
// the current one until LB.User.Logout.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
	private static final String FILE = "stubs/server/data.json";
	private static final String KEEPER = "standin-backend";
	private static final String MF = "LB.MemberCenter.MemberFriend.";
	/** Picture path key by item type (index 1–5), as MyPictures and FriendPictures spell them. */
	private static final String[] MY_KEYS = {"", "rest_img_path", "dishes_img_path", "dynamic_img_path",
			"rest_comm_img_path", "dishes_comm_img_path"};
	private static final String[] FRIEND_KEYS = {"", "rest_img_path", "dishes_img_path", "dynamic_img_path",
			"restcomm_img_path", "dishescomm_img_path"};
	private static final Set<String> NEED_LOGIN = Set.of("LB.User.Get", MF + "addAttens", MF + "cancelAttens",
			MF + "GetOtherAndMemRelate", MF + "GetAttensList", MF + "GetFansList", "LB.MemberCenter.MyPictures",
			"LB.Release.LeaveMessage", "LB.MemberDynamic.ReviewsDynamic", "LB.MemberDynamic.ReplyDynamicComments",
			"LB.Praise.IfPraised", "LB.Dynamic.GivePraise", "LB.Error.ReportError", "LB.Share.AddShare");
	/** Guards data and the session; the HTTP thread takes it for each request. */
	private static final Object DATA = new Object();

	private static Thread keeper; // alive while this copy's server runs; interrupting it stops the server
	private static JSONObject data;
	private static int current; // userID of the logged-in user, 0 when nobody is

	private BackendServer() {
	}

	/** Starts the server once (later calls do nothing while it runs). If another copy of this class
	 *  (another class loader, e.g. a second Robolectric sandbox) holds the port, it takes it over. */
	public static synchronized void start() {
		if (keeper != null && keeper.isAlive())
			return;
		synchronized (DATA) {
			if (data == null)
				load();
		}
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (KEEPER.equals(t.getName())) {
				t.interrupt();
				join(t);
			}
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.createContext("/index.do", BackendServer::handle);
		s.start();
		keeper = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				s.stop(0);
			}
		}, KEEPER);
		keeper.setDaemon(true);
		keeper.start();
	}

	/** Stops the server (the port is closed: requests fail as with a server that is down). Data and
	 *  session are kept for a later start(). */
	public static synchronized void stop() {
		if (keeper == null)
			return;
		keeper.interrupt();
		join(keeper);
		keeper = null;
	}

	/** Reloads the data from the file and ends the session. */
	public static void reset() {
		synchronized (DATA) {
			load();
		}
	}

	/** The live data (the file's shape); changes made to it show in the next answers. */
	public static JSONObject data() {
		synchronized (DATA) {
			if (data == null)
				load();
			return data;
		}
	}

	private static void load() {
		try {
			data = new JSONObject(Files.readString(Path.of(FILE), UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		}
		current = 0;
	}

	private static void join(Thread t) {
		try {
			t.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		JSONObject out;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			synchronized (DATA) {
				out = ex.getRequestURI().getPath().equals("/index.do") ? answer(p.getOrDefault("method", ""), p) : null;
			}
			if (out == null) {
				code = 404;
				out = fail("no such method");
			}
		} catch (Exception e) {
			code = 500;
			out = new JSONObject();
		}
		byte[] body = out.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // not form-encoded
		}
	}

	private static JSONObject answer(String m, Map<String, String> p) throws JSONException {
		JSONObject me = current == 0 ? null : user(current);
		int myId = me == null ? 0 : current;
		String fid = p.get("friend_userID");
		switch (m) {
		case "LB.User.Login": {
			String uname = p.getOrDefault("uname", "");
			JSONObject u = uname.isEmpty() ? null : find("users", "uname", uname);
			if (u == null || !u.optString("password").equals(p.get("pwd")))
				return fail("用户名或密码错误");
			current = u.getInt("userID");
			return ok(status(true).put("userID", current));
		}
		case "LB.User.ifLogin":
			return ok(status(me != null));
		case "LB.User.OtherWay_login": {
			String weibo = p.getOrDefault("weibo", "");
			if (weibo.isEmpty())
				return fail("缺少第三方账号");
			JSONObject u = find("users", "weibo", weibo);
			if (u == null) {
				u = new JSONObject().put("userID", nextId()).put("weibo", weibo)
						.put("nick", dec(p.getOrDefault("nick", ""))).put("defaulthead", p.getOrDefault("headImg", ""))
						.put("level", "新手").put("level_id", 1).put("vtype", 1).put("medals", new JSONArray());
				arr("users").put(u);
			}
			current = u.getInt("userID");
			return ok(status(true).put("userID", current));
		}
		case "LB.User.Logout":
			current = 0;
			return new JSONObject().put("result", "success").put("info", "退出登录成功");
		case MF + "Get": {
			JSONObject f = user(fid);
			if (f == null)
				return fail("用户不存在");
			int id = f.getInt("userID");
			JSONObject u = copy(f, new JSONObject(), "userID", "nick", "level", "level_id", "motto", "defaulthead")
					.put("vtype", f.getInt("vtype")).put("medals", f.optJSONArray("medals") == null ? new JSONArray() : f.get("medals"));
			JSONObject info = new JSONObject().put("user", counts(u, id))
					.put("dianpingnum", f.optInt("dianpingnum")).put("xiangcenum", xiangce(id));
			if (me != null) {
				JSONObject fl = follow(myId, id);
				if (fl != null)
					u.put("mem_friend", fl.getInt("id"));
				info.put("mf", new JSONObject().put("ifattention", fl != null));
			}
			return ok(info);
		}
		case MF + "GetFriendAttensList":
		case MF + "GetFriendFansList": {
			JSONObject f = user(fid);
			if (f == null)
				return fail("用户不存在");
			boolean fans = m.endsWith("FansList");
			return ok(new JSONObject().put(fans ? "fans" : "attentions", people(f.getInt("userID"), fans, myId, p)));
		}
		case "LB.MemberCenter.FriendPictures": {
			JSONObject f = user(fid);
			return f == null ? fail("用户不存在") : pictures(f.getInt("userID"), FRIEND_KEYS, p);
		}
		case "LB.Restaurant.GetBaseInfo": {
			JSONObject r = find("restaurants", "restaurant_id", p.get("restaurant_id"));
			return r == null ? fail("餐厅不存在") : ok(new JSONObject().put("restaurant", r));
		}
		case "LB.Digest.GetDigestinfo": {
			JSONObject d = find("digests", "digest_id", p.get("digest_id"));
			return d == null ? fail("文章不存在") : ok(new JSONObject().put("digestinfo", d));
		}
		case "LB.MemberCenter.Dynamic.GetFriendOneDynamic":
			return dynamic(find("dynamics", "dynamic_id", p.get("dynamic_id")));
		case "LB.Error.GetErrorType": {
			JSONArray all = arr("errorTypes"), types = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (String.valueOf(all.getJSONObject(i).opt("type")).equals(p.get("type")))
					types.put(copy(all.getJSONObject(i), new JSONObject(), "id", "typeName"));
			return ok(new JSONObject().put("errorType", types));
		}
		default:
			break;
		}
		if (me == null)
			return NEED_LOGIN.contains(m) ? fail("请先登录") : null;
		switch (m) {
		case "LB.User.Get": {
			JSONObject u = copy(me, new JSONObject(), "userID", "nick", "level", "level_id")
					.put("type_id", me.getInt("vtype")).put("motto", me.optString("motto"));
			copy(me, counts(u, myId), "defaulthead");
			return ok(new JSONObject().put("user", u).put("xiangcenum", xiangce(myId))
					.put("messagenum", me.optInt("messagenum")).put("dianpingnum", me.optInt("dianpingnum"))
					.put("collectnum", me.optInt("collectnum")));
		}
		case MF + "addAttens": {
			JSONObject f = user(fid);
			if (f == null || f.getInt("userID") == myId)
				return fail("不能关注该用户");
			JSONObject fl = follow(myId, f.getInt("userID"));
			if (fl == null)
				arr("follows").put(fl = new JSONObject().put("id", nextId()).put("user", myId).put("friend", f.getInt("userID")));
			return ok(status(true).put("mf_id", fl.getInt("id")));
		}
		case MF + "cancelAttens": {
			JSONArray fs = arr("follows");
			for (int i = 0; i < fs.length(); i++)
				if (String.valueOf(fs.getJSONObject(i).get("id")).equals(p.get("mem_friend"))
						&& fs.getJSONObject(i).getInt("user") == myId) {
					fs.remove(i);
					return ok(status(true));
				}
			return fail("没有该关注");
		}
		case MF + "GetOtherAndMemRelate": {
			JSONObject f = user(fid);
			if (f == null)
				return fail("用户不存在");
			JSONObject fl = follow(myId, f.getInt("userID"));
			return ok(new JSONObject().put("ifattens", fl != null).put("mf_id", fl == null ? 0 : fl.getInt("id"))
					.put("iffans", follow(f.getInt("userID"), myId) != null));
		}
		case MF + "GetAttensList":
			return ok(new JSONObject().put("attentions", people(myId, false, myId, p)));
		case MF + "GetFansList": {
			JSONArray fans = people(myId, true, myId, p);
			for (int i = 0; i < fans.length(); i++)
				if (!fans.getJSONObject(i).has("f_motto"))
					fans.getJSONObject(i).put("f_motto", ""); // this list's caller reads it unguarded
			return ok(new JSONObject().put("fans", fans));
		}
		case "LB.MemberCenter.MyPictures":
			return pictures(myId, MY_KEYS, p);
		case "LB.Release.LeaveMessage": {
			JSONObject r = find("restaurants", "restaurant_id", p.get("restaurant_id"));
			String c = p.getOrDefault("content", "");
			if (r == null || c.trim().isEmpty() || c.length() > 140)
				return fail("留言失败");
			arr("messages").put(new JSONObject().put("id", nextId()).put("userID", myId)
					.put("restaurant_id", r.get("restaurant_id")).put("content", c).put("createDate", now()));
			return ok(status(true));
		}
		case "LB.MemberDynamic.ReviewsDynamic": {
			JSONObject d = find("dynamics", "dynamic_id", p.get("dynamic_id"));
			String c = dec(p.getOrDefault("content", "")); // URL-encoded once more by the app
			if (d == null || c.trim().isEmpty())
				return fail("评论失败");
			int id = nextId();
			d.getJSONArray("comments").put(new JSONObject().put("id", id).put("f_userID", myId).put("content", c)
					.put("createDate", now()).put("replychildren", new JSONArray()));
			return ok(status(true).put("id", id));
		}
		case "LB.MemberDynamic.ReplyDynamicComments": {
			String c = dec(p.getOrDefault("content", "")); // URL-encoded once more by the app
			JSONArray ds = arr("dynamics");
			for (int i = 0; i < ds.length() && !c.trim().isEmpty(); i++) {
				JSONArray cs = ds.getJSONObject(i).getJSONArray("comments");
				for (int j = 0; j < cs.length(); j++)
					if (String.valueOf(cs.getJSONObject(j).get("id")).equals(p.get("dynamicReply_id"))) {
						cs.getJSONObject(j).getJSONArray("replychildren")
								.put(new JSONObject().put("nick", me.getString("nick")).put("reply", c));
						return ok(status(true));
					}
			}
			return fail("回复失败");
		}
		case "LB.Praise.IfPraised": {
			JSONObject d = "3".equals(p.get("type")) ? find("dynamics", "dynamic_id", p.get("appoint_id")) : null;
			return ok(status(d != null && contains(d.getJSONArray("praises"), myId)));
		}
		case "LB.Dynamic.GivePraise": {
			JSONObject d = find("dynamics", "dynamic_id", p.get("dynamic_id"));
			if (d == null || contains(d.getJSONArray("praises"), myId))
				return fail(d == null ? "动态不存在" : "您已经赞过了");
			d.getJSONArray("praises").put(myId);
			return ok(status(true).put("praiseNum", d.getJSONArray("praises").length()));
		}
		case "LB.Error.ReportError": {
			JSONObject d = find("dynamics", "dynamic_id", p.get("errorReport.memberDynamic.id"));
			JSONObject t = find("errorTypes", "id", p.get("errorReport.errorType.id"));
			if (d == null || t == null)
				return fail("报错失败");
			arr("errorReports").put(new JSONObject().put("id", nextId()).put("userID", myId)
					.put("dynamic_id", d.get("dynamic_id")).put("errorType_id", t.get("id")));
			return ok(status(true));
		}
		case "LB.Share.AddShare": {
			String type = p.getOrDefault("type", ""), item = p.getOrDefault("appoint_id", "");
			if (type.isEmpty() || item.isEmpty())
				return fail("分享失败");
			JSONArray ss = arr("shares");
			for (int i = 0; i < ss.length(); i++) {
				JSONObject s = ss.getJSONObject(i);
				if (s.getInt("userID") == myId && s.getString("type").equals(type) && s.getString("appoint_id").equals(item))
					return ok(new JSONObject().put("status", "shared"));
			}
			ss.put(new JSONObject().put("userID", myId).put("type", type).put("appoint_id", item).put("createDate", now()));
			return ok(new JSONObject().put("status", "success"));
		}
		default:
			return null;
		}
	}

	private static JSONObject dynamic(JSONObject d) throws JSONException {
		if (d == null)
			return fail("动态不存在");
		JSONArray cs = d.getJSONArray("comments"), comments = new JSONArray();
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.getJSONObject(i), u = user(c.get("f_userID"));
			comments.put(copy(c, new JSONObject(), "id", "f_userID").put("f_nick", u.getString("nick"))
					.put("defaulthead", u.optString("defaulthead")).put("vtype", u.getInt("vtype"))
					.put("createDate", c.getString("createDate")).put("content", c.getString("content"))
					.put("replychildren", c.getJSONArray("replychildren")));
		}
		JSONObject dyn = new JSONObject().put("dynamic_id", d.getInt("dynamic_id"))
				.put("praiseNum", d.getJSONArray("praises").length()).put("commentCount", cs.length());
		copy(d, dyn, "content", "createDate", "imagelist", "dynamic_img_path", "addr");
		JSONObject a = user(d.get("userID"));
		JSONObject userdata = copy(a, new JSONObject(), "userID", "nick", "defaulthead").put("vtype", a.getInt("vtype"));
		return ok(new JSONObject().put("dynamic", dyn).put("dynamicComments", comments).put("userdata", userdata));
	}

	/** The users that follow uid (fans) or that uid follows, each as the lists show a person. */
	private static JSONArray people(int uid, boolean fans, int myId, Map<String, String> p) throws JSONException {
		JSONArray fs = arr("follows"), r = new JSONArray();
		for (int i = 0; i < fs.length(); i++) {
			JSONObject f = fs.getJSONObject(i);
			if (f.getInt(fans ? "friend" : "user") != uid)
				continue;
			JSONObject u = user(f.get(fans ? "user" : "friend"));
			int id = u.getInt("userID");
			JSONObject mine = myId == 0 ? null : follow(myId, id);
			JSONObject e = new JSONObject().put("friendID", id).put("f_nick", u.getString("nick"));
			if (u.has("motto"))
				e.put("f_motto", u.get("motto"));
			if (u.has("defaulthead"))
				e.put("f_defaulthead", u.get("defaulthead"));
			e.put("f_vtype", u.getInt("vtype")).put("f_type", u.getInt("vtype")).put("ifattention", mine != null)
					.put("iffans", myId != 0 && follow(id, myId) != null);
			if (mine != null)
				e.put("mem_friend", mine.getInt("id"));
			r.put(e);
		}
		return page(r, p);
	}

	private static JSONObject pictures(int uid, String[] keys, Map<String, String> p) throws JSONException {
		JSONArray all = arr("pictures"), items = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject pic = all.getJSONObject(i);
			if (pic.getInt("userID") == uid)
				items.put(new JSONObject().put("type", pic.getInt("type")).put("imagelist", pic.getJSONArray("imagelist"))
						.put(keys[pic.getInt("type")], pic.getString("path")));
		}
		return ok(new JSONObject().put("items", page(items, p)));
	}

	private static JSONArray page(JSONArray a, Map<String, String> p) throws JSONException {
		int no = num(p.get("page_no"), 1), size = num(p.get("page_size"), Integer.MAX_VALUE / 2);
		JSONArray r = new JSONArray();
		for (int i = (no - 1) * size; i < a.length() && i < (long) no * size; i++)
			r.put(a.get(i));
		return r;
	}

	private static int num(String s, int def) {
		try {
			int n = Integer.parseInt(s);
			return n < 1 ? def : n;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Puts the counts that come from the data: posts, follows and fans. */
	private static JSONObject counts(JSONObject u, int id) throws JSONException {
		int posts = 0, follows = 0, fans = 0;
		JSONArray ds = arr("dynamics"), fs = arr("follows");
		for (int i = 0; i < ds.length(); i++)
			posts += ds.getJSONObject(i).getInt("userID") == id ? 1 : 0;
		for (int i = 0; i < fs.length(); i++) {
			follows += fs.getJSONObject(i).getInt("user") == id ? 1 : 0;
			fans += fs.getJSONObject(i).getInt("friend") == id ? 1 : 0;
		}
		return u.put("dynamicNum", posts).put("guanzhuNum", follows).put("fensiNum", fans);
	}

	/** Number of pictures in the user's album. */
	private static int xiangce(int id) throws JSONException {
		int n = 0;
		JSONArray ps = arr("pictures");
		for (int i = 0; i < ps.length(); i++)
			n += ps.getJSONObject(i).getInt("userID") == id ? ps.getJSONObject(i).getJSONArray("imagelist").length() : 0;
		return n;
	}

	private static JSONObject follow(int user, int friend) throws JSONException {
		JSONArray fs = arr("follows");
		for (int i = 0; i < fs.length(); i++)
			if (fs.getJSONObject(i).getInt("user") == user && fs.getJSONObject(i).getInt("friend") == friend)
				return fs.getJSONObject(i);
		return null;
	}

	private static boolean contains(JSONArray a, int v) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getInt(i) == v)
				return true;
		return false;
	}

	private static JSONObject user(Object id) throws JSONException {
		return id == null ? null : find("users", "userID", String.valueOf(id));
	}

	private static JSONObject find(String list, String key, String value) throws JSONException {
		JSONArray a = arr(list);
		for (int i = 0; value != null && i < a.length(); i++)
			if (a.getJSONObject(i).has(key) && String.valueOf(a.getJSONObject(i).get(key)).equals(value))
				return a.getJSONObject(i);
		return null;
	}

	private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String k : keys)
			if (from.has(k))
				to.put(k, from.get(k));
		return to;
	}

	private static JSONArray arr(String key) throws JSONException {
		return data.getJSONArray(key);
	}

	private static int nextId() throws JSONException {
		int n = data.getInt("nextId");
		data.put("nextId", n + 1);
		return n;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject status(boolean ok) throws JSONException {
		return new JSONObject().put("status", ok);
	}

	private static JSONObject ok(JSONObject info) throws JSONException {
		return new JSONObject().put("result", "success").put("info", info);
	}

	private static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("result", "fail").put("info", status(false).put("err_msg", msg));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
