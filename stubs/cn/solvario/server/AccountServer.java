/*
 * Stand-in, not part of the product: a loopback HTTP stand-in for the SDK's account server
 * (sign-in, settings, bind phone, payment orders), which cannot be had here. Point the SDK at it
 * with ApiClient.setServerUrl(server.start()) or the system property solvario.account.url. It
 * answers each call ApiClient makes with the fields ApiClient reads, computed from the request
 * and from what it was told before (accounts, bound phones, orders).
 */
package cn.solvario.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Loopback;

public class AccountServer {

	/** One account as the stand-in keeps it. */
	public static class Account {
		public final String userId;
		public final String userName;
		public String password;
		public String phone = "";

		Account(String userId, String userName, String password) {
			this.userId = userId;
			this.userName = userName;
			this.password = password;
		}
	}

	/** One order made through "order". */
	public static class Order {
		public final String orderId;
		public final String userId;
		public final int serverId;
		public final String productName;
		public final int amount;
		public final String orderNo;
		public final String extra;
		public final int channel;
		/** Set once the SDK has reported the payment through "recharge". */
		public boolean reported;

		Order(String orderId, String userId, int serverId, String productName, int amount, String orderNo,
				String extra, int channel) {
			this.orderId = orderId;
			this.userId = userId;
			this.serverId = serverId;
			this.productName = productName;
			this.amount = amount;
			this.orderNo = orderNo;
			this.extra = extra;
			this.channel = channel;
		}
	}

	/** Receives each order, so a billing stand-in can bill it. */
	public interface OrderListener {
		/** Returns the billing address of the order. */
		String onOrder(Order order);

		/** Whether the bank has taken the money of the order. */
		boolean isPaid(Order order);
	}

	private final String secret;
	private final Map<String, Account> byName = new LinkedHashMap<String, Account>();
	private final Map<String, Account> byId = new HashMap<String, Account>();
	private final Map<String, String> deviceAccounts = new HashMap<String, String>();
	private final Map<String, String> phoneCodes = new HashMap<String, String>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, String> config = new LinkedHashMap<String, String>();
	private final List<JSONObject> games = new ArrayList<JSONObject>();
	private final Map<Integer, JSONObject> details = new HashMap<Integer, JSONObject>();
	private final SecureRandom random = new SecureRandom();
	private final Loopback http = new Loopback();
	private String baseUrl;
	private int nextUserId = 10001;
	private int nextOrderId = 1;
	private boolean bindReminder = true;
	private int reminderDays = 7;
	private OrderListener orderListener;

	public AccountServer() {
		this("stand-in-secret");
	}

	/** secret signs the accounts' sign values, which the game server may check with verify. */
	public AccountServer(String secret) {
		this.secret = secret;
	}

	/** Starts on a free loopback port and returns the address to give ApiClient. */
	public synchronized String start() throws IOException {
		baseUrl = "http://127.0.0.1:" + http.start(this::serve);
		defaults();
		return baseUrl;
	}

	/** Stops without holding this lock, so a request still being served can finish. */
	public void stop() {
		http.stop();
	}

	public synchronized String getBaseUrl() {
		return baseUrl;
	}

	private void defaults() {
		putDefault("phone", "4008000000");
		putDefault("qq", "800000000");
		putDefault("recoverKey", "找回帐号");
		putDefault("recoverSecret", "请输入您的帐号绑定的手机号，帐号信息将以短信发送到该手机");
		for (String page : new String[] { "updateUrl", "hostlineUrl", "noticeUrl", "websiteUrl", "detailUrl", "extraUrl" }) {
			putDefault(page, baseUrl + "/page/" + page);
		}
	}

	private void putDefault(String key, String value) {
		if (!config.containsKey(key)) {
			config.put(key, value);
		}
	}

	// ---- what a test may set or read ----

	public synchronized void setConfig(String key, String value) {
		config.put(key, value);
	}

	/** Whether signed-in accounts without a phone get the bind reminder, and its interval. */
	public synchronized void setBindReminder(boolean on, int days) {
		bindReminder = on;
		reminderDays = days;
	}

	public synchronized void setOrderListener(OrderListener listener) {
		orderListener = listener;
	}

	public synchronized void addGame(int id, String title, String packageName, String downloadUrl,
			String description, String screenshotNames, String screenshotsUrl) {
		try {
			JSONObject game = new JSONObject();
			game.put("id", id);
			game.put("title", title);
			game.put("version", "1.0");
			game.put("packageName", packageName);
			game.put("downloadUrl", downloadUrl);
			game.put("iconName", JSONObject.NULL);
			game.put("sizeUnit", "游戏");
			game.put("sizeValue", 1.0);
			game.put("progress", 4);
			games.add(game);
			JSONObject detail = new JSONObject();
			detail.put("description", description);
			detail.put("requirements", "Android 2.3");
			detail.put("gameIds", screenshotNames);
			detail.put("screenshots", screenshotsUrl);
			detail.put("galleryMode", 0);
			details.put(id, detail);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized Account account(String userName) {
		return byName.get(userName);
	}

	/** The code last sent to a phone, as the user would read it from the SMS. */
	public synchronized String lastCode(String phone) {
		return phoneCodes.get(phone);
	}

	public synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	/** True when sign is the one this server gave userId at timestamp. */
	public boolean verify(String userId, long timestamp, String sign) {
		return sign != null && sign.equals(sign(userId, timestamp));
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/page/")) {
				String html = "<html><body><h1>" + path.substring(6) + "</h1></body></html>";
				Loopback.send(exchange, "text/html; charset=UTF-8", html);
				return;
			}
			Map<String, String> params = Loopback.readForm(exchange);
			JSONObject answer;
			synchronized (this) {
				answer = answer(path.substring(1), params);
			}
			Loopback.send(exchange, "application/json; charset=UTF-8", answer.toString());
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private JSONObject answer(String action, Map<String, String> p) throws JSONException {
		if ("register".equals(action)) {
			String name = p.get("username");
			if (name == null || name.length() == 0 || p.get("password") == null) {
				return fail(1, "帐号或密码为空");
			}
			if (byName.containsKey(name)) {
				return fail(1, "帐号已存在");
			}
			return signIn(create(name, p.get("password")), false);
		}
		if ("login".equals(action)) {
			Account account = byName.get(p.get("username"));
			if (account == null || !account.password.equals(p.get("password"))) {
				return fail(2, "帐号或密码错误");
			}
			return signIn(account, false);
		}
		if ("quicklogin".equals(action)) {
			String device = p.get("device") == null ? "unknown" : p.get("device");
			Account account = byName.get(deviceAccounts.get(device));
			if (account == null) {
				String name = "cm" + hex(digest(device + ":" + secret)).substring(0, 8);
				while (byName.containsKey(name)) {
					name = name + random.nextInt(10);
				}
				account = create(name, newPassword());
				deviceAccounts.put(device, name);
			}
			return signIn(account, true);
		}
		if ("config".equals(action)) {
			JSONObject data = new JSONObject();
			for (Map.Entry<String, String> e : config.entrySet()) {
				data.put(e.getKey(), e.getValue());
			}
			return ok(data.toString());
		}
		if ("paychannels".equals(action)) {
			JSONArray channels = new JSONArray();
			channels.put(new JSONObject().put("type", 1).put("name", "银联支付"));
			return ok(channels.toString());
		}
		if ("games".equals(action)) {
			return ok(new JSONArray(games).toString());
		}
		if ("game".equals(action)) {
			JSONObject detail = details.get(parseInt(p.get("gameId")));
			return detail == null ? fail(4, "游戏不存在") : ok(detail.toString());
		}
		Account account = signedIn(p);
		if ("request".equals(action)) {
			int type = parseInt(p.get("type"));
			if (type == 3) {
				return ok(new JSONObject().put("b", config.get("recoverKey")).put("c", config.get("recoverSecret")).toString());
			}
			if (type == 4) {
				for (Account a : byName.values()) {
					if (a.phone.length() > 0 && a.phone.equals(p.get("data"))) {
						return ok(null);
					}
				}
				return fail(5, "该手机号未绑定帐号");
			}
			if (account == null) {
				return fail(3, "请先登录");
			}
			if (type == 1) {
				return ok(new JSONObject().put("userName", account.userName).put("phone", account.phone).toString());
			}
			return ok(null);
		}
		if (account == null) {
			return fail(3, "请先登录");
		}
		if ("password".equals(action)) {
			if (!account.password.equals(p.get("oldPassword"))) {
				return fail(6, "原密码错误");
			}
			account.password = p.get("newPassword");
			return ok(null);
		}
		if ("phone".equals(action)) {
			return phone(account, parseInt(p.get("cmd")), parseInt(p.get("type")), p.get("first"), p.get("second"));
		}
		if ("order".equals(action)) {
			Order order = new Order(String.valueOf(nextOrderId++), account.userId, parseInt(p.get("serverId")),
					p.get("productName"), parseInt(p.get("amount")), p.get("orderNo"), p.get("extra"),
					parseInt(p.get("channel")));
			if (order.amount <= 0) {
				return fail(7, "金额不正确");
			}
			orders.put(order.orderId, order);
			JSONObject answer = ok(new JSONObject().put("orderId", order.orderId).put("orderNo", order.orderNo)
					.put("amount", order.amount).toString());
			String billing = orderListener != null ? orderListener.onOrder(order) : null;
			answer.put("url", billing != null ? billing : baseUrl + "/page/order" + order.orderId);
			return answer;
		}
		if ("recharge".equals(action)) {
			try {
				Order order = orders.get(new JSONObject(p.get("data")).optString("orderId"));
				if (order == null || !order.userId.equals(account.userId)) {
					return fail(8, "订单不存在");
				}
				// Only an order the bank has marked paid is taken, whatever the client reports.
				if (orderListener == null || !orderListener.isPaid(order)) {
					return fail(11, "订单未支付");
				}
				order.reported = true;
				return ok(null);
			} catch (JSONException e) {
				return fail(8, "订单不存在");
			}
		}
		return fail(404, "unknown call " + action);
	}

	/**
	 * cmd 16 sends a code to the number in second; 17 binds first with code second; 18 checks code
	 * second for number first and, for type 2, binds that number; 26 unbinds first with code
	 * second.
	 */
	private JSONObject phone(Account account, int cmd, int type, String first, String second) throws JSONException {
		if (cmd == 16) {
			if (second == null || !second.matches("^1\\d{10}$")) {
				return fail(9, "手机号码格式不正确");
			}
			if ("2".equals(first) && !second.equals(account.phone)) {
				return fail(9, "与绑定的手机号不符");
			}
			// No SMS is sent here. The six-digit code only goes into phoneCodes, where a test
			// reads it through lastCode. It stays valid until a matching cmd 17, 18 or 26 removes
			// it, or a later cmd 16 to the same number replaces it.
			String code = String.format("%06d", random.nextInt(1000000));
			phoneCodes.put(second, code);
			return ok(new JSONObject().put("a", "").put("b", parseInt(first)).put("c", 60).toString());
		}
		String code = phoneCodes.get(first);
		if (code == null || !code.equals(second)) {
			return fail(10, "验证码不正确");
		}
		phoneCodes.remove(first);
		JSONObject answer = ok(null);
		if (cmd == 17 || (cmd == 18 && type == 2)) {
			account.phone = first;
			answer.put("phone", first);
		} else if (cmd == 26) {
			account.phone = "";
			answer.put("phone", "");
		}
		return answer;
	}

	private Account create(String name, String password) {
		Account account = new Account(String.valueOf(nextUserId++), name, password);
		byName.put(name, account);
		byId.put(account.userId, account);
		return account;
	}

	private Account signedIn(Map<String, String> p) {
		Account account = byId.get(p.get("userId"));
		if (account == null) {
			return null;
		}
		long timestamp;
		try {
			timestamp = Long.parseLong(p.get("timestamp"));
		} catch (NumberFormatException e) {
			return null;
		}
		return verify(account.userId, timestamp, p.get("sign")) ? account : null;
	}

	private JSONObject signIn(Account account, boolean withPassword) throws JSONException {
		long timestamp = System.currentTimeMillis() / 1000;
		JSONObject user = new JSONObject();
		user.put("userId", account.userId);
		user.put("userName", account.userName);
		if (withPassword) {
			user.put("password", account.password);
		}
		user.put("timestamp", timestamp);
		user.put("sign", sign(account.userId, timestamp));
		user.put("phone", account.phone);
		JSONObject bind = new JSONObject();
		bind.put("a", 0);
		bind.put("b", bindReminder && account.phone.length() == 0 ? 1 : 0);
		bind.put("c", reminderDays);
		bind.put("d", sign(account.userName, timestamp).substring(0, 16));
		JSONObject answer = ok(bind.toString());
		answer.put("message", "登录成功");
		answer.put("user", user);
		return answer;
	}

	private String sign(String userId, long timestamp) {
		return hex(digest(userId + ":" + timestamp + ":" + secret));
	}

	private String newPassword() {
		String letters = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(letters.charAt(random.nextInt(letters.length())));
		}
		return sb.toString();
	}

	private static JSONObject ok(String data) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("code", 0);
		answer.put("message", "ok");
		answer.put("data", data == null ? JSONObject.NULL : data);
		return answer;
	}

	private static JSONObject fail(int code, String message) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("message", message);
		answer.put("data", JSONObject.NULL);
		return answer;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] digest(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
