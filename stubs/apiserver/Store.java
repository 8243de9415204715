/*
 * Part of the stand-in for the app's backend API server (see ApiServer), which can't be had: the
 * in-memory state (accounts with tokens, profiles, albums, posts and replies, praise, friends,
 * collections, visitors, black list, complaints, system messages, events with comments and
 * members, IM messages) and one handler per request path. Every answer carries ret and errcode
 * (0 = done), msg and the server timestamp in seconds.
 */
package apiserver;

import static apiserver.Json.obj;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

	static final String PIC_PATH = "/pic/";
	/** A stored picture as the app asks for it: /api, a size, the stored path, _NNN before ".jpg". */
	static final String PICTURE = "(/api(/(160|460|640|2000))?)?/*(" + PIC_PATH + "\\d+)(_\\d+)?\\.jpg";

	/** The app version the server offers (the client's versionCode is 1). */
	public static int version = 1;

	static final int NO_TOKEN = 3;
	static final int BAD_REQUEST = -1;

	/** The largest picture the server takes, in bytes. */
	static final int MAX_PICTURE = 4 * 1024 * 1024;

	static class User {
		long uid;
		String email, nick, pwd, impwd, token, hyjToken;
		Map<String, String> p = new LinkedHashMap<String, String>();
		double lng, lat;
		long lastvisit, reg;
		List<Long> album = new ArrayList<Long>();
		Map<String, Map<String, Object>> sync = new LinkedHashMap<String, Map<String, Object>>();
		Set<Long> friends = new LinkedHashSet<Long>();
		Set<Long> blacks = new LinkedHashSet<Long>();
		Set<Long> collects = new LinkedHashSet<Long>();
		Set<Long> flowersFrom = new LinkedHashSet<Long>();
		Map<Long, Long> visitors = new LinkedHashMap<Long, Long>();
		List<Map<String, Object>> inbox = new ArrayList<Map<String, Object>>();
		Set<Long> requests = new LinkedHashSet<Long>();
		List<Map<String, Object>> sysmess = new ArrayList<Map<String, Object>>();
	}

	static class Post {
		long id, uid, ts, rootId, parentId, eventId;
		String text, image = "", from = "", location = "";
		int hide;
		double lng, lat;
		boolean deleted;
		Set<Long> praises = new LinkedHashSet<Long>();
	}

	static class Event {
		long id, host, ts;
		String title, addr, sdate, edate, message, pic = "", province, city, lng, lat;
		int status = 1;
		String closemsg;
		Set<Long> members = new LinkedHashSet<Long>();
		List<String> reports = new ArrayList<String>();
		List<String> album = new ArrayList<String>();
	}

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, User> byToken = new HashMap<String, User>();
	private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	private final Map<Long, Event> events = new LinkedHashMap<Long, Event>();
	private final Map<Long, String> pictures = new HashMap<Long, String>();
	private final Map<String, byte[]> pictureBytes = new HashMap<String, byte[]>();
	private final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();
	private final Map<String, byte[]> imFiles = new HashMap<String, byte[]>();
	private long nextUid = 10001, nextId = 1;

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> ok(Object data) {
		Map<String, Object> m = obj("ret", 0, "errcode", 0, "msg", "ok", "timestamp", now());
		if (data != null)
			m.put("data", data);
		return m;
	}

	static Map<String, Object> fail(int code, String msg) {
		return obj("ret", code, "errcode", code, "msg", msg, "timestamp", now());
	}

	/** Text the client form-encoded once more before sending. */
	static String twice(String s) {
		return s == null ? null : ApiServer.decode(s);
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	/** A page of a list: from start, at most n items. */
	static <T> List<T> page(List<T> all, int start, int n) {
		if (start < 0)
			start = 0;
		if (n <= 0)
			n = 10;
		if (start >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList(start, Math.min(all.size(), start + n)));
	}

	// ------------------------------------------------------------------ accounts

	/** Creates an account; the password is the client's MD5 digest (or null for sign-in accounts). */
	public synchronized User register(String email, String nick, String pwdMd5, String sex) {
		User u = new User();
		u.uid = nextUid++;
		u.email = email;
		u.nick = nick;
		u.pwd = pwdMd5 == null ? null : pwdMd5.toLowerCase();
		u.impwd = md5(UUID.randomUUID().toString()).substring(0, 12);
		String[] keys = { "sex", "birth_year", "birth_month", "birth_day", "ismarry", "location",
				"signature", "job", "homepage", "personalspurpose", "background", "bgitem",
				"frequented", "friendset", "privacyposition", "graduated", "country_code",
				"province_code", "city_code", "head", "introduction", "hobby", "indexset" };
		for (String k : keys)
			u.p.put(k, "");
		u.p.put("sex", empty(sex) ? "0" : sex);
		u.p.put("friendset", "0");
		u.p.put("privacyposition", "0");
		u.p.put("country_code", "1");
		u.lastvisit = u.reg = now();
		users.put(u.uid, u);
		newToken(u);
		return u;
	}

	private void newToken(User u) {
		if (u.token != null)
			byToken.remove(u.token);
		u.token = md5(UUID.randomUUID().toString());
		u.hyjToken = md5(u.token);
		byToken.put(u.token, u);
	}

	private User byEmail(String email) {
		if (empty(email))
			return null;
		for (User u : users.values())
			if (email.equalsIgnoreCase(u.email))
				return u;
		return null;
	}

	private User byName(String name) {
		if (empty(name))
			return null;
		User u = byEmail(name);
		if (u != null)
			return u;
		for (User x : users.values())
			if (name.equals(String.valueOf(x.uid)) || name.equals(x.nick))
				return x;
		return null;
	}

	private User byUid(String uid) {
		try {
			return users.get(Long.parseLong(uid.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	private User bySync(String platform, String openid) {
		if (empty(platform) || empty(openid))
			return null;
		for (User u : users.values()) {
			Map<String, Object> s = u.sync.get(platform);
			if (s != null && openid.equals(s.get("openid")))
				return u;
		}
		return null;
	}

	/** The data the client saves after logging in (LoginActivity.saveUserData). */
	private Map<String, Object> login(User u) {
		u.lastvisit = now();
		return obj("token", u.token, "haoyoujie_token", u.hyjToken, "nick", u.nick, "name",
				name(u), "password", u.impwd, "uid", String.valueOf(u.uid), "setsync", !u.sync.isEmpty(), "isnopwd",
				u.pwd == null ? "1" : "0");
	}

	/** The account name the client passes back (collections, timelines, visitors). */
	private static String name(User u) {
		return String.valueOf(u.uid);
	}

	private void bind(User u, Map<String, String> q) {
		String platform = q.get("platform");
		if (empty(platform))
			return;
		Map<String, Object> s = obj("platform", platform, "state", "1", "openid",
				q.get("openid") == null ? "" : q.get("openid"), "bindname",
				q.get("bindname") == null ? "" : q.get("bindname"));
		for (String k : new String[] { "oauth_token", "oauth_token_secret", "access_token",
				"remind_in", "uname" })
			s.put(k, q.get(k) == null ? "" : q.get(k));
		u.sync.put(platform, s);
	}

	// ------------------------------------------------------------------ views of the state

	private static int age(User u) {
		return num(u.p.get("birth_year"), 0);
	}

	private String head(User u) {
		return u.p.get("head");
	}

	private static String distance(User me, User u) {
		if (me == null || (u.lng == 0 && u.lat == 0) || (me.lng == 0 && me.lat == 0))
			return "";
		return String.valueOf((long) metres(me.lng, me.lat, u.lng, u.lat));
	}

	/** The great-circle distance in metres between two positions (haversine). */
	private static double metres(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private List<Object> interests(User u) {
		List<Object> l = new ArrayList<Object>();
		for (String t : u.p.get("hobby").split("[,，\\s]+"))
			if (t.length() > 0)
				l.add(obj("name", t, "tagname", t));
		return l;
	}

	/** A user as the lists (friends, search, visitors, members, praise) show one. */
	private Map<String, Object> brief(User u, User me) {
		int y = age(u), m = num(u.p.get("birth_month"), 1), d = num(u.p.get("birth_day"), 1);
		String sex = u.p.get("sex");
		return obj("uid", String.valueOf(u.uid), "name", name(u), "nick", u.nick, "head", head(u),
				"sex", sex, "gender", sex, "birthyear", y, "birthmonth", m, "birthday", d,
				"birth_year", String.valueOf(y), "birth_month", String.valueOf(m), "birth_day",
				String.valueOf(d), "distance", distance(me, u), "flowernum",
				String.valueOf(u.flowersFrom.size()), "introduction", u.p.get("introduction"),
				"signature", u.p.get("signature"), "location", u.p.get("location"), "lastvisit",
				String.valueOf(u.lastvisit), "newdate", String.valueOf(u.lastvisit), "province",
				u.p.get("province_code"), "city", u.p.get("city_code"), "lng", u.lng, "lat", u.lat,
				"interest", interests(u));
	}

	/** A whole profile (UserData.initUserData, UserAct.initUserData). */
	private Map<String, Object> profile(User u, User me) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(brief(u, me));
		for (Map.Entry<String, String> e : u.p.entrySet())
			m.put(e.getKey(), e.getValue());
		m.put("email", u.email == null ? "" : u.email);
		m.put("flowernum", String.valueOf(u.flowersFrom.size()));
		m.put("sync", Json.list(u.sync.values()));
		m.put("interest", interests(u));
		m.put("isidol", me != null && me.friends.contains(u.uid));
		m.put("iscollect", me != null && me.collects.contains(u.uid));
		m.put("isblack", me != null && me.blacks.contains(u.uid));
		return m;
	}

	private Map<String, Object> reReply(Post r) {
		User a = users.get(r.uid);
		return obj("id", String.valueOf(r.id), "origtext", r.text, "text", r.text, "mcount",
				children(r.id).size(), "nick", a.nick, "uid", String.valueOf(a.uid), "head",
				head(a), "timestamp", r.ts, "Timestamp", r.ts);
	}

	/** A reply with its own replies (json.bean.Reply). */
	private Map<String, Object> reply(Post r) {
		Map<String, Object> m = reReply(r);
		List<Object> sub = new ArrayList<Object>();
		for (Post c : children(r.id))
			sub.add(reReply(c));
		m.put("subreply", obj("data", sub));
		return m;
	}

	private List<Post> children(long parent) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts.values())
			if (!p.deleted && p.parentId == parent)
				l.add(p);
		Collections.reverse(l);
		return l;
	}

	/** A post as the timelines and the detail show one; replies up to fetch of them. */
	private Map<String, Object> post(Post p, User me, int fetch) {
		User a = users.get(p.uid);
		List<Post> replies = children(p.id);
		int copies = 0;
		for (Post x : posts.values())
			if (!x.deleted && x.rootId == p.id)
				copies++;
		Map<String, Object> m = obj("id", String.valueOf(p.id), "uid", String.valueOf(a.uid),
				"name", name(a), "nick", a.nick, "head", head(a), "origtext", p.text, "text",
				p.text, "image", p.image, "timestamp", p.ts, "from", p.from, "location",
				p.location, "hide", p.hide, "type", 1, "count", copies,
				"mcount", replies.size(), "replycount", replies.size(), "praisenum",
				p.praises.size(), "ispraise", me != null && p.praises.contains(me.uid), "self",
				me != null && me.uid == p.uid);
		if (p.rootId != 0)
			source(m, posts.get(p.rootId), me);
		List<Object> rl = new ArrayList<Object>();
		for (Post r : page(replies, 0, fetch))
			rl.add(reply(r));
		m.put("replylist", rl);
		return m;
	}

	/** The post a forward or a reply answers; type 2 when it has been deleted. */
	private void source(Map<String, Object> m, Post src, User me) {
		if (src != null && !src.deleted)
			m.put("source", post(src, me, 0));
		else
			m.put("type", 2);
	}

	private Map<String, Object> event(Event e, User me) {
		User h = users.get(e.host);
		Map<String, Object> host = brief(h, me);
		host.put("gid", "1"); // the event's kind; the screens read "4" as blocked
		return obj("id", String.valueOf(e.id), "title", e.title, "addr", e.addr, "sdate",
				e.sdate, "edate", e.edate, "message", e.message, "message_text", e.message,
				"pic", e.pic, "province", e.province, "city", e.city, "lng", e.lng, "lat", e.lat,
				"statusCode", status(e), "joins", e.members.size(), "maxjoins", 0, "host", host,
				"uid", String.valueOf(h.uid), "nick", h.nick, "head", head(h), "iscreate",
				me != null && me.uid == e.host ? 1 : 0, "joined",
				me != null && e.members.contains(me.uid), "timestamp", e.ts);
	}

	/** 2 dissolved, 3 ended: its end time (edate, "yyyy-MM-dd HH:mm" as the app sends it) has passed. */
	private static int status(Event e) {
		try {
			return e.status == 1 && LocalDateTime.parse(e.edate.replace(' ', 'T')).isBefore(LocalDateTime.now()) ? 3 : e.status;
		} catch (RuntimeException x) {
			return e.status;
		}
	}

	private String savePicture(byte[] b) {
		long id = nextId++;
		String path = PIC_PATH + id + ".jpg";
		pictures.put(id, path);
		pictureBytes.put(path, b);
		return path;
	}

	/** A system message to u from someone: 0 friend request, 2 added you, 10 refused, 12 event
	 * cancelled (format = its title), 13 request passed, 14 praised you. */
	private void sysmess(User u, User from, int type, String text, String format) {
		u.sysmess.add(obj("id", String.valueOf(nextId++), "from", from.uid, "type", type, "text",
				text, "format", format, "timestamp", now()));
	}

	synchronized byte[] picture(String path) {
		return pictureBytes.get(path.replaceAll(PICTURE, "$4.jpg"));
	}

	// ------------------------------------------------------------------ requests

	/** The files of the request being handled. */
	private Map<String, byte[]> upload;

	synchronized Object handle(String path, Map<String, String> q, Map<String, byte[]> files) {
		upload = files;
		User me = q.get("token") == null ? null : byToken.get(q.get("token"));
		switch (path) {
		// accounts
		case "/api/user/login":
			return userLogin(q);
		case "/api/user/reg":
			return userReg(q);
		case "/api/user/emailExists":
			return ok(obj("ishas", byEmail(q.get("email")) != null));
		case "/api/user/nickExists":
			return ok(obj("ishas", byName(q.get("nick")) != null));
		case "/api/user/findpwd": {
			String email = q.get("email");
			if (byEmail(email) == null)
				return fail(-195, "该邮箱未注册");
			return ok(null);
		}
		case "/api/user/tokensecretLogin": {
			User u = bySync(q.get("platform"), q.get("openid"));
			if (empty(q.get("platform")) || empty(q.get("openid")))
				return fail(BAD_REQUEST, "缺少参数");
			return u == null ? ok(null) : ok(login(u));
		}
		case "/api/other/version":
			return ok(obj("v", String.valueOf(version), "url", "/apk/app-" + version + ".apk",
					"des", "新版本 " + version));
		case "/api/user/getRecommend": {
			List<User> l = new ArrayList<User>();
			for (User u : users.values())
				if (empty(q.get("sex")) || "0".equals(q.get("sex")) || q.get("sex").equals(u.p.get("sex")))
					l.add(u);
			Collections.reverse(l);
			return ok(userPage(l, null, num(q.get("Startindex"), 0), num(q.get("reqnum"), 24)));
		}
		case "/api/friends/Visitors": {
			User u = byUid(q.get("uid"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			List<Object> l = new ArrayList<Object>();
			List<Long> ids = new ArrayList<Long>(u.visitors.keySet());
			Collections.reverse(ids);
			for (Long id : page(ids, num(q.get("start"), 0), num(q.get("reqnum"), 10))) {
				Map<String, Object> v = brief(users.get(id), u);
				v.put("visittime", u.visitors.get(id));
				v.put("lasttime", String.valueOf(u.visitors.get(id)));
				l.add(v);
			}
			Map<String, Object> r = ok(l);
			r.put("count", u.visitors.size());
			return r;
		}
		case "/api/event/album": {
			Event e = eventOf(q.get("linkid"));
			List<Object> l = new ArrayList<Object>();
			for (int i = e == null ? -1 : e.album.size() - 1; i >= 0; i--)
				l.add(obj("pic", e.album.get(i)));
			return e == null ? fail(BAD_REQUEST, "活动不存在") : ok(l);
		}
		case "/api/t/event_Count": {
			Event e = eventOf(q.get("eid"));
			return e == null ? fail(BAD_REQUEST, "活动不存在") : ok(obj("count", eventComments(e).size()));
		}
		default:
			break;
		}
		if (path.startsWith("/im/"))
			return im(path, q);
		if (!known(path))
			return null;
		if (me == null)
			return fail(NO_TOKEN, "登录已失效，请重新登录");
		me.lastvisit = now();
		return withToken(path, q, files, me);
	}

	private static final String[] WITH_TOKEN = { "/api/user/", "/api/place/", "/api/search/",
			"/api/interest/", "/api/friends/", "/api/other/", "/api/t/", "/api/statuses/",
			"/api/event/", "/api/private/" };

	private static boolean known(String path) {
		for (String p : WITH_TOKEN)
			if (path.startsWith(p))
				return true;
		return false;
	}

	private Object userLogin(Map<String, String> q) {
		User u = byName(q.get("username"));
		if (u == null || u.pwd == null || !u.pwd.equalsIgnoreCase(q.get("password")))
			return fail(-101, "用户名或密码错误");
		return ok(login(u));
	}

	private Object userReg(Map<String, String> q) {
		String email = q.get("email"), nick = q.get("nickname");
		boolean third = !empty(q.get("platform"));
		if (empty(nick))
			return fail(BAD_REQUEST, "请填写昵称");
		if (!third && (empty(email) || empty(q.get("password"))))
			return fail(BAD_REQUEST, "请填写邮箱和密码");
		if (byEmail(email) != null)
			return fail(-102, "该邮箱已被注册");
		if (third && bySync(q.get("platform"), q.get("openid")) != null)
			return fail(-103, "该账号已绑定");
		User u = register(empty(email) ? null : email, nick, q.get("password"), q.get("sex"));
		u.p.put("birth_year", q.get("birthyear") == null ? "" : q.get("birthyear"));
		u.p.put("birth_month", q.get("birthmonth") == null ? "" : q.get("birthmonth"));
		u.p.put("birth_day", q.get("birthday") == null ? "" : q.get("birthday"));
		if (q.get("province") != null)
			u.p.put("province_code", q.get("province"));
		if (q.get("city") != null)
			u.p.put("city_code", q.get("city"));
		bind(u, q);
		return ok(login(u));
	}

	private Map<String, Object> userPage(List<User> l, User me, int start, int n) {
		List<Object> info = new ArrayList<Object>();
		for (User u : page(l, start, n))
			info.add(brief(u, me));
		return obj("info", info, "totalnum", l.size(), "hasnext",
				start + info.size() < l.size() ? 0 : 1, "timestamp", now());
	}

	private Object withToken(String path, Map<String, String> q, Map<String, byte[]> files, User me) {
		switch (path) {
		case "/api/user/info":
			return ok(profile(me, me));
		case "/api/user/other_info": {
			User u = q.get("name") != null ? byName(q.get("name")) : byUid(q.get("uid"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			if (q.get("lng") != null && me.lng == 0 && me.lat == 0) {
				me.lng = dbl(q.get("lng"));
				me.lat = dbl(q.get("lat"));
			}
			return ok(profile(u, me));
		}
		case "/api/user/update_password": {
			if (!"1".equals(q.get("isnopwd")) && me.pwd != null
					&& !me.pwd.equalsIgnoreCase(q.get("ord_password")))
				return fail(-104, "原密码错误");
			if (empty(q.get("new_password")))
				return fail(BAD_REQUEST, "请填写新密码");
			me.pwd = q.get("new_password").toLowerCase();
			return ok(obj("password", me.impwd));
		}
		case "/api/user/update_email_pwd_v2": {
			String email = q.get("email");
			if (empty(email) || empty(q.get("password")))
				return fail(BAD_REQUEST, "请填写邮箱和密码");
			User other = byEmail(email);
			if (other != null && other != me)
				return fail(-102, "该邮箱已被注册");
			me.email = email;
			me.pwd = md5(q.get("password"));
			return ok(obj("impassword", me.impwd));
		}
		case "/api/user/setSync":
			if (empty(q.get("platform")))
				return fail(BAD_REQUEST, "缺少参数");
			bind(me, q);
			return ok(obj("setsync", "1"));
		case "/api/user/delSync":
			me.sync.remove(q.get("platform"));
			return ok(null);
		case "/api/user/GetSync":
			return ok(Json.list(me.sync.values()));
		case "/api/user/update": {
			String[][] names = { { "nick", null }, { "sex", "sex" }, { "year", "birth_year" },
					{ "month", "birth_month" }, { "day", "birth_day" }, { "hobby", "hobby" },
					{ "introduction", "introduction" }, { "province_code", "province_code" },
					{ "city_code", "city_code" }, { "ismarry", "ismarry" },
					{ "homepage", "homepage" }, { "graduated", "graduated" },
					{ "signature", "signature" }, { "job", "job" },
					{ "frequented", "frequented" }, { "country_code", "country_code" } };
			for (String[] n : names) {
				String v = q.get(n[0]);
				if (v == null || "null".equals(v))
					continue;
				if (n[1] == null) {
					if (empty(v))
						return fail(BAD_REQUEST, "昵称不能为空");
					me.nick = v;
				} else {
					me.p.put(n[1], v);
				}
			}
			return ok(profile(me, me));
		}
		case "/api/user/album": {
			User u = empty(q.get("uid")) ? me : byUid(q.get("uid"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			List<Object> l = new ArrayList<Object>();
			List<Long> ids = new ArrayList<Long>(u.album);
			Collections.reverse(ids);
			for (Long id : page(ids, num(q.get("start"), 0), num(q.get("reqnum"), 10)))
				l.add(obj("id", String.valueOf(id), "pic", pictures.get(id), "uid",
						String.valueOf(u.uid)));
			return ok(l);
		}
		case "/api/user/update_head":
		case "/api/user/update_pic": {
			byte[] pic = files.get("pic");
			if (pic == null)
				return fail(BAD_REQUEST, "没有上传图片");
			if (pic.length > MAX_PICTURE)
				return fail(-111, "图片太大");
			String p = savePicture(pic);
			long id = nextId - 1;
			me.album.add(id);
			if (path.endsWith("update_head") || empty(me.p.get("head")))
				me.p.put("head", p);
			return ok(obj("id", String.valueOf(id), "pic", p, "head", me.p.get("head")));
		}
		case "/api/user/delalbum": {
			long id = num(q.get("aid"), -1);
			if (!me.album.remove(Long.valueOf(id)))
				return fail(BAD_REQUEST, "图片不存在");
			if (pictures.get(id).equals(me.p.get("head")))
				me.p.put("head", me.album.isEmpty() ? "" : pictures.get(me.album.get(me.album.size() - 1)));
			return ok(obj("head", me.p.get("head")));
		}
		case "/api/user/update_background_v2": {
			if (files.get("pic") != null) {
				me.p.put("background", savePicture(files.get("pic")));
				me.p.put("bgitem", "");
			} else if (q.get("item") != null) {
				me.p.put("bgitem", q.get("item"));
				me.p.put("background", "");
			} else if (q.get("album_id") != null && pictures.get((long) num(q.get("album_id"), -1)) != null) {
				me.p.put("background", pictures.get((long) num(q.get("album_id"), -1)));
				me.p.put("bgitem", "");
			} else {
				return fail(BAD_REQUEST, "缺少参数");
			}
			return ok(obj("pic", me.p.get("background"), "bgitem", me.p.get("bgitem")));
		}
		case "/api/user/privacy_position_v2":
			if (empty(q.get("position")))
				return fail(BAD_REQUEST, "缺少参数");
			me.p.put("privacyposition", q.get("position"));
			return ok(null);
		case "/api/user/update_privacy":
			if (q.get("indexset") != null)
				me.p.put("indexset", q.get("indexset"));
			if (q.get("friendset") != null)
				me.p.put("friendset", q.get("friendset"));
			return ok(obj("indexset", me.p.get("indexset"), "friendset", me.p.get("friendset")));
		case "/api/user/privacy":
			return ok(obj("indexset", me.p.get("indexset"), "friendset", me.p.get("friendset"),
					"privacyposition", me.p.get("privacyposition")));
		case "/api/place/setPosition":
			me.lng = dbl(q.get("lng"));
			me.lat = dbl(q.get("lat"));
			if (!empty(q.get("address")))
				me.p.put("location", q.get("address"));
			return ok(obj("mpid", String.valueOf(me.uid) + "-" + now()));
		case "/api/user/addflower": {
			User u = byUid(q.get("uid"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			if (!u.flowersFrom.add(me.uid))
				return fail(-105, "你已经赞过啦");
			sysmess(u, me, 14, "赞了您一下", "");
			return ok(obj("flowernum", String.valueOf(u.flowersFrom.size())));
		}
		case "/api/user/flower":
			return ok(obj("flowernum", String.valueOf(me.flowersFrom.size())));
		case "/api/other/question": {
			String text = twice(q.get("question"));
			if (empty(text))
				return fail(BAD_REQUEST, "请填写内容");
			complaints.add(obj("uid", me.uid, "question", text, "timestamp", now()));
			return ok(null);
		}
		default:
			return find(path, q, me);
		}
	}

	public synchronized int complaints() {
		return complaints.size();
	}

	// ------------------------------------------------------------------ finding people, friends

	private boolean visible(User u, User me) {
		return u != me && !u.blacks.contains(me.uid) && !me.blacks.contains(u.uid);
	}

	private Object find(String path, Map<String, String> q, User me) {
		switch (path) {
		case "/api/search/user":
		case "/api/search/Newreg": {
			final List<User> l = new ArrayList<User>();
			String nick = q.get("nickname"), sex = q.get("sex"), email = q.get("email");
			int sy = num(q.get("sbirthyear"), 0), ey = num(q.get("ebirthyear"), 0);
			int days = num(q.get("day"), 0);
			if (q.get("lng") != null) {
				me.lng = dbl(q.get("lng"));
				me.lat = dbl(q.get("lat"));
			}
			for (User u : users.values()) {
				if (!visible(u, me))
					continue;
				if (!empty(nick) && !u.nick.contains(nick) && !nick.equals(String.valueOf(u.uid)))
					continue;
				if (!empty(q.get("uid")) && !q.get("uid").equals(String.valueOf(u.uid))
						&& !q.get("uid").equalsIgnoreCase(u.email))
					continue;
				if (!empty(email) && !email.equalsIgnoreCase(u.email))
					continue;
				if (!empty(sex) && !"0".equals(sex) && !sex.equals(u.p.get("sex")))
					continue;
				if (sy > 0 && age(u) < sy || ey > 0 && age(u) > ey)
					continue;
				if ("1".equals(q.get("ishead")) && empty(u.p.get("head")))
					continue;
				if (!empty(q.get("province")) && !"0".equals(q.get("province"))
						&& !q.get("province").equals(u.p.get("province_code")))
					continue;
				if (!empty(q.get("city")) && !"0".equals(q.get("city"))
						&& !q.get("city").equals(u.p.get("city_code")))
					continue;
				if (days > 0 && (path.endsWith("Newreg") ? u.reg : u.lastvisit) < now() - days * 86400L)
					continue;
				String d = distance(me, u);
				if (!empty(q.get("distance")) && d.length() > 0
						&& Long.parseLong(d) > num(q.get("distance"), Integer.MAX_VALUE))
					continue;
				l.add(u);
			}
			Collections.reverse(l);
			final User self = me;
			if ("distance".equals(q.get("order")))
				Collections.sort(l, (x, y) -> {
					String dx = distance(self, x), dy = distance(self, y);
					if (dx.isEmpty() || dy.isEmpty())
						return dx.isEmpty() == dy.isEmpty() ? 0 : dx.isEmpty() ? 1 : -1;
					return Long.compare(Long.parseLong(dx), Long.parseLong(dy));
				});
			else if ("lastvisit".equals(q.get("order")))
				Collections.sort(l, (x, y) -> Long.compare(y.lastvisit, x.lastvisit));
			int n = num(q.get("pagesize"), 24), pg = Math.max(num(q.get("page"), 1), 1);
			return ok(userPage(l, me, (pg - 1) * n, n));
		}
		case "/api/interest/getInterests": {
			Map<String, Integer> tags = new LinkedHashMap<String, Integer>();
			for (User u : users.values())
				for (Object t : interests(u)) {
					String name = (String) ((Map<?, ?>) t).get("name");
					tags.put(name, tags.containsKey(name) ? tags.get(name) + 1 : 1);
				}
			List<Object> l = new ArrayList<Object>();
			long i = 1;
			for (Map.Entry<String, Integer> e : tags.entrySet())
				l.add(obj("id", i++, "tagname", e.getKey(), "count", e.getValue()));
			int n = num(q.get("pagesize"), 10), pg = Math.max(num(q.get("page"), 1), 1);
			Map<String, Object> r = ok(page(l, (pg - 1) * n, n));
			r.put("count", l.size());
			return r;
		}
		case "/api/search/interest_group_v2": {
			String tags = "," + q.get("keyword") + ","; // the tags the app joins with ","
			List<User> l = new ArrayList<User>();
			for (User u : users.values())
				if (visible(u, me))
					for (Object t : interests(u))
						if (tags.contains("," + ((Map<?, ?>) t).get("name") + ",")) {
							l.add(u);
							break;
						}
			int n = num(q.get("pagesize"), 24), pg = Math.max(num(q.get("page"), 1), 1);
			return ok(userPage(l, me, (pg - 1) * n, n));
		}
		case "/api/friends/add": {
			User u = byUid(q.get("ids"));
			if (u == null || u == me)
				return fail(BAD_REQUEST, "用户不存在");
			if ("3".equals(q.get("groupid"))) {
				me.blacks.add(u.uid);
				me.friends.remove(u.uid);
			} else if (u.blacks.contains(me.uid)) {
				return fail(-106, "对方拒绝了你的好友请求");
			} else if (me.requests.remove(u.uid)) {
				me.friends.add(u.uid);
				u.friends.add(me.uid);
				sysmess(u, me, 13, "通过了您的请求", "");
			} else if ("1".equals(u.p.get("friendset"))) {
				if (u.requests.add(me.uid))
					sysmess(u, me, 0, "请求加您为好友", "");
			} else if (me.friends.add(u.uid)) {
				sysmess(u, me, 2, "添加了您为好友", "");
			}
			return ok(null);
		}
		case "/api/friends/del": {
			User u = byUid(q.get("uid"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			Set<Long> set = "3".equals(q.get("groupid")) ? me.blacks : me.friends;
			if (!set.remove(u.uid))
				return fail(BAD_REQUEST, "不在列表中");
			return ok(null);
		}
		case "/api/friends/del_v2": {
			Set<Long> set = "3".equals(q.get("groupid")) ? me.blacks : me.friends;
			if (empty(q.get("uidlist")))
				return fail(BAD_REQUEST, "缺少参数");
			for (String id : q.get("uidlist").split(","))
				set.remove((long) num(id, -1));
			return ok(null);
		}
		case "/api/friends/RelationshipList": {
			User u = empty(q.get("uid")) ? me : byUid(q.get("uid"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			Set<Long> set = "3".equals(q.get("groupid")) ? u.blacks : u.friends;
			return ok(relation(set, me, q.get("keyword"), num(q.get("start"), 0), num(q.get("reqnum"), 20)));
		}
		case "/api/friends/addcollection":
		case "/api/friends/delCollection": {
			User u = byName(q.get("name"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			boolean changed = path.endsWith("addcollection") ? me.collects.add(u.uid) : me.collects.remove(u.uid);
			return changed ? ok(null) : fail(BAD_REQUEST, path.endsWith("addcollection") ? "已经收藏过了" : "没有收藏");
		}
		case "/api/friends/collection":
			return ok(relation(me.collects, me, q.get("keyword"), num(q.get("start"), 0), num(q.get("reqnum"), 10)));
		case "/api/friends/blacklist":
			return ok(relation(me.blacks, me, q.get("keyword"), num(q.get("start"), 0), num(q.get("reqnum"), 10)));
		case "/api/friends/addvisitor": {
			User u = byUid(q.get("uid"));
			if (u == null)
				return fail(BAD_REQUEST, "用户不存在");
			if (u != me) {
				u.visitors.remove(me.uid);
				u.visitors.put(me.uid, now());
			}
			return ok(null);
		}
		case "/api/friends/Refuse": {
			User u = byUid(q.get("uid"));
			if (u == null || !me.requests.remove(u.uid))
				return fail(BAD_REQUEST, "没有该好友请求");
			sysmess(u, me, 10, "拒绝了您的请求", "");
			return ok(null);
		}
		case "/api/private/recv": {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(me.sysmess);
			Collections.reverse(all);
			int n = num(q.get("reqnum"), 10), pg = Math.max(num(q.get("page"), 1), 1);
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> m : page(all, (pg - 1) * n, n)) {
				Map<String, Object> x = brief(users.get((Long) m.get("from")), me);
				x.putAll(m);
				x.remove("from");
				l.add(x);
			}
			Map<String, Object> r = ok(l);
			r.put("count", all.size());
			return r;
		}
		case "/api/private/del": {
			if (empty(q.get("id")))
				return fail(BAD_REQUEST, "缺少参数");
			List<String> ids = java.util.Arrays.asList(q.get("id").split(","));
			for (java.util.Iterator<Map<String, Object>> it = me.sysmess.iterator(); it.hasNext();)
				if (ids.contains(it.next().get("id")))
					it.remove();
			return ok(null);
		}
		case "/api/friends/visitors_del_v2": {
			if (empty(q.get("namelist")))
				return fail(BAD_REQUEST, "缺少参数");
			for (String name : q.get("namelist").split(",")) {
				User u = byName(name);
				if (u != null)
					me.visitors.remove(u.uid);
			}
			return ok(null);
		}
		default:
			return posts(path, q, me);
		}
	}

	private Map<String, Object> relation(Set<Long> set, User me, String keyword, int start, int n) {
		List<User> l = new ArrayList<User>();
		for (Long id : set) {
			User u = users.get(id);
			if (empty(keyword) || u.nick.contains(keyword))
				l.add(u);
		}
		Collections.reverse(l);
		Map<String, Object> r = userPage(l, me, start, n);
		r.put("startindex", start + ((List<?>) r.get("info")).size());
		return r;
	}

	// ------------------------------------------------------------------ posts

	private Post newPost(User me, Map<String, String> q, String text) {
		Post p = new Post();
		p.id = nextId++;
		p.uid = me.uid;
		p.ts = now();
		p.text = text;
		p.from = q.get("from") == null ? "" : q.get("from");
		p.hide = num(q.get("hide"), 0);
		p.lng = q.get("lng") != null ? dbl(q.get("lng")) : me.lng;
		p.lat = q.get("lat") != null ? dbl(q.get("lat")) : me.lat;
		p.location = me.p.get("location");
		posts.put(p.id, p);
		return p;
	}

	private Post postOf(String id) {
		Post p = posts.get((long) num(id, -1));
		return p == null || p.deleted ? null : p;
	}

	private List<Post> timeline(User me, String name, boolean home, long before) {
		User who = empty(name) ? me : byName(name);
		if (who == null)
			return new ArrayList<Post>();
		return newestFirst(before, p -> p.uid == who.uid || home && who.friends.contains(p.uid));
	}

	/** The posts (no replies or event posts) that keep takes, older than before if set; newest first. */
	private List<Post> newestFirst(long before, Predicate<Post> keep) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts.values())
			if (!p.deleted && p.parentId == 0 && p.eventId == 0 && keep.test(p)
					&& (before <= 0 || p.ts < before))
				l.add(0, p);
		return l;
	}

	private Object posts(String path, Map<String, String> q, User me) {
		switch (path) {
		case "/api/t/add":
		case "/api/t/add_pic":
			if (q.get("li") != null) {
				Event e = eventOf(q.get("li"));
				if (e == null)
					return fail(BAD_REQUEST, "活动不存在");
				String text = twice(q.get("content"));
				if (empty(text))
					return fail(BAD_REQUEST, "请填写内容");
				Post c = newPost(me, q, text);
				c.eventId = e.id;
				return ok(obj("id", String.valueOf(c.id), "Timestamp", c.ts, "timestamp", c.ts));
			} else {
				String text = twice(q.get("content"));
				byte[] pic = upload.get("pic");
				if (path.endsWith("add_pic") && pic == null)
					return fail(BAD_REQUEST, "没有上传图片");
				if (empty(text) && pic == null)
					return fail(BAD_REQUEST, "请填写内容");
				Post p = newPost(me, q, text == null ? "" : text);
				if (pic != null)
					p.image = savePicture(pic);
				return ok(obj("id", String.valueOf(p.id), "timestamp", p.ts, "image", p.image));
			}
		case "/api/t/reply": {
			Post parent = postOf(q.get("reid"));
			String text = q.get("li") != null ? twice(q.get("content")) : q.get("content");
			if (parent == null)
				return fail(BAD_REQUEST, "内容不存在或已删除");
			if (empty(text))
				return fail(BAD_REQUEST, "请填写内容");
			Post r = newPost(me, q, text);
			r.parentId = parent.id;
			r.eventId = parent.eventId;
			return ok(obj("id", String.valueOf(r.id), "Timestamp", r.ts, "timestamp", r.ts));
		}
		case "/api/t/re_add": {
			Post src = postOf(q.get("reid"));
			if (src == null)
				return fail(BAD_REQUEST, "内容不存在或已删除");
			while (src.rootId != 0 && postOf(String.valueOf(src.rootId)) != null)
				src = postOf(String.valueOf(src.rootId));
			Post p = newPost(me, q, q.get("content") == null ? "" : q.get("content"));
			p.rootId = src.id;
			return ok(obj("id", String.valueOf(p.id), "timestamp", p.ts));
		}
		case "/api/t/del": {
			Post p = postOf(q.get("id"));
			if (p == null)
				return fail(BAD_REQUEST, "内容不存在或已删除");
			if (p.uid != me.uid)
				return fail(-107, "只能删除自己的内容");
			p.deleted = true;
			return ok(null);
		}
		case "/api/statuses/home_timeline":
		case "/api/statuses/user_timeline":
		case "/api/statuses/nearby_timeline_v2": {
			String name = q.get("name");
			if (!empty(name) && byName(name) == null)
				return fail(BAD_REQUEST, "用户不存在");
			// accesslevel 1 asks for the user's own posts only; otherwise home adds the friends'.
			// nearby_timeline_v2 gives everyone's posts that carry a position.
			List<Post> l = path.endsWith("nearby_timeline_v2")
					? newestFirst(num(q.get("pagetime"), 0), p -> p.lng != 0 || p.lat != 0)
					: timeline(me, name, path.endsWith("home_timeline")
					&& !"1".equals(q.get("accesslevel")), num(q.get("pagetime"), 0));
			int n = num(q.get("reqnum"), 10), fetch = num(q.get("fetchreplynum"), 0);
			List<Object> info = new ArrayList<Object>();
			for (Post p : page(l, 0, n))
				info.add(post(p, me, "1".equals(q.get("fetchreply")) ? fetch : 0));
			return ok(obj("info", info, "hasnext", l.size() > n ? 0 : 1, "totalnum", l.size(),
					"timestamp", now()));
		}
		case "/api/t/havecomments_v2": {
			// the replies others made to my posts and replies, each with the one it answers
			List<Post> l = new ArrayList<Post>();
			for (Post p : posts.values()) {
				Post parent = posts.get(p.parentId);
				if (!p.deleted && parent != null && parent.uid == me.uid && p.uid != me.uid
						&& p.eventId == 0)
					l.add(p);
			}
			Collections.reverse(l);
			List<Object> info = new ArrayList<Object>();
			for (Post p : page(l, num(q.get("start"), 0), num(q.get("num"), 10))) {
				Map<String, Object> m = post(p, me, 0);
				source(m, posts.get(p.parentId), me);
				info.add(m);
			}
			Map<String, Object> r = ok(obj("info", info));
			r.put("count", l.size());
			return r;
		}
		case "/api/t/show_v2": {
			Post p = postOf(q.get("blog_id"));
			if (p == null)
				return fail(BAD_REQUEST, "内容不存在或已删除");
			Map<String, Object> m = post(p, me, 0);
			List<Object> rl = new ArrayList<Object>();
			for (Post r : page(children(p.id), num(q.get("start"), 0), num(q.get("num"), 10)))
				rl.add(reply(r));
			m.put("replylist", rl);
			return ok(m);
		}
		case "/api/t/addapprove_v2": {
			Post p = postOf(q.get("blog_id"));
			if (p == null)
				return fail(BAD_REQUEST, "内容不存在或已删除");
			if (!p.praises.add(me.uid))
				return fail(-105, "你已经赞过啦");
			return ok(obj("praisenum", p.praises.size()));
		}
		case "/api/t/getapprove_v2": {
			Post p = postOf(q.get("blog_id"));
			if (p == null)
				return fail(BAD_REQUEST, "内容不存在或已删除");
			List<Long> ids = new ArrayList<Long>(p.praises);
			Collections.reverse(ids);
			List<Object> l = new ArrayList<Object>();
			for (Long id : page(ids, num(q.get("start"), 0), num(q.get("num"), 10)))
				l.add(brief(users.get(id), me));
			Map<String, Object> r = ok(l);
			r.put("count", ids.size());
			return r;
		}
		default:
			return events(path, q, me);
		}
	}

	// ------------------------------------------------------------------ events

	private Event eventOf(String id) {
		return events.get((long) num(id, -1));
	}

	private List<Post> eventComments(Event e) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts.values())
			if (!p.deleted && p.eventId == e.id && p.parentId == 0)
				l.add(p);
		Collections.reverse(l);
		return l;
	}

	private Map<String, Object> eventPage(List<Event> l, User me, String pid, String psize) {
		int n = num(psize, 10), pg = Math.max(num(pid, 1), 1);
		List<Object> info = new ArrayList<Object>();
		for (Event e : page(l, (pg - 1) * n, n))
			info.add(event(e, me));
		return obj("info", info, "total", l.size(), "totalnum", l.size());
	}

	private Object events(String path, Map<String, String> q, User me) {
		switch (path) {
		case "/api/event/getRecHotEvents":
		case "/api/event/getrecevents_v2":
		case "/api/event/getMyjoin_create_v2": {
			List<Event> l = new ArrayList<Event>();
			for (Event e : events.values()) {
				if (path.endsWith("v2") && path.contains("Myjoin")) {
					if (e.host != me.uid && !e.members.contains(me.uid))
						continue;
				} else {
					if (e.status != 1)
						continue;
					if (!empty(q.get("province")) && !q.get("province").equals(e.province))
						continue;
					if (!empty(q.get("city")) && !q.get("city").equals(e.city))
						continue;
				}
				l.add(e);
			}
			Collections.reverse(l);
			if (path.endsWith("getrecevents_v2"))
				Collections.sort(l, (a, b) -> b.members.size() - a.members.size());
			return ok(eventPage(l, me, q.get("pid"), q.get("psize")));
		}
		case "/api/event/add":
			return addEvent(q, upload, me);
		case "/api/event/hasJoined": {
			Event e = eventOf(q.get("eid"));
			return e == null ? fail(BAD_REQUEST, "活动不存在") : ok(obj("joined", e.members.contains(me.uid)));
		}
		case "/api/event/dojoin":
		case "/api/event/docjoin": {
			Event e = eventOf(q.get("eid"));
			if (e == null)
				return fail(BAD_REQUEST, "活动不存在");
			if (e.status != 1)
				return fail(-108, "活动已结束");
			if (path.endsWith("dojoin")) {
				if (e.host == me.uid || !e.members.add(me.uid))
					return fail(-109, "已经报名了");
			} else if (!e.members.remove(me.uid)) {
				return fail(-110, "还没有报名");
			}
			return ok(obj("joins", e.members.size()));
		}
		case "/api/event/geteventusers": {
			Event e = eventOf(q.get("eid"));
			if (e == null)
				return fail(BAD_REQUEST, "活动不存在");
			List<User> l = new ArrayList<User>();
			l.add(users.get(e.host));
			for (Long id : e.members)
				l.add(users.get(id));
			int n = num(q.get("psize"), 24), pg = Math.max(num(q.get("pid"), 1), 1);
			return ok(userPage(l, me, (pg - 1) * n, n));
		}
		case "/api/t/event_List": {
			Event e = eventOf(q.get("eid"));
			if (e == null)
				return fail(BAD_REQUEST, "活动不存在");
			List<Post> l = eventComments(e);
			int start = "0".equals(q.get("pageflag")) ? 0 : num(q.get("pageinfo"), 0);
			List<Object> info = new ArrayList<Object>();
			for (Post p : page(l, start, num(q.get("reqnum"), 10)))
				info.add(reply(p));
			return ok(obj("info", info, "totalnum", l.size(), "pageinfo",
					String.valueOf(start + info.size())));
		}
		case "/api/event/report_v2":
		case "/api/event/close": {
			Event e = eventOf(q.get(path.endsWith("close") ? "eid" : "eventid"));
			if (e == null)
				return fail(BAD_REQUEST, "活动不存在");
			String text = twice(q.get(path.endsWith("close") ? "closemsg" : "content"));
			if (path.endsWith("close")) {
				if (e.host != me.uid)
					return fail(-113, "只有发起人可以解散活动");
				e.status = 2;
				e.closemsg = text;
				for (Long id : e.members)
					sysmess(users.get(id), me, 12, text == null ? "" : text, e.title);
			} else {
				e.reports.add(me.uid + ":" + text);
			}
			return ok(null);
		}
		case "/api/event/getShortEvent": {
			Event e = eventOf(q.get("eid"));
			return e == null ? fail(BAD_REQUEST, "活动不存在") : ok(event(e, me));
		}
		default:
			return fail(BAD_REQUEST, "未知请求");
		}
	}

	Object addEvent(Map<String, String> q, Map<String, byte[]> files, User me) {
		Event e = q.get("eid") != null ? eventOf(q.get("eid")) : new Event();
		if (q.get("eid") != null && (e == null || e.host != me.uid))
			return fail(BAD_REQUEST, "活动不存在");
		if (empty(q.get("title")) || empty(q.get("addr")))
			return fail(BAD_REQUEST, "请填写活动主题和地点");
		if (e.id == 0) {
			e.id = nextId++;
			e.host = me.uid;
			e.ts = now();
			events.put(e.id, e);
		}
		e.title = q.get("title");
		e.addr = q.get("addr");
		e.sdate = q.get("sdate");
		e.edate = q.get("edate");
		e.message = q.get("message") == null ? "" : q.get("message");
		e.province = q.get("province");
		e.city = q.get("city");
		e.lng = q.get("lng");
		e.lat = q.get("lat");
		if (files.get("pic") != null) {
			if (!empty(e.pic))
				e.album.add(e.pic);
			e.pic = savePicture(files.get("pic"));
		}
		return ok(event(e, me));
	}

	// ------------------------------------------------------------------ IM relay

	private Object im(String path, Map<String, String> q) {
		User u = byUid(q.get("uid"));
		if (u == null || !u.impwd.equals(q.get("pwd")))
			return fail(-112, "IM登录失败");
		switch (path) {
		case "/im/login":
			return ok(null);
		case "/im/send": {
			User to = byUid(q.get("to"));
			if (to == null)
				return fail(BAD_REQUEST, "用户不存在");
			if (to.blacks.contains(u.uid))
				return fail(-106, "对方拒绝接收");
			Map<String, Object> m = new LinkedHashMap<String, Object>(q);
			m.remove("pwd");
			m.remove("uid");
			if (upload.get("file") != null) {
				if (empty(q.get("md5")))
					return fail(BAD_REQUEST, "缺少md5");
				imFiles.put(q.get("md5"), upload.get("file"));
			}
			m.put("from", String.valueOf(u.uid));
			m.put("send_time", String.valueOf(System.currentTimeMillis()));
			to.inbox.add(m);
			return ok(null);
		}
		case "/im/file": {
			byte[] b = imFiles.get(q.get("md5"));
			return b == null ? null : b;
		}
		case "/im/recv": {
			List<Object> l = new ArrayList<Object>(u.inbox);
			u.inbox.clear();
			return ok(l);
		}
		default:
			return null;
		}
	}
}
