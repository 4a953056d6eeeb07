/*
 * Stand-in, not part of the product: a loopback HTTP stand-in for the bank server the UnionPay
 * plug-in talks to (billing), which cannot be had here. Point the plug-in at it with
 * BaseRequest.setServerUrl(server.start()) or the system property unionpay.server.url. It bills
 * the orders the account server stand-in hands it (setOrderListener(billing)). Every order stays
 * unpaid: only a test's own call to setPaid marks one paid, and only then does "pay" say so.
 */
package com.ralsadex.hyt.unionpay.plugin.server;

import cn.solvario.server.AccountServer;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.server.Loopback;

public class BillingServer implements AccountServer.OrderListener {

	/** An order as the bank knows it. */
	public static class Bill {
		public final String orderId;
		public final String orderNo;
		public final int amount;
		public boolean paid;
		/** Set when the plug-in asked to pay it (which, unless paid is set, it answers unpaid). */
		public boolean attempted;

		Bill(String orderId, String orderNo, int amount) {
			this.orderId = orderId;
			this.orderNo = orderNo;
			this.amount = amount;
		}
	}

	private static class User {
		String password;
		String mobile;
		String question;
		String answer;
		String card = "";
	}

	private final String merchantName;
	private final Map<String, Bill> bills = new LinkedHashMap<String, Bill>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> sessionUsers = new HashMap<String, String>();
	private final Map<String, String> pictureCodes = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final Loopback http = new Loopback();
	private String baseUrl;
	private int nextSession = 1;

	public BillingServer() {
		this("示例游戏");
	}

	public BillingServer(String merchantName) {
		this.merchantName = merchantName;
	}

	public synchronized String start() throws IOException {
		baseUrl = "http://127.0.0.1:" + http.start(this::serve);
		return baseUrl;
	}

	/** Stops without holding this lock, so a request still being served can finish. */
	public void stop() {
		http.stop();
	}

	@Override
	public synchronized String onOrder(AccountServer.Order order) {
		Bill bill = new Bill(order.orderId, order.orderNo, order.amount);
		bills.put(order.orderId, bill);
		return baseUrl + "/bill/" + order.orderId;
	}

	@Override
	public synchronized boolean isPaid(AccountServer.Order order) {
		Bill bill = bills.get(order.orderId);
		return bill != null && bill.paid;
	}

	// ---- what a test may set or read ----

	/** Marks an order paid, as the bank would after taking the money. */
	public synchronized void setPaid(String orderId, boolean paid) {
		Bill bill = bills.get(orderId);
		if (bill != null) {
			bill.paid = paid;
		}
	}

	public synchronized Bill bill(String orderId) {
		return bills.get(orderId);
	}

	/** A bank account the plug-in may sign in with. */
	public synchronized void addUser(String name, String password, String mobile, String card) {
		User user = new User();
		user.password = password;
		user.mobile = mobile;
		user.card = card == null ? "" : card;
		users.put(name, user);
	}

	public synchronized String pictureCode(String sessionId) {
		return pictureCodes.get(sessionId);
	}

	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = Loopback.readForm(exchange);
		if (path.equals("/validateCode.png")) {
			String code;
			synchronized (this) {
				code = pictureCodes.get(p.get("sessionId"));
			}
			sendImage(exchange, code == null ? "----" : code);
			return;
		}
		try {
			JSONObject answer;
			synchronized (this) {
				answer = answer(path.substring(1), p);
			}
			Loopback.send(exchange, "application/json; charset=UTF-8", answer.toString());
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private JSONObject answer(String action, Map<String, String> p) throws JSONException {
		String session = p.get("sessionId");
		if (session == null || session.length() == 0) {
			session = "S" + (nextSession++) + "-" + random.nextInt(100000);
		}
		Bill bill = billOf(p.get("orderUrl"));
		if (action.startsWith("bill/")) {
			bill = bills.get(action.substring(5));
			if (bill == null) {
				return fail(session, "1001", "订单不存在");
			}
			return ok(session).put("status", bill.paid ? "paid" : "unpaid");
		}
		if ("order".equals(action)) {
			if (bill == null) {
				return fail(session, "1001", "订单不存在");
			}
			return ok(session).put("merchantName", merchantName).put("amount", amountText(bill)).put("orderNo",
					bill.orderNo == null ? bill.orderId : bill.orderNo);
		}
		if ("validateCode".equals(action)) {
			String code = String.format("%04d", random.nextInt(10000));
			pictureCodes.put(session, code);
			return ok(session).put("validateCodeUrl", "/validateCode.png");
		}
		if ("sendSms".equals(action)) {
			String mobile = p.get("mobile");
			if (mobile == null || !mobile.matches("^1\\d{10}$")) {
				return fail(session, "2001", "手机号码格式不正确");
			}
			// No SMS is sent here. The six-digit code only goes into smsCodes, where a test reads
			// it through smsCode. A later sendSms to the same number replaces it, and a successful
			// checkSms removes it.
			smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			return ok(session);
		}
		if ("banks".equals(action)) {
			JSONArray banks = new JSONArray();
			for (String name : new String[] { "工商银行", "农业银行", "中国银行", "建设银行", "交通银行", "招商银行" }) {
				banks.put(name);
			}
			return ok(session).put("banks", banks.toString());
		}
		if ("pact".equals(action)) {
			return ok(session).put("title", "用户服务协议").put("text", "<p>使用本服务即表示您同意用户服务协议。</p>");
		}
		if ("login".equals(action)) {
			if (!checkPicture(session, p.get("validCode"))) {
				return fail(session, "3001", "验证码不正确");
			}
			User user = users.get(p.get("userName"));
			if (user == null || !user.password.equals(p.get("password"))) {
				return fail(session, "3002", "用户名或密码错误");
			}
			sessionUsers.put(session, p.get("userName"));
			return ok(session).put("mobile", user.mobile);
		}
		if ("register".equals(action)) {
			String name = p.get("userName");
			if (name == null || users.containsKey(name)) {
				return fail(session, "3003", "用户名已存在");
			}
			User user = new User();
			user.password = p.get("password");
			user.question = p.get("question");
			user.answer = p.get("answer");
			user.mobile = "";
			users.put(name, user);
			return ok(session);
		}
		if ("resetCheck".equals(action)) {
			if (!checkPicture(session, p.get("validCode"))) {
				return fail(session, "3001", "验证码不正确");
			}
			User user = users.get(p.get("userName"));
			if (user == null || user.mobile == null || !user.mobile.equals(p.get("mobile"))
					|| !checkSms(p.get("mobile"), p.get("smsCode"))) {
				return fail(session, "3004", "用户信息或短信验证码不正确");
			}
			return ok(session).put("question", user.question == null ? "" : user.question);
		}
		if ("resetPassword".equals(action)) {
			User user = users.get(p.get("userName"));
			if (user == null || user.answer == null || !user.answer.equals(p.get("answer"))) {
				return fail(session, "3005", "安全问题答案不正确");
			}
			user.password = p.get("newPassword");
			return ok(session);
		}
		if ("cardInfo".equals(action)) {
			if (!checkPicture(session, p.get("validCode"))) {
				return fail(session, "3001", "验证码不正确");
			}
			String card = p.get("cardNo");
			if (card == null || !card.matches("^\\d{16,19}$")) {
				return fail(session, "4001", "银行卡号不正确");
			}
			return ok(session).put("cardName", cardName(card)).put("cardType", card.length() == 16 ? "credit" : "debit");
		}
		if ("pay".equals(action)) {
			if (bill == null) {
				return fail(session, "1001", "订单不存在");
			}
			User user = users.get(sessionUsers.get(session));
			String mobile = user != null ? user.mobile : null;
			if (mobile != null && !checkSms(mobile, p.get("smsCode"))) {
				return fail(session, "2002", "短信验证码不正确");
			}
			bill.attempted = true;
			JSONObject answer = ok(session).put("status", bill.paid ? "paid" : "unpaid")
					.put("orderNo", bill.orderNo == null ? bill.orderId : bill.orderNo).put("amount", amountText(bill))
					.put("merchantName", merchantName)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			if (!bill.paid) {
				answer.put("reason", "银行未确认扣款，订单未支付");
			}
			return answer;
		}
		User user = users.get(sessionUsers.get(session));
		if (user == null) {
			return fail(session, "5001", "请先登录");
		}
		if ("cards".equals(action)) {
			return ok(session).put("defaultCard", user.card).put("defaultCardName",
					user.card.length() == 0 ? "" : cardName(user.card));
		}
		if ("bindCard".equals(action)) {
			if (!checkSms(p.get("mobile"), p.get("smsCode"))) {
				return fail(session, "2002", "短信验证码不正确");
			}
			user.card = p.get("cardNo");
			return ok(session).put("cardName", cardName(user.card));
		}
		if ("unbindCard".equals(action)) {
			user.card = "";
			return ok(session);
		}
		if ("updatePassword".equals(action)) {
			if (!user.password.equals(p.get("oldPassword"))) {
				return fail(session, "3006", "原密码不正确");
			}
			if (!checkSms(user.mobile, p.get("smsCode"))) {
				return fail(session, "2002", "短信验证码不正确");
			}
			user.password = p.get("newPassword");
			return ok(session);
		}
		if ("updateMobile".equals(action)) {
			if (!checkSms(p.get("mobile"), p.get("smsCode"))) {
				return fail(session, "2002", "短信验证码不正确");
			}
			user.mobile = p.get("mobile");
			return ok(session);
		}
		return fail(session, "9999", "unknown call " + action);
	}

	private Bill billOf(String orderUrl) {
		if (orderUrl == null) {
			return null;
		}
		int slash = orderUrl.lastIndexOf('/');
		return bills.get(slash >= 0 ? orderUrl.substring(slash + 1) : orderUrl);
	}

	private boolean checkPicture(String session, String code) {
		String expected = pictureCodes.remove(session);
		return expected != null && expected.equals(code);
	}

	private boolean checkSms(String mobile, String code) {
		String expected = mobile == null ? null : smsCodes.get(mobile);
		if (expected != null && expected.equals(code)) {
			smsCodes.remove(mobile);
			return true;
		}
		return false;
	}

	private static String cardName(String card) {
		return "银行卡(尾号" + card.substring(Math.max(0, card.length() - 4)) + ")";
	}

	private static String amountText(Bill bill) {
		return bill.amount + ".00元";
	}

	private static JSONObject ok(String session) throws JSONException {
		return new JSONObject().put("respCode", "0000").put("respMsg", "成功").put("sessionId", session);
	}

	private static JSONObject fail(String session, String code, String message) throws JSONException {
		return new JSONObject().put("respCode", code).put("respMsg", message).put("sessionId", session);
	}

	private static void sendImage(HttpExchange exchange, String code) throws IOException {
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.BLUE);
		g.drawString(code, 15, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		Loopback.send(exchange, "image/png", out.toByteArray());
	}
}
