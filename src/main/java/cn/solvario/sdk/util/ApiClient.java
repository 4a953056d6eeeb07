package cn.solvario.sdk.util;

import android.content.Context;
import android.provider.Settings;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.network.AccountInfo;
import cn.solvario.sdk.network.AccountStore;
import cn.solvario.sdk.network.ApiRequest;
import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.network.ConfigItem;
import cn.solvario.sdk.network.GameDetail;
import cn.solvario.sdk.network.GameInfo;
import cn.solvario.sdk.network.PayInfo;
import cn.solvario.sdk.network.RechargeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's client of its account server. Every call is a form POST to serverUrl + "/" + path
 * answered with JSON {"code":0,"message":"...","data":...}; calls block, so they run off the UI
 * thread. A failed connection or an unreadable answer gives null.
 *
 * The server's address is a setting, and this is the one place it lives: the system property
 * "solvario.account.url", or setServerUrl, else the loopback default.
 */
public class ApiClient {

	public static final String SERVER_URL_PROPERTY = "solvario.account.url";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18600";

	private static final int TIMEOUT_MS = 15000;

	private static String serverUrl;
	private static ApiClient instance;

	private final Context context;

	private ApiClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	public static synchronized void setServerUrl(String url) {
		serverUrl = url;
	}

	public static synchronized String getServerUrl() {
		if (serverUrl != null) {
			return serverUrl;
		}
		return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
	}

	// ---- account ----

	/**
	 * Signs in with a name and password. On success the account becomes CmgeAppService.account.
	 */
	public ApiResponse login(String username, String password) {
		Map<String, String> params = baseParams();
		params.put("username", username);
		params.put("password", password);
		return signIn("login", params, password);
	}

	public ApiResponse register(String username, String password) {
		Map<String, String> params = baseParams();
		params.put("username", username);
		params.put("password", password);
		return signIn("register", params, password);
	}

	/**
	 * Signs in with an account the server makes for this device; the server sends its name and
	 * password back.
	 */
	public ApiResponse quickLogin() {
		return signIn("quicklogin", baseParams(), null);
	}

	private ApiResponse signIn(String path, Map<String, String> params, String password) {
		JSONObject json = post(path, params);
		if (json == null) {
			return null;
		}
		ApiResponse response = ApiResponse.fromJson(json);
		if (response.code == 0) {
			JSONObject user = json.optJSONObject("user");
			if (user == null) {
				response.code = -1;
				response.message = "no account in answer";
				return response;
			}
			AccountInfo account = AccountInfo.fromJson(user);
			if (password != null) {
				account.password = password;
			}
			storeAccount(account);
			CmgeAppService.loggedIn = true;
		}
		return response;
	}

	private void storeAccount(AccountInfo account) {
		CmgeAppService.account = account;
		AccountStore.getInstance(context).save(account);
		ToastUtil.saveAccount(account.userName, account.password);
	}

	/**
	 * Changes the signed-in account's password; the stored password follows on success.
	 */
	public ApiResponse changePassword(String newPassword) {
		AccountInfo account = CmgeAppService.account;
		if (account == null) {
			return null;
		}
		Map<String, String> params = accountParams();
		params.put("oldPassword", account.password == null ? "" : account.password);
		params.put("newPassword", newPassword);
		ApiResponse response = call("password", params);
		if (response != null && response.code == 0) {
			account.password = newPassword;
			storeAccount(account);
		}
		return response;
	}

	/**
	 * The bind-phone calls. cmd picks the operation (16 send a code, 17 bind, 18 check a code and
	 * bind, 26 unbind); type, first and second are its arguments as the screens give them. After
	 * a bind or unbind the account's phone follows the server's answer.
	 */
	public ApiResponse phoneRequest(int type, String first, String second, byte cmd) {
		Map<String, String> params = accountParams();
		params.put("cmd", String.valueOf(cmd));
		params.put("type", String.valueOf(type));
		params.put("first", first == null ? "" : first);
		params.put("second", second == null ? "" : second);
		JSONObject json = post("phone", params);
		if (json == null) {
			return null;
		}
		ApiResponse response = ApiResponse.fromJson(json);
		if (response.code == 0 && CmgeAppService.account != null && json.has("phone")) {
			CmgeAppService.account.phone = json.optString("phone", "");
			storeAccount(CmgeAppService.account);
		}
		return response;
	}

	// ---- settings and generic calls ----

	public ApiResponse fetchConfig() {
		return call("config", baseParams());
	}

	public ApiResponse request(ApiRequest request) {
		Map<String, String> params = accountParams();
		params.put("type", String.valueOf(request.type));
		params.put("data", request.data == null ? "" : request.data);
		return call("request", params);
	}

	/**
	 * The same request with the game it is about, or none.
	 */
	public ApiResponse sendRequest(GameInfo game, ApiRequest request) {
		Map<String, String> params = accountParams();
		params.put("type", String.valueOf(request.type));
		params.put("data", request.data == null ? "" : request.data);
		if (game != null) {
			params.put("gameId", String.valueOf(game.id));
		}
		return call("request", params);
	}

	// ---- more games ----

	public GameInfo[] getGameList() {
		ApiResponse response = call("games", baseParams());
		if (response == null || response.code != 0 || response.data == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(response.data);
			GameInfo[] games = new GameInfo[array.length()];
			for (int i = 0; i < games.length; i++) {
				games[i] = GameInfo.fromJson(array.getJSONObject(i));
			}
			return games;
		} catch (JSONException e) {
			return null;
		}
	}

	public GameDetail fetchGameDetail(GameInfo game) {
		if (game == null) {
			return null;
		}
		Map<String, String> params = baseParams();
		params.put("gameId", String.valueOf(game.id));
		ApiResponse response = call("game", params);
		if (response == null || response.code != 0 || response.data == null) {
			return null;
		}
		try {
			return GameDetail.fromJson(new JSONObject(response.data));
		} catch (JSONException e) {
			return null;
		}
	}

	// ---- payment ----

	/**
	 * The payment channels the server offers; null when they cannot be had.
	 */
	public ConfigItem[] fetchPayChannels() {
		ApiResponse response = call("paychannels", baseParams());
		if (response == null || response.code != 0 || response.data == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(response.data);
			ConfigItem[] items = new ConfigItem[array.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = ConfigItem.fromJson(array.getJSONObject(i));
			}
			return items;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Makes an order for the game's payment. The answer's url is the billing page to call, its
	 * data the order to report back through checkRecharge.
	 */
	public ApiResponse createOrder(PayInfo pay) {
		Map<String, String> params = accountParams();
		params.put("serverId", String.valueOf(pay.serverId));
		params.put("productName", pay.productName == null ? "" : pay.productName);
		params.put("amount", String.valueOf(pay.amount));
		params.put("orderNo", pay.orderNo == null ? "" : pay.orderNo);
		params.put("extra", pay.extra == null ? "" : pay.extra);
		params.put("channel", String.valueOf(pay.channel));
		return call("order", params);
	}

	/**
	 * Tells the server a payment was made through the billing page; code 0 once the server has
	 * taken note of it.
	 */
	public ApiResponse checkRecharge(RechargeInfo info) {
		Map<String, String> params = accountParams();
		params.put("type", String.valueOf(info.type));
		params.put("data", info.data == null ? "" : info.data);
		return call("recharge", params);
	}

	// ---- transport ----

	private Map<String, String> baseParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String device = null;
		try {
			device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (RuntimeException e) {
			device = null;
		}
		params.put("device", device == null ? "unknown" : device);
		params.put("package", context.getPackageName());
		return params;
	}

	private Map<String, String> accountParams() {
		Map<String, String> params = baseParams();
		AccountInfo account = CmgeAppService.account;
		if (account != null) {
			params.put("userId", account.userId == null ? "" : account.userId);
			params.put("sign", account.sign == null ? "" : account.sign);
			params.put("timestamp", String.valueOf(account.timestamp));
		}
		return params;
	}

	private ApiResponse call(String path, Map<String, String> params) {
		JSONObject json = post(path, params);
		return json == null ? null : ApiResponse.fromJson(json);
	}

	private JSONObject post(String path, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(getServerUrl() + "/" + path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = encode(params).getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log("account server " + path + ": HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return new JSONObject(new String(buffer.toByteArray(), "UTF-8"));
		} catch (IOException e) {
			LogUtil.log("account server " + path + ": " + e);
			return null;
		} catch (JSONException e) {
			LogUtil.log("account server " + path + ": bad answer");
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
