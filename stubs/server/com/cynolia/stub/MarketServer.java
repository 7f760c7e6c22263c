package com.cynolia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the wholesale market's web server, which the app calls under several host names
 * (m.shop / m.market / m.catalog / m.vendor / m.app / m.shopmarket / m.agent-market .example,
 * app.updates / app.update / app.logs .example, and the image host img.market.example). It is used
 * by the tests and by the start command: stubs/hosts maps those names to 127.0.0.1, and this server
 * listens there on port 80 (http) and 443 (https, key from target/market.p12), answering by path
 * whatever the Host header. Every answer is computed from stubs/market-data.json and the request;
 * favourites, 微图库 additions, sessions, feedback, reports and logs are kept in memory until stop().
 */
public final class MarketServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final String NOT_LOGGED_IN = "登录超时";
	private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	private static volatile State state;

	private MarketServer() {
	}

	/** Loads the data and starts both listeners; does nothing when already running. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			State loaded = new State(JsonParser.parseString(
					Files.readString(Paths.get("stubs/market-data.json"), StandardCharsets.UTF_8)).getAsJsonObject());
			SSLContext ssl = SSLContext.getInstance("TLS");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] pass = "changeit".toCharArray();
			try (InputStream in = Files.newInputStream(Paths.get("target/market.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			ssl.init(kmf.getKeyManagers(), null, null);

			state = loaded;
			RECEIVED.clear();
			pool = Executors.newFixedThreadPool(6);
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", MarketServer::exchange);
				s.setExecutor(pool);
				s.start();
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("market server could not start: " + e, e);
		}
	}

	/** Stops both listeners and forgets everything kept in memory. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		http = null;
		https = null;
		pool = null;
		state = null;
		RECEIVED.clear();
	}

	/** What every answer waits for: while a test holds it, replies wait, as on a slow network. */
	public static Object lock() {
		return state;
	}

	/**
	 * The request bodies received so far for a path such as "/index/feedback", oldest first; with
	 * "http:" or "https:" before the path, only those that came over that scheme.
	 */
	public static List<String> received(String path) {
		List<String> list = RECEIVED.get(path);
		if (list == null) {
			return new ArrayList<>();
		}
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	// ------------------------------------------------------------------ plumbing

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final class Request {
		final String path;
		final Map<String, String> form = new LinkedHashMap<>();
		final String body;
		final String cookieHeader;

		Request(String path, String query, String body, String cookieHeader) {
			this.path = path;
			this.body = body;
			this.cookieHeader = cookieHeader;
			form.putAll(parseForm(query));
			String t = body.trim();
			if (!t.startsWith("{") && !t.startsWith("[")) {
				form.putAll(parseForm(body));
			}
		}

		String get(String key) {
			String v = form.get(key);
			return v == null ? "" : v.trim();
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}
	}

	private static void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.UTF_8);
			if (raw.length > 0 || "POST".equalsIgnoreCase(ex.getRequestMethod())) {
				RECEIVED.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
				RECEIVED.computeIfAbsent((ex instanceof HttpsExchange ? "https:" : "http:") + path,
						k -> Collections.synchronizedList(new ArrayList<>())).add(body);
			}
			Request req = new Request(path, ex.getRequestURI().getRawQuery(), body,
					ex.getRequestHeaders().getFirst("Cookie"));
			State s = state;
			if (s == null) {
				reply = new Reply(503, "text/plain; charset=utf-8", "stopped".getBytes(StandardCharsets.UTF_8));
			} else {
				synchronized (s) {
					reply = s.route(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String part : s.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int i = part.indexOf('=');
			String k = i < 0 ? part : part.substring(0, i);
			String v = i < 0 ? "" : part.substring(i + 1);
			try {
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				m.put(k, v);
			}
		}
		return m;
	}

	private static Reply json(JsonElement e) {
		return text("application/json; charset=utf-8", GSON.toJson(e));
	}

	private static Reply plain(String s) {
		return text("text/plain; charset=utf-8", s);
	}

	private static Reply html(String title, String bodyHtml) {
		return text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ esc(title) + "</title></head><body>" + bodyHtml + "</body></html>");
	}

	private static Reply text(String type, String s) {
		return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "404 not found".getBytes(StandardCharsets.UTF_8));
	}

	/** The app's error body: a JSON string "data_error:..." with every message char as a \\u escape. */
	private static Reply error(String message) {
		StringBuilder sb = new StringBuilder("\"data_error:");
		for (char c : message.toCharArray()) {
			sb.append(String.format("\\u%04x", (int) c));
		}
		return text("application/json; charset=utf-8", sb.append('"').toString());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.addProperty(k, str(from, k));
		}
		return o;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** {allpage, data} for one page (from 1) of the items; allpage = ceil(count / size). */
	private static JsonObject paged(List<JsonObject> items, int page, int size) {
		JsonObject o = new JsonObject();
		o.addProperty("allpage", (items.size() + size - 1) / size);
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
			data.add(items.get(i));
		}
		o.add("data", data);
		return o;
	}

	private static List<String> idList(String s) {
		List<String> out = new ArrayList<>();
		for (String p : s.split(",")) {
			if (!p.trim().isEmpty()) {
				out.add(p.trim());
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ the market

	private static final class State {
		final JsonObject data;
		final Map<String, JsonObject> markets = new LinkedHashMap<>();
		final Map<String, JsonObject> stores = new LinkedHashMap<>();
		final Map<String, JsonObject> goods = new LinkedHashMap<>();
		final Map<String, JsonObject> posts = new LinkedHashMap<>();
		final Map<String, String> postGoods = new HashMap<>();
		final Map<String, JsonObject> rents = new LinkedHashMap<>();
		final Map<String, JsonObject> agents = new LinkedHashMap<>();
		final Map<String, String> express = new LinkedHashMap<>();
		final Map<String, JsonObject> users = new LinkedHashMap<>();
		final Map<String, String> sessions = new HashMap<>();
		final Map<String, LinkedHashMap<String, String>> wishlist = new HashMap<>();
		final Map<String, LinkedHashMap<String, String>> library = new HashMap<>();
		final Map<String, Integer> counters = new HashMap<>();
		final List<JsonObject> logs = new ArrayList<>();
		final SecureRandom random = new SecureRandom();
		final LocalDate today;
		final int newDays;

		State(JsonObject data) {
			this.data = data;
			index(arr(data, "markets"), "id", markets);
			index(arr(data, "stores"), "id", stores);
			index(arr(data, "goods"), "id", goods);
			index(arr(data, "rents"), "id", rents);
			index(arr(data, "agents"), "id", agents);
			for (JsonElement e : arr(data, "express")) {
				express.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name"));
			}
			for (JsonObject g : goods.values()) {
				for (JsonElement p : arr(g, "weitu")) {
					posts.put(str(p.getAsJsonObject(), "weitu_id"), p.getAsJsonObject());
					postGoods.put(str(p.getAsJsonObject(), "weitu_id"), str(g, "id"));
				}
			}
			for (JsonElement e : arr(data, "users")) {
				JsonObject u = e.getAsJsonObject().deepCopy();
				String uid = str(u, "uid");
				users.put(uid, u);
				LinkedHashMap<String, String> w = new LinkedHashMap<>();
				for (JsonElement x : arr(u, "wishlist")) {
					w.put(str(x.getAsJsonObject(), "id"), str(x.getAsJsonObject(), "date"));
				}
				wishlist.put(uid, w);
				LinkedHashMap<String, String> l = new LinkedHashMap<>();
				for (JsonElement x : arr(u, "weitu_library")) {
					l.put(str(x.getAsJsonObject(), "weitu_id"), str(x.getAsJsonObject(), "date_add"));
				}
				library.put(uid, l);
			}
			today = LocalDate.parse(str(data, "today"));
			newDays = data.get("new_days").getAsInt();
		}

		private static void index(JsonArray a, String key, Map<String, JsonObject> into) {
			for (JsonElement e : a) {
				into.put(str(e.getAsJsonObject(), key), e.getAsJsonObject());
			}
		}

		int pageSize(String kind) {
			return data.getAsJsonObject("page_size").get(kind).getAsInt();
		}

		Reply route(Request r) {
			String p = r.path.endsWith(".html") ? r.path.substring(0, r.path.length() - 5) : r.path;
			switch (p) {
			case "/index/main": return home();
			case "/market/conf": return marketConf();
			case "/product/cat_top": return json(data.get("categories"));
			case "/index/app_use":
			case "/index/install":
			case "/index/tb_use": return count(p);
			case "/api/log": return log(r);
			case "/login/index": return login(r);
			case "/register": return register(r);
			case "/user_member/index": return member(r);
			case "/index/feedback": return feedback(r);
			case "/product/index": return goodsList(r);
			case "/market/data": return marketData(r);
			case "/product/item": return item(r);
			case "/product/weitu": return productPosts(r);
			case "/product/weitu_type1": return webImages(r);
			case "/product/weitu_type2": return postsWithShop(r);
			case "/product/weitu_info": return postInfo(r);
			case "/product/weitu_log": return shareLog(r);
			case "/user_wishlist/add": return wish(r, true);
			case "/user_wishlist/del": return wish(r, false);
			case "/UserWishlist/index": return wishIndex(r);
			case "/weitu_wishlist/add": return libraryAdd(r);
			case "/weitu_wishlist/index": return libraryIndex(r);
			case "/weitu/index": return feed(r);
			case "/business/index": return storeIndex(r);
			case "/business/pro": return storeGoods(r);
			case "/business/downshelf": return storeOffShelf(r);
			case "/rent/index": return rentIndex(r);
			case "/rent/info": return rentInfo(r);
			case "/behalf/index": return agentIndex(r);
			case "/behalf/info": return agentInfo(r);
			case "/attention/index": return attention(r);
			case "/down_shelf/index": return sellers(r);
			case "/down_shelf/detail": return sellerGoods(r);
			case "/update/cynolia_apk.xml":
			case "/update/app2_apk.xml": return updateXml(p);
			case "/update/cynolia.apk":
			case "/update/app2.apk": return apk();
			default: break;
			}
			if (p.startsWith("/product/desc/id/")) {
				return productDesc(p.substring("/product/desc/id/".length()));
			}
			if (p.startsWith("/product/param/id/")) {
				return productParam(p.substring("/product/param/id/".length()));
			}
			if (p.startsWith("/behalf/desc/")) {
				return agentDesc(p.substring("/behalf/desc/".length()));
			}
			if (p.startsWith("/images/") && p.length() > "/images/".length()) {
				return image(p.substring("/images/".length()));
			}
			return notFound();
		}

		// ---------------------------------------------------------- sessions

		/** The logged-in user's uid, from the Cookie header or the form's cookie (+ uid / userid). */
		String user(Request r) {
			String uid = session(r.cookieHeader);
			if (uid == null) {
				uid = session(r.get("cookie"));
				String claimed = !r.get("uid").isEmpty() ? r.get("uid") : r.get("userid");
				if (uid != null && !claimed.isEmpty() && !claimed.equals(uid)) {
					uid = null;
				}
			}
			return uid != null && users.containsKey(uid) ? uid : null;
		}

		private String session(String cookie) {
			if (cookie == null || cookie.trim().isEmpty()) {
				return null;
			}
			if (sessions.containsKey(cookie.trim())) {
				return sessions.get(cookie.trim());
			}
			for (String part : cookie.split(";")) {
				String t = part.trim();
				if (sessions.containsKey(t)) {
					return sessions.get(t);
				}
				if (sessions.containsKey("sid=" + t)) {
					return sessions.get("sid=" + t);
				}
			}
			return null;
		}

		Reply login(Request r) {
			String name = r.get("username");
			String password = r.form.getOrDefault("password", "");
			JsonObject u = null;
			for (JsonObject x : users.values()) {
				if (str(x, "user_name").equals(name)) {
					u = x;
				}
			}
			if (name.isEmpty() || password.isEmpty()) {
				return json(obj("msg", "请输入用户名和密码", "state", "false", "uid", "", "cookie", ""));
			}
			if (u == null || !str(u, "password").equals(password)) {
				return json(obj("msg", "用户名或密码错误", "state", "false", "uid", "", "cookie", ""));
			}
			byte[] b = new byte[12];
			random.nextBytes(b);
			StringBuilder sid = new StringBuilder("sid=");
			for (byte x : b) {
				sid.append(String.format("%02x", x));
			}
			sessions.put(sid.toString(), str(u, "uid"));
			return json(obj("msg", "登录成功", "state", "true", "uid", str(u, "uid"), "cookie", sid.toString()));
		}

		Reply register(Request r) {
			String name = r.get("user_name");
			String password = r.form.getOrDefault("password", "");
			String confirm = r.form.getOrDefault("confirm_password", "");
			String code;
			String message;
			if (name.isEmpty() || password.isEmpty()) {
				code = "1";
				message = "用户名和密码不能为空";
			} else if (users.values().stream().anyMatch(u -> str(u, "user_name").equalsIgnoreCase(name))) {
				code = "2";
				message = "用户名已存在";
			} else if (!password.equals(confirm)) {
				code = "3";
				message = "两次输入的密码不一致";
			} else {
				int next = 1;
				for (String uid : users.keySet()) {
					next = Math.max(next, Integer.parseInt(uid) + 1);
				}
				String uid = String.valueOf(next);
				JsonObject u = obj("uid", uid, "user_name", name, "password", password, "nick", name,
						"pic", "http://img.market.example/images/user_" + uid + ".png", "ww", "", "qq", r.get("qq"),
						"phone", r.get("phone_mob"), "weixin", "", "mail", r.get("email"));
				u.add("follows", new JsonArray());
				u.add("sellers", new JsonArray());
				users.put(uid, u);
				wishlist.put(uid, new LinkedHashMap<>());
				library.put(uid, new LinkedHashMap<>());
				JsonObject ok = obj("state_code", "0", "state_message", "注册成功", "state", "true");
				return json(ok);
			}
			return json(obj("state_code", code, "state_message", message, "state", "false"));
		}

		Reply member(Request r) {
			String uid = user(r);
			if (uid == null) {
				return plain("err");
			}
			return json(copy(users.get(uid), "pic", "nick", "user_name", "ww", "qq", "phone", "weixin", "mail"));
		}

		// ---------------------------------------------------------- reports

		Reply count(String path) {
			int n = counters.merge(path, 1, Integer::sum);
			return json(obj("state", "true", "count", String.valueOf(n)));
		}

		Reply log(Request r) {
			JsonElement e;
			try {
				e = JsonParser.parseString(r.body);
			} catch (RuntimeException ex) {
				return error("日志格式错误");
			}
			if (!e.isJsonObject()) {
				return error("日志格式错误");
			}
			logs.add(e.getAsJsonObject());
			return json(obj("state", "true", "id", String.valueOf(logs.size())));
		}

		Reply feedback(Request r) {
			if (r.get("message").isEmpty()) {
				return error("反馈内容不能为空");
			}
			int n = counters.merge("/index/feedback", 1, Integer::sum);
			return json(obj("state", "true", "count", String.valueOf(n)));
		}

		// ---------------------------------------------------------- home and markets

		Reply home() {
			JsonObject h = data.getAsJsonObject("home");
			JsonObject o = obj("version", str(h, "version"), "index_banner_show", str(h, "banner_show"));
			JsonArray banner = new JsonArray();
			for (JsonElement e : arr(h, "banner")) {
				banner.add(copy(e.getAsJsonObject(), "title", "image", "link", "type", "id"));
			}
			o.add("index_banner", banner);
			JsonArray ad = new JsonArray();
			for (JsonElement e : arr(h, "ad")) {
				JsonObject g = goods.get(e.getAsString());
				if (g != null) {
					ad.add(obj("title", str(g, "title"), "price", str(g, "price"), "image", picture(g),
							"link", "http://m.catalog.example/product/desc/id/" + str(g, "id"), "id", str(g, "id")));
				}
			}
			o.add("index_ad", ad);
			JsonArray rec = new JsonArray();
			for (JsonElement e : arr(h, "recommend")) {
				JsonObject g = goods.get(e.getAsString());
				if (g != null) {
					rec.add(obj("title", str(g, "title"), "price", str(g, "price"), "image", picture(g), "id", str(g, "id"),
							"is_tui", str(g, "is_tui"), "has_weitu", str(g, "has_weitu")));
				}
			}
			o.add("index_recommend", rec);
			return json(o);
		}

		Reply marketConf() {
			JsonArray a = new JsonArray();
			for (JsonObject m : markets.values()) {
				a.add(copy(m, "id", "name"));
			}
			return json(a);
		}

		Reply marketData(Request r) {
			JsonObject m = markets.get(r.get("bid"));
			if (m == null) {
				return error("市场不存在");
			}
			JsonArray floors = new JsonArray();
			JsonObject byFloor = new JsonObject();
			for (JsonElement e : arr(m, "floors")) {
				JsonObject f = e.getAsJsonObject();
				floors.add(copy(f, "id", "name"));
				JsonArray list = new JsonArray();
				for (JsonObject s : stores.values()) {
					if (str(s, "floor").equals(str(f, "id"))) {
						list.add(copy(s, "id", "name", "location", "return", "pack"));
					}
				}
				if (list.size() == 0) {
					byFloor.addProperty(str(f, "id"), "");
				} else {
					byFloor.add(str(f, "id"), list);
				}
			}
			JsonObject o = new JsonObject();
			o.add("floor", floors);
			o.add("data", byFloor);
			return json(o);
		}

		// ---------------------------------------------------------- goods

		String picture(JsonObject g) {
			JsonArray img = arr(g, "img");
			return img.size() == 0 ? "" : img.get(0).getAsString();
		}

		boolean onShelf(JsonObject g) {
			return str(g, "state").equals("0");
		}

		JsonObject listItem(JsonObject g) {
			JsonObject o = obj("id", str(g, "id"), "title", str(g, "title"), "picture", picture(g));
			o.addProperty("shop_name", str(stores.get(str(g, "store")), "name"));
			o.addProperty("price", str(g, "price"));
			o.addProperty("is_tui", str(g, "is_tui"));
			o.addProperty("has_weitu", str(g, "has_weitu"));
			return o;
		}

		JsonObject storeItem(JsonObject g) {
			return obj("title", str(g, "title"), "pic", picture(g), "price", str(g, "price"), "id", str(g, "id"),
					"is_tui", str(g, "is_tui"), "has_weitu", str(g, "has_weitu"));
		}

		Reply goodsList(Request r) {
			List<Predicate<JsonObject>> tests = new ArrayList<>();
			tests.add(this::onShelf);
			String cid = r.get("cid");
			String bid = r.get("bid");
			String pid = r.get("pid");
			if (!cid.isEmpty()) {
				tests.add(g -> str(g, "cid").equals(cid));
			}
			if (!bid.isEmpty()) {
				tests.add(g -> str(stores.get(str(g, "store")), "market").equals(bid));
			}
			if (!pid.isEmpty()) {
				tests.add(g -> str(g, "store").equals(pid));
			}
			for (String bound : new String[] { "min_price", "max_price" }) {
				String v = r.get(bound);
				if (v.isEmpty()) {
					continue;
				}
				double limit;
				try {
					limit = Double.parseDouble(v);
				} catch (NumberFormatException e) {
					return error("价格格式不正确");
				}
				tests.add(bound.startsWith("min") ? g -> num(str(g, "price")) >= limit : g -> num(str(g, "price")) <= limit);
			}
			for (String flag : new String[] { "shipai", "refund", "free" }) {
				if (r.get(flag).equalsIgnoreCase("Y")) {
					tests.add(g -> str(g, flag).equals("1"));
				}
			}
			String kw = r.get("keywords").toLowerCase(Locale.ROOT);
			if (!kw.isEmpty()) {
				tests.add(g -> str(g, "title").toLowerCase(Locale.ROOT).contains(kw));
			}
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject g : goods.values()) {
				if (tests.stream().allMatch(t -> t.test(g))) {
					found.add(g);
				}
			}
			Comparator<JsonObject> order = Comparator.comparing(g -> str(g, "created"));
			boolean asc = false;
			if (!r.get("price").isEmpty()) {
				order = Comparator.comparingDouble(g -> num(str(g, "price")));
				asc = r.get("price").equalsIgnoreCase("asc");
			} else if (!r.get("hot").isEmpty()) {
				order = Comparator.comparingDouble(g -> num(str(g, "views")));
				asc = r.get("hot").equalsIgnoreCase("asc");
			} else if (!r.get("listtime").isEmpty()) {
				asc = r.get("listtime").equalsIgnoreCase("asc");
			}
			order = order.thenComparing(g -> Integer.parseInt(str(g, "id")));
			found.sort(asc ? order : order.reversed());
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject g : found) {
				items.add(listItem(g));
			}
			return json(paged(items, r.page(), pageSize("goods")));
		}

		JsonObject shopBlock(JsonObject s) {
			return copy(s, "pic", "id", "name", "address", "daifa", "tuixian", "shipai", "shensu", "shujubao", "ww", "qq",
					"weixin", "phone");
		}

		Reply item(Request r) {
			JsonObject g = goods.get(r.get("id"));
			if (g == null) {
				return error("商品不存在");
			}
			String uid = user(r);
			String id = str(g, "id");
			String tb = str(g, "tb_id");
			JsonObject pro = new JsonObject();
			pro.add("img", arr(g, "img").deepCopy());
			pro.addProperty("title", str(g, "title"));
			pro.addProperty("oprice", str(g, "oprice"));
			pro.addProperty("price", str(g, "price"));
			pro.addProperty("code", str(g, "code"));
			pro.addProperty("tb_link", "https://item.taobao.com/item.htm?id=" + tb);
			pro.addProperty("view", str(g, "views"));
			pro.addProperty("created", str(g, "created"));
			pro.addProperty("tb_upload", "https://upload.taobao.com/auction/publish/publish.htm?item_num_id=" + tb);
			pro.addProperty("ali_upload", "https://offer.1688.com/offer/post/fill_product_info.htm?taobao_id=" + tb);
			pro.addProperty("has_weitu", str(g, "has_weitu"));
			pro.addProperty("is_collect", uid != null && wishlist.get(uid).containsKey(id) ? "1" : "0");
			pro.addProperty("state", str(g, "state"));
			JsonObject o = new JsonObject();
			o.add("pro", pro);
			JsonArray skus = arr(g, "skus");
			if (skus.size() == 0) {
				o.addProperty("skus", "[]");
			} else {
				JsonObject sk = new JsonObject();
				JsonArray list = new JsonArray();
				for (JsonElement e : skus) {
					JsonObject k = e.getAsJsonObject();
					list.add(obj("oprice", str(k, "oprice"), "price", str(k, "price"),
							"id", str(k, "color") + ";" + str(k, "size"), "quantity", str(k, "quantity")));
				}
				sk.add("skus", list);
				sk.add("color", arr(g, "colors").deepCopy());
				sk.add("size", arr(g, "sizes").deepCopy());
				o.add("skus", sk);
			}
			o.add("shop", shopBlock(stores.get(str(g, "store"))));
			return json(o);
		}

		Reply productDesc(String id) {
			JsonObject g = goods.get(id);
			if (g == null) {
				return notFound();
			}
			JsonObject s = stores.get(str(g, "store"));
			StringBuilder b = new StringBuilder("<h3>").append(esc(str(g, "title"))).append("</h3><p>")
					.append(esc(str(s, "name"))).append(" 出品，货号 ").append(esc(str(g, "code"))).append("，批发价 ￥")
					.append(esc(str(g, "price"))).append("。</p>");
			for (JsonElement e : arr(g, "img")) {
				b.append("<p><img src=\"").append(esc(e.getAsString())).append("\" width=\"100%\"></p>");
			}
			return html(str(g, "title"), b.toString());
		}

		Reply productParam(String id) {
			JsonObject g = goods.get(id);
			if (g == null) {
				return notFound();
			}
			Map<String, String> rows = new LinkedHashMap<>();
			rows.put("货号", str(g, "code"));
			rows.put("分类", categoryName(str(g, "cid")));
			rows.put("颜色", names(arr(g, "colors")));
			rows.put("尺码", names(arr(g, "sizes")));
			rows.put("批发价", str(g, "price"));
			rows.put("市场价", str(g, "oprice"));
			rows.put("上架时间", str(g, "created"));
			rows.put("实拍", str(g, "shipai").equals("1") ? "是" : "否");
			rows.put("退换", str(g, "refund").equals("1") ? "支持" : "不支持");
			rows.put("包邮", str(g, "free").equals("1") ? "是" : "否");
			StringBuilder b = new StringBuilder("<table>");
			rows.forEach((k, v) -> b.append("<tr><th>").append(k).append("</th><td>").append(esc(v)).append("</td></tr>"));
			return html(str(g, "title"), b.append("</table>").toString());
		}

		String categoryName(String cid) {
			for (JsonElement e : arr(data, "categories")) {
				if (str(e.getAsJsonObject(), "cid").equals(cid)) {
					return str(e.getAsJsonObject(), "name");
				}
			}
			return "";
		}

		String names(JsonArray a) {
			List<String> out = new ArrayList<>();
			for (JsonElement e : a) {
				out.add(str(e.getAsJsonObject(), "name"));
			}
			return String.join("、", out);
		}

		// ---------------------------------------------------------- 微图

		JsonArray thumbs(JsonObject post) {
			JsonArray a = new JsonArray();
			for (JsonElement e : arr(post, "pics")) {
				a.add(copy(e.getAsJsonObject(), "thumb", "pic"));
			}
			return a;
		}

		JsonObject post(JsonObject p, boolean withShopFlag) {
			JsonObject o = obj("weitu_id", str(p, "weitu_id"), "face", str(p, "face"), "name", str(p, "name"));
			if (withShopFlag) {
				o.addProperty("is_shop", str(p, "is_shop"));
			}
			o.addProperty("date", str(p, "date"));
			o.add("weitu", thumbs(p));
			return o;
		}

		Reply productPosts(Request r) {
			JsonObject g = goods.get(r.get("id"));
			if (g == null) {
				return error("商品不存在");
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : arr(g, "weitu")) {
				a.add(post(e.getAsJsonObject(), false));
			}
			return json(a);
		}

		Reply webImages(Request r) {
			JsonObject g = goods.get(r.get("id"));
			if (g == null) {
				return error("商品不存在");
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : arr(g, "web")) {
				a.add(copy(e.getAsJsonObject(), "thumb", "pic"));
			}
			return json(a);
		}

		Reply postsWithShop(Request r) {
			JsonObject g = goods.get(r.get("id"));
			if (g == null) {
				return error("商品不存在");
			}
			JsonObject o = new JsonObject();
			o.add("shop", copy(stores.get(str(g, "store")), "pic", "id", "name", "address", "daifa", "tuixian", "shipai",
					"shensu", "shujubao"));
			o.addProperty("title", str(g, "title"));
			o.addProperty("price", str(g, "price"));
			JsonArray a = new JsonArray();
			for (JsonElement e : arr(g, "weitu")) {
				a.add(post(e.getAsJsonObject(), true));
			}
			o.add("data", a);
			return json(o);
		}

		Reply postInfo(Request r) {
			JsonObject p = posts.get(r.get("id"));
			if (p == null) {
				return error("微图不存在");
			}
			JsonObject g = goods.get(postGoods.get(str(p, "weitu_id")));
			JsonObject o = obj("title", str(g, "title"), "pid", str(g, "id"));
			JsonArray pics = new JsonArray();
			for (JsonElement e : arr(p, "pics")) {
				pics.add(str(e.getAsJsonObject(), "pic"));
			}
			o.add("pic", pics);
			return json(o);
		}

		Reply shareLog(Request r) {
			if (user(r) == null) {
				return error(NOT_LOGGED_IN);
			}
			if (!goods.containsKey(r.get("pid"))) {
				return error("商品不存在");
			}
			counters.merge("/product/weitu_log", 1, Integer::sum);
			return plain("suc");
		}

		JsonObject feedItem(JsonObject p) {
			JsonObject g = goods.get(postGoods.get(str(p, "weitu_id")));
			JsonObject o = obj("weitu_id", str(p, "weitu_id"), "name", str(p, "name"));
			o.addProperty("is_tui", Integer.parseInt(str(g, "is_tui")));
			o.addProperty("pro_id", str(g, "id"));
			o.addProperty("face", str(p, "face"));
			o.addProperty("title", str(g, "title"));
			o.addProperty("price", str(g, "price"));
			o.addProperty("date", str(p, "date"));
			o.add("weitu", thumbs(p));
			return o;
		}

		Reply feed(Request r) {
			List<JsonObject> all = new ArrayList<>(posts.values());
			all.removeIf(p -> !onShelf(goods.get(postGoods.get(str(p, "weitu_id")))));
			all.sort(Comparator.comparing((JsonObject p) -> str(p, "date"))
					.thenComparing(p -> Integer.parseInt(str(p, "weitu_id"))).reversed());
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject p : all) {
				items.add(feedItem(p));
			}
			return json(paged(items, r.page(), pageSize("weitu")));
		}

		Reply libraryAdd(Request r) {
			String uid = user(r);
			if (uid == null) {
				return error(NOT_LOGGED_IN);
			}
			String id = r.get("id");
			if (!posts.containsKey(id)) {
				return error("微图不存在");
			}
			library.get(uid).putIfAbsent(id, today.toString());
			return plain("suc");
		}

		Reply libraryIndex(Request r) {
			String uid = user(r);
			if (uid == null) {
				return error(NOT_LOGGED_IN);
			}
			List<JsonObject> items = new ArrayList<>();
			for (Map.Entry<String, String> e : library.get(uid).entrySet()) {
				JsonObject p = posts.get(e.getKey());
				JsonObject g = goods.get(postGoods.get(e.getKey()));
				JsonObject o = obj("title", str(g, "title"), "price", str(g, "price"), "is_tui", str(g, "is_tui"),
						"pro_id", str(g, "id"), "date_add", e.getValue(), "weitu_id", e.getKey());
				o.add("weitu", thumbs(p));
				items.add(0, o);
			}
			return json(paged(items, r.page(), pageSize("weitu_library")));
		}

		// ---------------------------------------------------------- favourites

		Reply wish(Request r, boolean add) {
			String uid = user(r);
			if (uid == null) {
				return error(NOT_LOGGED_IN);
			}
			String id = r.get("id");
			if (!goods.containsKey(id)) {
				return error("商品不存在");
			}
			if (add) {
				wishlist.get(uid).putIfAbsent(id, today.toString());
			} else {
				wishlist.get(uid).remove(id);
			}
			return plain("suc");
		}

		Reply wishIndex(Request r) {
			String uid = user(r);
			if (uid == null) {
				return error(NOT_LOGGED_IN);
			}
			List<JsonObject> items = new ArrayList<>();
			for (String id : wishlist.get(uid).keySet()) {
				JsonObject g = goods.get(id);
				items.add(0, obj("title", str(g, "title"), "price", str(g, "price"), "pic", picture(g), "id", id));
			}
			if (items.isEmpty()) {
				JsonObject o = new JsonObject();
				o.add("data", JsonNull.INSTANCE);
				return json(o);
			}
			return json(paged(items, r.page(), pageSize("wishlist")));
		}

		// ---------------------------------------------------------- stores

		List<JsonObject> storeGoodsOnShelf(String sid) {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject g : goods.values()) {
				if (str(g, "store").equals(sid) && onShelf(g)) {
					out.add(g);
				}
			}
			out.sort(Comparator.comparing((JsonObject g) -> str(g, "created")).reversed());
			return out;
		}

		boolean isNew(JsonObject g) {
			return !LocalDate.parse(str(g, "created").substring(0, 10)).isBefore(today.minusDays(newDays));
		}

		/** Number of the store's goods a category content such as "@cid@=3" selects. */
		int countFor(List<JsonObject> list, String content) {
			int n = 0;
			for (JsonObject g : list) {
				if (matches(g, content)) {
					n++;
				}
			}
			return n;
		}

		boolean matches(JsonObject g, String content) {
			for (String f : new String[] { "kid", "tid", "cid" }) {
				String prefix = "@" + f + "@=";
				if (content.startsWith(prefix)) {
					return str(g, f).equals(content.substring(prefix.length()));
				}
			}
			return false;
		}

		JsonArray categoryTree(JsonArray cats, List<JsonObject> list) {
			JsonArray out = new JsonArray();
			for (JsonElement e : cats) {
				JsonObject c = e.getAsJsonObject();
				JsonArray child = categoryTree(arr(c, "child"), list);
				int n = str(c, "content").isEmpty() ? 0 : countFor(list, str(c, "content"));
				for (JsonElement x : child) {
					n += str(c, "content").isEmpty() ? Integer.parseInt(str(x.getAsJsonObject(), "count")) : 0;
				}
				JsonObject o = obj("name", str(c, "name"), "content", str(c, "content"), "count", String.valueOf(n));
				o.add("child", child);
				out.add(o);
			}
			return out;
		}

		Reply storeIndex(Request r) {
			JsonObject s = stores.get(r.get("id"));
			if (s == null) {
				return error("店铺不存在");
			}
			List<JsonObject> list = storeGoodsOnShelf(str(s, "id"));
			JsonObject o = copy(s, "pic", "name", "daifa", "tuixian", "shipai", "shensu", "shujubao", "address", "ww", "qq",
					"phone", "weixin");
			o.addProperty("new", String.valueOf(list.stream().filter(this::isNew).count()));
			o.addProperty("all", String.valueOf(list.size()));
			JsonArray a = new JsonArray();
			for (JsonObject g : list.subList(0, Math.min(list.size(), pageSize("store_goods")))) {
				a.add(storeItem(g));
			}
			o.add("data", a);
			o.add("cat", categoryTree(arr(s, "cat"), list));
			return json(o);
		}

		Reply storeGoods(Request r) {
			JsonObject s = stores.get(r.get("id"));
			if (s == null) {
				return error("店铺不存在");
			}
			List<JsonObject> list = storeGoodsOnShelf(str(s, "id"));
			if (r.get("kid").equals("-1")) {
				list.removeIf(g -> !isNew(g));
			} else {
				for (String f : new String[] { "kid", "tid", "cid" }) {
					if (!r.get(f).isEmpty()) {
						list.removeIf(g -> !matches(g, "@" + f + "@=" + r.get(f)));
					}
				}
			}
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject g : list) {
				items.add(storeItem(g));
			}
			return json(paged(items, r.page(), pageSize("store_goods")));
		}

		Reply storeOffShelf(Request r) {
			JsonObject s = stores.get(r.get("id"));
			if (s == null) {
				return error("店铺不存在");
			}
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject g : goods.values()) {
				if (str(g, "store").equals(str(s, "id")) && str(g, "state").equals("1")) {
					items.add(obj("title", str(g, "title"), "picture", picture(g), "price", str(g, "price"), "id",
							str(g, "id")));
				}
			}
			return json(paged(items, r.page(), pageSize("store_goods")));
		}

		Reply attention(Request r) {
			String uid = user(r);
			if (uid == null) {
				return error(NOT_LOGGED_IN);
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : arr(users.get(uid), "follows")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject s = stores.get(str(f, "store"));
				long fresh = storeGoodsOnShelf(str(s, "id")).stream()
						.filter(g -> str(g, "created").compareTo(str(f, "date")) >= 0).count();
				a.add(obj("pic", str(s, "pic"), "name", str(s, "name"), "addr", str(s, "address"), "date", str(f, "date"),
						"count", String.valueOf(fresh), "id", str(s, "id")));
			}
			return json(a);
		}

		// ---------------------------------------------------------- rentals and agents

		JsonObject rentItem(JsonObject t) {
			return copy(t, "date_add", "id", "title", "phone", "type", "user_name", "is_new", "content");
		}

		Reply rentIndex(Request r) {
			String type = r.get("type");
			String bid = r.get("bid");
			String kw = r.get("keyword").toLowerCase(Locale.ROOT);
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject t : rents.values()) {
				boolean ok = (type.isEmpty() || type.equals("all") || str(t, "type").equals(type))
						&& (bid.isEmpty() || str(t, "market").equals(bid))
						&& (kw.isEmpty() || (str(t, "title") + str(t, "content")).toLowerCase(Locale.ROOT).contains(kw));
				if (ok) {
					found.add(t);
				}
			}
			found.sort(Comparator.comparing((JsonObject t) -> str(t, "date_add"))
					.thenComparing(t -> Integer.parseInt(str(t, "id"))).reversed());
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject t : found) {
				items.add(rentItem(t));
			}
			return json(paged(items, r.page(), pageSize("rent")));
		}

		Reply rentInfo(Request r) {
			JsonObject t = rents.get(r.get("id"));
			return t == null ? error("信息不存在") : json(rentItem(t));
		}

		Reply agentIndex(Request r) {
			List<String> bids = idList(r.get("bid"));
			List<String> eids = idList(r.get("eid"));
			JsonArray a = new JsonArray();
			for (JsonObject ag : agents.values()) {
				boolean marketOk = bids.isEmpty() || arr(ag, "markets").asList().stream().anyMatch(m -> bids.contains(m.getAsString()));
				boolean expressOk = eids.isEmpty() || arr(ag, "express").asList().stream().anyMatch(x -> eids.contains(x.getAsString()));
				if (marketOk && expressOk) {
					a.add(copy(ag, "pic", "name", "info", "is_hire", "id"));
				}
			}
			return json(a.size() == 0 ? JsonNull.INSTANCE : a);
		}

		Reply agentInfo(Request r) {
			JsonObject ag = agents.get(r.get("id"));
			if (ag == null) {
				return error("代发不存在");
			}
			List<String> ms = new ArrayList<>();
			for (JsonElement m : arr(ag, "markets")) {
				ms.add(str(markets.get(m.getAsString()), "name"));
			}
			List<String> es = new ArrayList<>();
			for (JsonElement x : arr(ag, "express")) {
				es.add(express.getOrDefault(x.getAsString(), ""));
			}
			JsonObject o = copy(ag, "name", "link", "ww", "qq", "phone", "weixin", "fee");
			o.addProperty("market", String.join("、", ms));
			o.addProperty("express", String.join("、", es));
			o.addProperty("desc", "http://m.market.example/behalf/desc/" + str(ag, "id"));
			o.addProperty("pic", str(ag, "pic"));
			return json(o);
		}

		Reply agentDesc(String id) {
			JsonObject ag = agents.get(id);
			if (ag == null) {
				return notFound();
			}
			return html(str(ag, "name"), "<h3>" + esc(str(ag, "name")) + "</h3><p>" + esc(str(ag, "desc")) + "</p><p>"
					+ esc(str(ag, "fee")) + "</p><p><img src=\"" + esc(str(ag, "pic")) + "\"></p>");
		}

		// ---------------------------------------------------------- shelf reminders

		Reply sellers(Request r) {
			String uid = user(r);
			if (uid == null) {
				return error(NOT_LOGGED_IN);
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : arr(users.get(uid), "sellers")) {
				JsonObject s = e.getAsJsonObject();
				long off = arr(s, "goods").asList().stream().filter(g -> !str(g.getAsJsonObject(), "state").equals("0")).count();
				a.add(obj("nick", str(s, "nick"), "count", String.valueOf(off), "type", str(s, "type"), "date", str(s, "date")));
			}
			return json(a);
		}

		Reply sellerGoods(Request r) {
			String uid = user(r);
			if (uid == null) {
				return error(NOT_LOGGED_IN);
			}
			JsonObject seller = null;
			for (JsonElement e : arr(users.get(uid), "sellers")) {
				JsonObject s = e.getAsJsonObject();
				if (str(s, "nick").equals(r.get("nick")) && (r.get("type").isEmpty() || str(s, "type").equals(r.get("type")))) {
					seller = s;
				}
			}
			if (seller == null) {
				return error("没有找到该卖家");
			}
			String status = r.get("status").toUpperCase(Locale.ROOT);
			List<JsonObject> items = new ArrayList<>();
			for (JsonElement e : arr(seller, "goods")) {
				JsonObject g = e.getAsJsonObject();
				boolean selling = str(g, "state").equals("0");
				if (status.equals("Y") && !selling || status.equals("N") && selling) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("id", g.get("id").getAsInt());
				for (String k : new String[] { "title", "price", "down_time", "picture", "state", "link" }) {
					o.addProperty(k, str(g, k));
				}
				items.add(o);
			}
			return json(paged(items, r.page(), pageSize("remind")));
		}

		// ---------------------------------------------------------- files

		Reply updateXml(String path) {
			JsonObject u = data.getAsJsonObject("update");
			String apk = path.substring(path.lastIndexOf('/') + 1).replace("_apk.xml", ".apk");
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Update>\n<Version>" + u.get("version").getAsInt()
					+ "</Version>\n<FileName>" + apk + "</FileName>\n<Size>" + u.get("apk_size").getAsInt()
					+ "</Size>\n<Desc>" + esc(str(u, "desc")) + "</Desc>\n</Update>\n";
			return text("text/xml; charset=utf-8", xml);
		}

		Reply apk() {
			int size = data.getAsJsonObject("update").get("apk_size").getAsInt();
			byte[] b = new byte[size];
			byte[] head = "PK\u0003\u0004 cynolia stand-in package".getBytes(StandardCharsets.ISO_8859_1);
			for (int i = 0; i < size; i++) {
				b[i] = i < head.length ? head[i] : (byte) (i * 31 + 7);
			}
			return new Reply(200, "application/vnd.android.package-archive", b);
		}

		Reply image(String name) {
			try {
				List<Path> files = new ArrayList<>();
				try (var s = Files.list(Paths.get("stubs/images"))) {
					s.filter(f -> f.toString().endsWith(".png")).sorted().forEach(files::add);
				}
				if (files.isEmpty()) {
					return notFound();
				}
				Path f = files.get(Math.floorMod(name.hashCode(), files.size()));
				return new Reply(200, "image/png", Files.readAllBytes(f));
			} catch (IOException e) {
				return notFound();
			}
		}
	}
}
