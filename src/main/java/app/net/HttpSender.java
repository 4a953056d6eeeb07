/*
 * Sends one form POST over HTTP and returns the open connection when the server answers 200.
 * postRequest chooses a direct or gateway route and sends the request's toString as the body. It
 * adds the body's byte count to GameState.counter. On any other status or an exception it closes
 * the connection itself and returns null.
 */
package app.net;

import java.io.DataOutputStream;
import java.io.OutputStream;

import app.base.GameContext;
import app.platform.Text;
import app.session2.GameState;
import compat.io.HttpClient;
import compat.io.HttpConnection;

public class HttpSender extends GameContext {
	public static ResultCallback urlDecoder;
	public static FailureCallback decoderState;
	public static int requestCount = 1;
	public String host;
	public String path;
	public Thread worker;
	protected volatile boolean closed;

	public HttpSender() {
		this.closed = false;
	}

	public static HttpConnection postRequest(Request request, int netType, String host, String path) {
		HttpConnection result = null;
		HttpConnection conn = null;
		try {
			if (netType == 1) {
				String openMsg = "以cmnet模式打开网址:http://" + host + path;
				System.out.println(openMsg);
				conn = HttpClient.open("http://" + host + path);
			} else {
				String openMsg = "以cmwap模式打开网址:http://" + host + path;
				System.out.println(openMsg);
				conn = HttpClient.open("http://10.0.0.172" + path);
				conn.setRequestProperty("X-Online-Host", host);
				conn.setRequestProperty("Accept", "*/*");
			}
			conn.setMethod(HttpConnection.POST);
			conn.setRequestProperty("Accept-Language", "cn");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (!request.keepAlive) {
				conn.setRequestProperty("Connection", "close");
			}
			System.out.println("打开网址成功，准备发送数据");
			// The body is encoded as UTF-8, so the byte length added to the counter can exceed the
			// character count.
			byte[] bs = Text.toUtf8Bytes(request.toString());
			OutputStream stream = conn.openOutputStream();
			new DataOutputStream(stream).write(bs);
			GameState.addCounter(bs.length);
			String sentMsg = "发送数据 :" + bs.length;
			System.out.println(sentMsg);
			stream.close();
			// The status is read only after the output stream is closed, so the whole body has
			// been written by then.
			if (conn.getResponseCode() == 200) {
				result = conn;
			} else {
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}
		}
		return result;
	}
}
