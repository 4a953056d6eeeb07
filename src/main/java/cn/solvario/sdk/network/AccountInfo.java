package cn.solvario.sdk.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account as the account server describes it. sign is the server's signature over
 * userId and timestamp, which the game server checks.
 */
public class AccountInfo {
	public String userId;
	public String userName;
	public String password;
	public long timestamp;
	public String sign;
	/** The bound mobile number; empty when none is bound. */
	public String phone;

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("userName", userName);
		json.put("password", password);
		json.put("timestamp", timestamp);
		json.put("sign", sign);
		json.put("phone", phone);
		return json;
	}

	public static AccountInfo fromJson(JSONObject json) {
		AccountInfo info = new AccountInfo();
		info.userId = json.isNull("userId") ? null : json.optString("userId");
		info.userName = json.isNull("userName") ? null : json.optString("userName");
		info.password = json.isNull("password") ? null : json.optString("password");
		info.timestamp = json.optLong("timestamp", 0L);
		info.sign = json.isNull("sign") ? null : json.optString("sign");
		info.phone = json.isNull("phone") ? "" : json.optString("phone", "");
		return info;
	}

	@Override
	public String toString() {
		return "AccountInfo[userId=" + userId + ", userName=" + userName + ", phone=" + phone + "]";
	}
}
