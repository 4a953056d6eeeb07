/*
 * Runs one form POST to the bank server per send and turns the outcome into calls on a
 * ResponseCallback. The caller builds the request, adds fields with put, then calls send. send
 * disables the callback's view, adds the current session's id and order address, and runs post on
 * a new thread. The parsed result is then posted to the main looper, where the callback gets
 * onFinish and then either onFailure or onResponse. The shared SessionHolder is read when the body
 * is built and written back whenever an answer carries a new sessionId, so later calls send that
 * id.
 */
package com.ralsadex.hyt.unionpay.plugin.data.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.data.net.callback.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the bank server: a form POST to serverUrl + "/" + action with the session id,
 * answered with JSON, run on its own thread and delivered to the callback on the UI thread.
 *
 * The bank server's address is a setting: the system property "unionpay.server.url", or
 * setServerUrl, else the loopback default.
 */
public class BaseRequest {

	public static final String SERVER_URL_PROPERTY = "unionpay.server.url";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18601";

	/**
	 * Null until setServerUrl is called. While it is null, getServerUrl falls back to the system
	 * property and then to the default.
	 */
	private static String serverUrl;

	protected final Context context;
	protected final ResponseCallback callback;
	private final String action;
	private final Response response;
	/**
	 * A LinkedHashMap keeps the fields in the order they were first put, so the body lists them in
	 * that order.
	 */
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	public BaseRequest(Context context, ResponseCallback callback, String action, Response response) {
		this.context = context;
		this.callback = callback;
		this.action = action;
		this.response = response;
	}

	public static synchronized void setServerUrl(String url) {
		serverUrl = url;
	}

	public static synchronized String getServerUrl() {
		return serverUrl != null ? serverUrl : System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
	}

	public BaseRequest put(String key, String value) {
		// Null becomes "", because URLEncoder.encode in post would fail on a null value.
		params.put(key, value == null ? "" : value);
		return this;
	}

	public void send() {
		// The handler is bound to the main looper, so outcomes reach the UI thread whichever
		// thread called send.
		final Handler handler = new Handler(Looper.getMainLooper());
		if (callback != null) {
			// Runs on the calling thread before the network thread starts, so the view is disabled
			// at once.
			callback.onStart();
		}
		// These two are written last. They overwrite any value a caller put under the same key,
		// but a key put earlier keeps its earlier position.
		params.put("sessionId", SessionHolder.getInstance().getSession().getSessionID());
		params.put("orderUrl", SessionHolder.getInstance().getSession().getOrderUrl());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject json = post();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With no callback, the answer is dropped before parse, so the session id
						// in it is not stored either.
						if (callback == null) {
							return;
						}
						// Runs before either outcome, so the view is enabled again even when the
						// call failed.
						callback.onFinish();
						if (json == null) {
							callback.onFailure();
						} else {
							response.parse(json);
							// Only a non-empty sessionId replaces the stored one; an answer
							// without one keeps the current session id.
							String session = json.optString("sessionId", "");
							if (session.length() > 0) {
								SessionHolder.getInstance().getSession().setSessionID(session);
							}
							// Called for every JSON answer, including ones whose respCode is not
							// success; the callback has to check isSuccess.
							callback.onResponse(response);
						}
					}
				});
			}
		}, "upay-" + action).start();
	}

	private JSONObject post() {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are form-encoded in UTF-8; for example, put("cardNo", "62 22")
				// adds "cardNo=62+22".
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(getServerUrl() + "/" + action).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is treated like a network error: null, and then onFailure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[2048];
			int n;
			// read returns -1 at the end of the stream; with a 2048-byte buffer it never returns
			// 0, so "> 0" ends the loop only there.
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return new JSONObject(new String(buffer.toByteArray(), "UTF-8"));
		} catch (IOException e) {
			// Network errors and unreadable JSON both return null, so the callback cannot tell
			// them apart.
			return null;
		} catch (JSONException e) {
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
