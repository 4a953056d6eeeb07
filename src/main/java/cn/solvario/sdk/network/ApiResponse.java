package cn.solvario.sdk.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the account server: code 0 is success, message the server's text, data the
 * payload (itself usually JSON text) and url an address the caller is to open next, if any.
 */
public class ApiResponse {
	public int code = -1;
	public String message;
	public String data;
	public String url;

	/**
	 * Parses the server's reply {"code":0,"message":"...","data":"...","url":"..."}; a data
	 * value that is an object or array is kept as its JSON text.
	 */
	public static ApiResponse parse(String body) throws JSONException {
		return fromJson(new JSONObject(body));
	}

	public static ApiResponse fromJson(JSONObject json) {
		ApiResponse response = new ApiResponse();
		response.code = json.optInt("code", -1);
		response.message = json.optString("message", "");
		Object data = json.opt("data");
		response.data = (data == null || data == JSONObject.NULL) ? null : data.toString();
		response.url = json.isNull("url") ? null : json.optString("url", null);
		return response;
	}

	@Override
	public String toString() {
		return "ApiResponse[code=" + code + ", message=" + message + ", data=" + data + ", url=" + url + "]";
	}
}
