/*
 * Stand-in for the web services that the configuration names at http://127.0.0.1:18080 and that cannot be had here
 * (PbCommConfig.ini, values/strings.xml crh_server_*): the cloud certify service (/certify/login: login, and password
 * change when newPwd is sent), the account-opening channel manager (/qdh, func 5: channel of a phone), the cloud
 * trade service (/yuntrade, func 1001 key, 1015 bind a trade account, 1005 its condition orders), the futures
 * settlement statement site (/jsd/loginByKey.do, confirm at /jsd/confirm.do), the news service (/info/list?,
 * /info/detail?; a contract's latest news /HdNews2/Web/Hd_LatestNewsList.aspx?key=, an article
 * /HdNews2/Web/Hd_NewsDetail.aspx?newsid=, a contract's F10 page /MobileF10/Futures/{market}/{key}.html), the cloud
 * self-stock service (/selfstock: getstock, addstock, deletestock, changepos_replace, queued sync) and the
 * account-opening server (/indexnew serves indexnew.html next to this file, /uploadImage keeps the pictures, /image/N
 * gives one back).
 *
 * Cloud accounts, phone channels, news articles and F10 texts are read from localserver.txt next to this file; trade
 * accounts and their passwords from the trade stand-in's accounts.txt. Tokens, changed passwords, self stocks and their
 * timestamps, cloud trade bindings, statement confirmations and uploaded pictures are kept in memory. Nothing in the
 * program starts a remote server: tests and StartApp call PbLocalServer.start().
 */
package com.galrero.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PbLocalServer implements HttpHandler {

	public static final int PORT = 18080;
	private static final String JSON = "application/json;charset=UTF-8";
	private static final long TOKEN_SECONDS = 24 * 3600;

	private static PbLocalServer instance;

	private final SecureRandom random = new SecureRandom();
	/** loginName -> {password, userId} */
	private final Map<String, String[]> cloudUsers = new HashMap<>();
	/** token -> {userId, expiry millis} */
	private final Map<String, long[]> tokens = new HashMap<>();
	/** phone -> {ORG_ID, CHANNEL_ID} */
	private final Map<String, String[]> channels = new HashMap<>();
	/** news: id, group, time, title, content, codes */
	private final List<String[]> news = new ArrayList<>();
	/** F10: market, code, name, text */
	private final List<String[]> f10 = new ArrayList<>();
	/** trade account -> {password, name} */
	private final Map<String, String[]> tradeAccounts = new HashMap<>();
	/** userId -> plateId -> [timestamp, [market, code]...] */
	private final Map<String, Map<String, List<String[]>>> selfStocks = new HashMap<>();
	private long clock;
	/** "userId|account" -> public key of the cloud trade binding under way */
	private final Map<String, String> pubKeys = new HashMap<>();
	/** cloud trade userID -> "userId|account" */
	private final Map<String, String> bindings = new LinkedHashMap<>();
	/** statement session -> {account, trade day}; "account|day" -> confirmation time */
	private final Map<String, String[]> jsdSessions = new HashMap<>();
	private final Map<String, String> jsdConfirmed = new HashMap<>();
	/** pictures uploaded, in order */
	private final List<byte[]> images = new ArrayList<>();

	/**
	 * Starts the server on 127.0.0.1:18080 once; a second call does nothing. While another process (a parallel test
	 * JVM) holds the port, that one serves and this one takes the port over as soon as it is free. The server's
	 * threads are daemons (started from a daemon thread), so they never keep a finished JVM alive.
	 */
	public static synchronized void start() {
		if (instance != null) {
			return;
		}
		final PbLocalServer s = new PbLocalServer();
		s.load();
		instance = s;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!s.bind()) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "PbLocalServer-bind");
		t.setDaemon(true);
		t.start();
		try {
			t.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private boolean bind() {
		HttpServer http;
		try (ServerSocket probe = new ServerSocket()) {
			probe.setReuseAddress(true);
			probe.bind(new InetSocketAddress("127.0.0.1", PORT));
		} catch (IOException e) {
			return false;
		}
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "PbLocalServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return true;
	}

	/* ------------------------------------------------ data ------------------------------------------------ */

	private void load() {
		for (String[] f : read("localserver.txt", "stubs/com/galrero/localserver/localserver.txt")) {
			if (f[0].equals("U")) {
				cloudUsers.put(f[1], new String[]{f[2], f[3]});
			} else if (f[0].equals("Q")) {
				channels.put(f[1], new String[]{f[2], f[3]});
			} else if (f[0].equals("N")) {
				news.add(new String[]{f[1], f[2], f[3], f[4], f[5], f.length > 6 ? f[6] : ""});
			} else if (f[0].equals("F")) {
				f10.add(new String[]{f[1], f[2], f[3], f[4]});
			}
		}
		for (String[] f : read("/com/galrero/tradeModule/accounts.txt", "stubs/com/galrero/tradeModule/accounts.txt")) {
			if (f[0].equals("A")) {
				tradeAccounts.put(f[2], new String[]{f[3], f[4]});
			}
		}
	}

	private static List<String[]> read(String resource, String file) {
		List<String[]> lines = new ArrayList<>();
		try {
			InputStream in = PbLocalServer.class.getResourceAsStream(resource);
			if (in == null) {
				in = new FileInputStream(file);
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String l; (l = r.readLine()) != null; ) {
				if (!l.startsWith("#") && l.contains("|")) {
					lines.add(l.trim().split("\\|", -1));
				}
			}
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	/* ------------------------------------------------ dispatch ------------------------------------------------ */

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			String text = new String(body, StandardCharsets.UTF_8);
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			synchronized (this) {
				if (path.equals("/certify/login")) {
					reply(ex, 200, JSON, certify(form(text)).toJSONString());
				} else if (path.equals("/qdh")) {
					reply(ex, 200, JSON, channel((JSONObject) JSONValue.parse(text)).toJSONString());
				} else if (path.equals("/yuntrade")) {
					reply(ex, 200, JSON, yunTrade((JSONObject) JSONValue.parse(text)).toJSONString());
				} else if (path.equals("/selfstock")) {
					reply(ex, 200, JSON, selfStock((JSONObject) JSONValue.parse(text)).toJSONString());
				} else if (path.equals("/info/list")) {
					reply(ex, 200, JSON, newsList(query).toJSONString());
				} else if (path.equals("/info/detail")) {
					reply(ex, 200, JSON, newsDetail(query.get("id")).toJSONString());
				} else if (path.equals("/HdNews2/Web/Hd_LatestNewsList.aspx")) {
					reply(ex, 200, JSON, contractNews(query.get("key")).toJSONString());
				} else if (path.equals("/HdNews2/Web/Hd_NewsDetail.aspx") && articlePage(query.get("newsid")) != null) {
					reply(ex, 200, "text/html;charset=UTF-8", articlePage(query.get("newsid")));
				} else if (path.startsWith("/MobileF10/Futures/") && f10Page(path) != null) {
					reply(ex, 200, "text/html;charset=UTF-8", f10Page(path));
				} else if (path.equals("/jsd/loginByKey.do")) {
					reply(ex, 200, "text/html;charset=UTF-8", statement(form(text)));
				} else if (path.equals("/jsd/confirm.do")) {
					reply(ex, 200, "text/html;charset=UTF-8", confirm(form(text).get("session")));
				} else if (path.equals("/indexnew")) {
					reply(ex, 200, "text/html;charset=UTF-8",
							new String(Files.readAllBytes(new File("stubs/com/galrero/localserver/indexnew.html").toPath()), StandardCharsets.UTF_8));
				} else if (path.equals("/uploadImage")) {
					reply(ex, 200, JSON, upload(ex.getRequestHeaders().getFirst("Content-Type"), body, query).toJSONString());
				} else if (path.startsWith("/image/") && index(path.substring(7)) < images.size()) {
					ex.getResponseHeaders().add("Content-Type", "image/jpeg");
					byte[] img = images.get(index(path.substring(7)));
					ex.sendResponseHeaders(200, img.length);
					ex.getResponseBody().write(img);
					ex.close();
				} else {
					reply(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 400, "text/plain;charset=UTF-8", "bad request: " + e);
		}
	}

	/* ------------------------------------------------ cloud certify ------------------------------------------------ */

	/** Login form (loginName, pwd[, newPwd]) -> {"loginUser":{returnFlag, token, userId, tokenBeginTime, tokenActiveTime, loginName}}. */
	private JSONObject certify(Map<String, String> f) {
		JSONObject user = new JSONObject();
		String name = f.get("loginName");
		String[] acct = name == null ? null : cloudUsers.get(name);
		if (acct == null || !acct[0].equals(f.get("pwd"))) {
			user.put("returnFlag", -1);
			user.put("loginName", acct == null ? "账号不存在" : "密码错误");
		} else if (f.containsKey("newPwd") && (f.get("newPwd").isEmpty() || f.get("newPwd").equals(acct[0]))) {
			user.put("returnFlag", -2);
			user.put("loginName", f.get("newPwd").isEmpty() ? "新密码不能为空" : "新密码不能与原密码相同");
		} else {
			if (f.containsKey("newPwd")) {
				acct[0] = f.get("newPwd");
				tokens.values().removeIf(t -> t[0] == Long.parseLong(acct[1]));
			}
			long now = System.currentTimeMillis();
			String token = hex(16);
			tokens.put(token, new long[]{Long.parseLong(acct[1]), now + TOKEN_SECONDS * 1000});
			user.put("returnFlag", 0);
			user.put("token", token);
			user.put("userId", Long.parseLong(acct[1]));
			user.put("tokenBeginTime", now / 1000);
			user.put("tokenActiveTime", TOKEN_SECONDS);
			user.put("loginName", name);
		}
		JSONObject r = new JSONObject();
		r.put("loginUser", user);
		return r;
	}

	private boolean tokenValid(String token, String userId) {
		long[] t = token == null ? null : tokens.get(token);
		return t != null && t[1] > System.currentTimeMillis() && String.valueOf(t[0]).equals(userId);
	}

	/* ------------------------------------------------ channel manager ------------------------------------------------ */

	/** {"func":5,"data":{"phone"}} -> {"func":5,"data":{"result":[{"ORG_ID","CHANNEL_ID"}]}} (empty result: no channel). */
	private JSONObject channel(JSONObject req) {
		JSONObject r = new JSONObject();
		r.put("func", req.get("func"));
		if (!"5".equals(String.valueOf(req.get("func")))) {
			r.put("error_no", -1);
			r.put("error_info", "不支持的功能号");
			return r;
		}
		JSONArray result = new JSONArray();
		String[] c = channels.get(((JSONObject) req.get("data")).getAsString("phone"));
		if (c != null) {
			JSONObject o = new JSONObject();
			o.put("ORG_ID", c[0]);
			o.put("CHANNEL_ID", c[1]);
			result.add(o);
		}
		JSONObject data = new JSONObject();
		data.put("result", result);
		r.put("data", data);
		return r;
	}

	/* ------------------------------------------------ cloud trade ------------------------------------------------ */

	/** func 1001 public key, 1015 bind (pwd = hex of the password XOR the key), 1005 condition orders of a binding. */
	private JSONObject yunTrade(JSONObject req) {
		String func = req.getAsString("func");
		String id = req.getAsString("id");
		if (!tokenValid(req.getAsString("token"), id)) {
			return status("-1", "认证信息无效，请重新登录", null);
		}
		if ("1001".equals(func)) {
			String key = hex(8);
			pubKeys.put(id + "|" + req.getAsString("account"), key);
			JSONObject data = new JSONObject();
			data.put("pubKey", key);
			return status("0", "", data);
		}
		if ("1015".equals(func)) {
			String bind = id + "|" + req.getAsString("account");
			String key = pubKeys.remove(bind);
			String[] acct = tradeAccounts.get(req.getAsString("account"));
			String pwd = req.getAsString("pwd") == null ? "" : req.getAsString("pwd").replace("\0", "").trim();
			if (key == null || acct == null || !acct[0].equals(new String(xor(unhex(pwd), key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8))) {
				return status("-1", key == null ? "请先获取公钥" : "交易账号或密码错误", null);
			}
			String userID = null;
			for (Map.Entry<String, String> e : bindings.entrySet()) {
				if (e.getValue().equals(bind)) {
					userID = e.getKey();
				}
			}
			if (userID == null) {
				userID = String.valueOf(900001 + bindings.size());
				bindings.put(userID, bind);
			}
			JSONObject data = new JSONObject();
			data.put("userID", userID);
			return status("0", "", data);
		}
		if ("1005".equals(func)) {
			String bind = bindings.get(req.getAsString("userID"));
			if (bind == null || !bind.startsWith(id + "|")) {
				return status("-1", "云交易账户未绑定", null);
			}
			return status("0", "", new JSONArray()); // no condition order is placed on the cloud here
		}
		return status("-1", "不支持的功能号", null);
	}

	private static JSONObject status(String status, String msg, Object data) {
		JSONObject r = new JSONObject();
		r.put("status", status);
		r.put("msg", msg);
		if (data != null) {
			r.put("data", data);
		}
		return r;
	}

	/* ------------------------------------------------ self stock ------------------------------------------------ */

	private JSONObject selfStock(JSONObject req) {
		String userId = req.getAsString("userid");
		JSONObject r = new JSONObject();
		if (!tokenValid(req.getAsString("token"), userId)) {
			r.put("result", -1);
			r.put("msg", "认证信息无效");
			return r;
		}
		Map<String, List<String[]>> plates = selfStocks.computeIfAbsent(userId, k -> new LinkedHashMap<>());
		String method = req.getAsString("method");
		if ("getstock".equals(method)) {
			if ("2".equals(req.getAsString("type"))) {
				List<String[]> plate = plate(plates, req.getAsString("plateid"));
				r = plateJson(req.getAsString("plateid"), plate, true);
				r.put("result", 0);
				return r;
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, List<String[]>> e : plates.entrySet()) {
				list.add(plateJson(e.getKey(), e.getValue(), false));
			}
			r.put("result", 0);
			r.put("data", list);
			return r;
		}
		if (method == null && req.get("data") instanceof JSONArray) {
			// queued changes: {"data":[{"plateid","timestamp","data":[{"method",...}]}]}
			JSONArray done = new JSONArray();
			for (Object o : (JSONArray) req.get("data")) {
				JSONObject block = (JSONObject) o;
				String plateId = block.getAsString("plateid");
				for (Object c : (JSONArray) block.get("data")) {
					change(plate(plates, plateId), (JSONObject) c);
				}
				done.add(plateJson(plateId, plate(plates, plateId), false));
			}
			r.put("result", 0);
			r.put("data", done);
			return r;
		}
		String plateId = req.getAsString("plateid");
		List<String[]> plate = plate(plates, plateId);
		String ts = req.getAsString("timestamp");
		if (ts != null && !ts.equals("--") && !ts.equals(plate.get(0)[0])) {
			r.put("result", -10);
			r.put("timestamp", plate.get(0)[0]);
			return r;
		}
		if (!change(plate, req)) {
			r.put("result", -1);
			r.put("msg", "不支持的方法");
			return r;
		}
		r.put("result", 0);
		r.put("timestamp", plate.get(0)[0]);
		return r;
	}

	private List<String[]> plate(Map<String, List<String[]>> plates, String plateId) {
		return plates.computeIfAbsent(plateId, k -> {
			List<String[]> l = new ArrayList<>();
			l.add(new String[]{tick()});
			return l;
		});
	}

	/** addstock (data), deletestock (marketid, code) or changepos_replace (data is the new list) on one plate. */
	private boolean change(List<String[]> plate, JSONObject c) {
		String method = c.getAsString("method");
		if ("addstock".equals(method)) {
			for (Object o : (JSONArray) c.get("data")) {
				JSONObject s = (JSONObject) o;
				if (find(plate, s.getAsString("marketid"), s.getAsString("code")) < 0) {
					plate.add(new String[]{s.getAsString("marketid"), s.getAsString("code")});
				}
			}
		} else if ("deletestock".equals(method)) {
			int i = find(plate, c.getAsString("marketid"), c.getAsString("code"));
			if (i > 0) {
				plate.remove(i);
			}
		} else if ("changepos_replace".equals(method)) {
			plate.subList(1, plate.size()).clear();
			for (Object o : (JSONArray) c.get("data")) {
				JSONObject s = (JSONObject) o;
				plate.add(new String[]{s.getAsString("marketid"), s.getAsString("code")});
			}
		} else {
			return false;
		}
		plate.get(0)[0] = tick();
		return true;
	}

	private static int find(List<String[]> plate, String market, String code) {
		for (int i = 1; i < plate.size(); i++) {
			if (plate.get(i)[0].equals(market) && plate.get(i)[1].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject plateJson(String plateId, List<String[]> plate, boolean content) {
		JSONObject p = new JSONObject();
		p.put("plateid", plateId);
		p.put("timestamp", plate.get(0)[0]);
		p.put("total", String.valueOf(plate.size() - 1));
		if (content) {
			JSONArray data = new JSONArray();
			for (String[] s : plate.subList(1, plate.size())) {
				JSONObject o = new JSONObject();
				o.put("market", s[0]);
				o.put("code", s[1]);
				data.add(o);
			}
			p.put("data", data);
		}
		return p;
	}

	private String tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return String.valueOf(clock);
	}

	/* ------------------------------------------------ news ------------------------------------------------ */

	/** gcount, group1..n, start, count -> {"total","data":[{id,title,time}]} newest first. */
	private JSONObject newsList(Map<String, String> q) {
		List<String> groups = new ArrayList<>();
		for (int i = 1; i <= index(q.get("gcount")); i++) {
			groups.add(q.get("group" + i));
		}
		List<String[]> hits = new ArrayList<>();
		for (String[] n : news) {
			if (groups.isEmpty() || groups.contains(n[1])) {
				hits.add(n);
			}
		}
		hits.sort((a, b) -> b[2].compareTo(a[2]));
		int start = Math.min(index(q.get("start")), hits.size());
		int count = q.containsKey("count") ? index(q.get("count")) : hits.size();
		JSONArray data = new JSONArray();
		for (String[] n : hits.subList(start, Math.min(hits.size(), start + count))) {
			data.add(article(n, false));
		}
		JSONObject r = new JSONObject();
		r.put("total", hits.size());
		r.put("data", data);
		return r;
	}

	private JSONObject newsDetail(String id) {
		JSONArray data = new JSONArray();
		for (String[] n : news) {
			if (n[0].equals(id)) {
				data.add(article(n, true));
			}
		}
		JSONObject r = new JSONObject();
		r.put("data", data);
		return r;
	}

	private static JSONObject article(String[] n, boolean content) {
		JSONObject o = new JSONObject();
		o.put("id", n[0]);
		o.put("title", n[3]);
		o.put("time", n[2]);
		if (content) {
			o.put("content", n[4]);
		}
		return o;
	}

	/** key (a contract code's first four characters) -> {"Indexes":[{ID,Title,Pubtime}]}: the articles about it, newest first. */
	private JSONObject contractNews(String key) {
		List<String[]> hits = new ArrayList<>();
		for (String[] n : news) {
			if (covers(n[5], key)) {
				hits.add(n);
			}
		}
		hits.sort((a, b) -> b[2].compareTo(a[2]));
		JSONArray indexes = new JSONArray();
		for (String[] n : hits) {
			JSONObject o = new JSONObject();
			o.put("ID", n[0]);
			o.put("Title", n[3]);
			o.put("Pubtime", n[2]);
			indexes.add(o);
		}
		JSONObject r = new JSONObject();
		r.put("Indexes", indexes);
		return r;
	}

	/** Whether one of the comma-separated codes (a contract code or a product prefix) is the contract of key. */
	private static boolean covers(String codes, String key) {
		for (String c : codes.split(",")) {
			if (!c.isEmpty() && key != null && !key.isEmpty() && (key.startsWith(c) || c.startsWith(key))) {
				return true;
			}
		}
		return false;
	}

	private String articlePage(String id) {
		for (String[] n : news) {
			if (n[0].equals(id)) {
				return page(n[3], "<p>" + n[2] + "</p><p>" + n[4] + "</p>");
			}
		}
		return null;
	}

	/** /MobileF10/Futures/{market code}/{key}.html -> the F10 texts of that market's products and stocks that key is of. */
	private String f10Page(String path) {
		String[] p = path.substring("/MobileF10/Futures/".length()).split("/");
		if (p.length != 2 || !p[1].endsWith(".html")) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		for (String[] f : f10) {
			if (f[0].equals(p[0]) && covers(f[1], p[1].substring(0, p[1].length() - 5))) {
				body.append("<h4>").append(f[2]).append("</h4><p>").append(f[3]).append("</p>");
			}
		}
		return body.length() == 0 ? null : page("资料", body.toString());
	}

	/* ------------------------------------------------ settlement statement ------------------------------------------------ */

	/** companyID, userid, keyid, passwd (hex of the password XOR keyid) -> the day's statement page with its confirm form. */
	private String statement(Map<String, String> f) {
		String account = f.get("userid");
		String[] acct = account == null ? null : tradeAccounts.get(account);
		String pwd = new String(xor(unhex(f.getOrDefault("passwd", "")), unhex(f.getOrDefault("keyid", ""))), StandardCharsets.UTF_8);
		if (acct == null || !acct[0].equals(pwd)) {
			return page("结算单", "<p>登录失败：" + (acct == null ? "账号不存在" : "密码错误") + "</p>");
		}
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String sid = hex(8);
		jsdSessions.put(sid, new String[]{account, day});
		String confirmed = jsdConfirmed.get(account + "|" + day);
		return page("结算单", "<p>投资者：" + acct[1] + "（" + account + "）</p><p>交易日：" + day + "</p>"
				+ (confirmed != null ? "<p>结算单已于 " + confirmed + " 确认</p>"
				: "<form method=\"post\" action=\"confirm.do\"><input type=\"hidden\" name=\"session\" value=\"" + sid
				+ "\"><button type=\"submit\">确认结算单</button></form>"));
	}

	private String confirm(String sid) {
		String[] s = sid == null ? null : jsdSessions.get(sid);
		if (s == null) {
			return page("结算单", "<p>会话已失效，请重新登录</p>");
		}
		String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		jsdConfirmed.putIfAbsent(s[0] + "|" + s[1], at);
		return page("结算单", "<p>" + s[0] + " 交易日 " + s[1] + " 的结算单已于 " + jsdConfirmed.get(s[0] + "|" + s[1]) + " 确认</p>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	/* ------------------------------------------------ account opening ------------------------------------------------ */

	/** multipart picType + file (a JPEG), query brokerId[, channel] -> {"error_no":"0","picType","image_id","size"}; kept under /image/image_id. */
	private JSONObject upload(String contentType, byte[] body, Map<String, String> query) {
		JSONObject r = new JSONObject();
		if (query.get("brokerId") == null || query.get("brokerId").isEmpty()) {
			r.put("error_no", "-1");
			r.put("error_info", "缺少券商编号");
			return r;
		}
		Map<String, byte[]> parts = multipart(contentType, body);
		byte[] file = parts.get("file");
		if (file == null || file.length < 3 || (file[0] & 0xff) != 0xFF || (file[1] & 0xff) != 0xD8) {
			r.put("error_no", "-2");
			r.put("error_info", "请上传JPEG图片");
			return r;
		}
		images.add(file);
		r.put("error_no", "0");
		r.put("picType", parts.containsKey("picType") ? new String(parts.get("picType"), StandardCharsets.UTF_8) : "");
		r.put("image_id", String.valueOf(images.size() - 1));
		r.put("size", String.valueOf(file.length));
		return r;
	}

	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + contentType.substring(b + 9).trim())) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	/* ------------------------------------------------ helpers ------------------------------------------------ */

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				try {
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return m;
	}

	private static int index(String s) {
		try {
			return Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] xor(byte[] in, byte[] key) {
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = (byte) (in[i] ^ (key.length == 0 ? 0 : key[i % key.length]));
		}
		return out;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
