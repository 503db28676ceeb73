// Stand-in for the game's server (http://www.musicapp.example/songs/*.php) and the ad host
// (http://www.ad-host.example/), which are not rebuilt: one small server on 127.0.0.1:80 that
// answers from its own state, stubs/server-data.json and the request, after checking its checksum.
package com.norvavel.happy_song.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	static final String APP_ID = "YOUR_APP_ID";
	static final String APP_SECRET = "YOUR_APP_SECRET";
	/** The charset of the wire, as the app's Const.ENCODING. */
	static final String ENCODING = "GB2312";
	static final Path FILES = Paths.get("stubs", "ad-host");
	/** The signed fields of each request, in the order the checksum takes them. */
	static final Map<String, String[]> SIGNED = new HashMap<String, String[]>();
	static {
		String[] none = {};
		String[] imei = {"imei"};
		SIGNED.put("login.php", new String[] {"imei", "point"});
		SIGNED.put("register.php", new String[] {"imei", "name", "phone", "point"});
		SIGNED.put("rank.php", new String[] {"uid", "point"});
		SIGNED.put("adtop.php", none);
		SIGNED.put("adbottom.php", none);
		SIGNED.put("app.php", none);
		SIGNED.put("app_look.php", new String[] {"aid"});
		SIGNED.put("coin.php", imei);
		SIGNED.put("coin_use.php", imei);
		SIGNED.put("trade.php", imei);
	}

	/**
	 * Settings: the version version.php reports ("" answers an error, null leaves the field out), a
	 * new user's coins, the coins a paid order adds.
	 */
	public String version = System.getProperty("server.version", "1.0");
	public int startCoins = 3;
	public int orderCoins = 10;

	public final JSONObject data;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	public final Map<Integer, Integer> looks = new HashMap<Integer, Integer>();
	private final HttpServer http;

	public static StubServer start() throws Exception {
		return new StubServer();
	}

	private StubServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")),
				StandardCharsets.UTF_8));
		JSONArray players = data.getJSONArray("players");
		for (int i = 0; i < players.length(); i++) {
			JSONObject player = players.getJSONObject(i);
			users.add(player.put("uid", users.size() + 1).put("coin", startCoins));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The payment a billing service would take; only a test calls it. */
	public synchronized void markPaid(String tradeNo) throws JSONException {
		JSONObject order = orders.get(tradeNo);
		if (!order.getBoolean("paid")) {
			order.put("paid", true);
			JSONObject user = user("imei", order.getString("imei"));
			user.put("coin", user.getInt("coin") + orderCoins);
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] reply = null;
		String replyType = "application/json; charset=" + ENCODING;
		try {
			if (!path.startsWith("/songs/")) {
				Path file = FILES.resolve(path.substring(1)).normalize();
				if (file.startsWith(FILES) && Files.isRegularFile(file)) {
					reply = Files.readAllBytes(file);
					replyType = "application/octet-stream";
				}
			} else if (path.equals("/songs/upload.php")) {
				reply = upload(type, body).toString().getBytes(ENCODING);
			} else if (path.equals("/songs/pay.php")) {
				JSONObject order = orders.get(query.get("tradeNo"));
				String state = order == null ? "没有这个订单" : order.getBoolean("paid") ? "已支付" : "未支付";
				reply = ("<html><body>订单 " + query.get("tradeNo") + "：" + state + "</body></html>")
						.getBytes(ENCODING);
				replyType = "text/html; charset=" + ENCODING;
			} else {
				if (type.startsWith("application/x-www-form-urlencoded")) {
					query.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
				}
				JSONObject answer = answer(path.substring("/songs/".length()), query);
				reply = answer == null ? null : answer.toString().getBytes(ENCODING);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", replyType);
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		}
		exchange.close();
	}

	private JSONObject answer(String name, Map<String, String> q) throws JSONException, IOException {
		JSONObject out = new JSONObject().put("errno", 0).put("errmsg", "");
		if (name.equals("version.php") && "".equals(version)) {
			return error(10004, "没有发布的版本");
		} else if (name.equals("version.php")) {
			return out.put("version", version)
					.put("url_android", "http://www.ad-host.example/happy_song/happy_song.apk")
					.put("version_desc", "新版本 " + version + "<br/>修正了一些问题");
		}
		String[] fields = SIGNED.get(name);
		if (fields == null) {
			return null;
		}
		String sign = q.get("appid") + q.get("version");
		for (String field : fields) {
			sign += q.get(field);
		}
		if (!APP_ID.equals(q.get("appid")) || !md5(sign + APP_SECRET).equals(q.get("checksum"))) {
			return error(10001, "校验失败");
		}
		if (name.equals("register.php")) {
			if (user("imei", q.get("imei")) != null) {
				return error(10002, "该手机已注册");
			}
			users.add(new JSONObject().put("imei", q.get("imei")).put("name", q.get("name"))
					.put("phone", q.get("phone")).put("point", Integer.parseInt(q.get("point")))
					.put("uid", users.size() + 1).put("coin", startCoins));
			return out;
		} else if (name.equals("app_look.php")) {
			looks.merge(Integer.valueOf(q.get("aid")), 1, Integer::sum);
			return out;
		} else if (fields.length == 0) {
			// adtop.php, adbottom.php and app.php: the lists of the data file
			String list = name.replace(".php", "List");
			return out.put(list, data.getJSONArray(list));
		}
		JSONObject user = q.containsKey("uid") ? user("uid", q.get("uid")) : user("imei", q.get("imei"));
		if (user == null) {
			return error(10003, "用户未注册");
		} else if (name.equals("login.php")) {
			user.put("point", Math.max(user.getInt("point"), Integer.parseInt(q.get("point"))));
			return out.put("name", user.getString("name")).put("uid", user.getInt("uid"))
					.put("point", user.getInt("point")).put("coin", user.getInt("coin"));
		} else if (name.equals("rank.php")) {
			user.put("point", Integer.parseInt(q.get("point")));
			List<JSONObject> ranked = new ArrayList<JSONObject>(users);
			ranked.sort((a, b) -> b.optInt("point") - a.optInt("point"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < ranked.size() && i < 10; i++) {
				list.put(new JSONObject().put("name", ranked.get(i).getString("name"))
						.put("point", ranked.get(i).getInt("point")).put("rank", i + 1));
			}
			return out.put("rank", ranked.indexOf(user) + 1).put("rankList", list);
		} else if (name.equals("coin.php")) {
			return out.put("coin", user.getInt("coin"));
		} else if (name.equals("coin_use.php")) {
			if (user.getInt("coin") < 2) {
				return error(10005, "小蝌蚪数量不足");
			}
			return out.put("coin", user.put("coin", user.getInt("coin") - 2).getInt("coin"));
		}
		// trade.php: a new order, unpaid
		String tradeNo = "T" + (10001 + orders.size());
		orders.put(tradeNo, new JSONObject().put("imei", q.get("imei")).put("paid", false));
		return out.put("tradeNo", tradeNo);
	}

	/** A multipart POST: its text fields and the names and sizes of its files. */
	private JSONObject upload(String type, byte[] body) throws JSONException, IOException {
		String boundary = "--" + type.replaceAll(".*boundary=", "").replaceAll(";.*", "");
		JSONObject fields = new JSONObject();
		JSONArray files = new JSONArray();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String content = part.substring(end + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				files.put(new JSONObject().put("name", name)
						.put("filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"))
						.put("size", content.length()));
			} else {
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), ENCODING));
			}
		}
		if (files.length() == 0) {
			return new JSONObject().put("result", 0).put("errorMsg", "没有收到文件");
		}
		return new JSONObject().put("result", 1).put("errorMsg", "").put("fields", fields).put("files", files);
	}

	private JSONObject user(String key, String value) throws JSONException {
		for (JSONObject user : users) {
			if (user.getString(key).equals(value)) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject error(int errno, String errmsg) throws JSONException {
		return new JSONObject().put("errno", errno).put("errmsg", errmsg);
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), ENCODING));
				}
			}
		}
		return params;
	}

	private static String md5(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(ENCODING))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
