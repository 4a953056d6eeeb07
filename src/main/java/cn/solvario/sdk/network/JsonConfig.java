package cn.solvario.sdk.network;

import org.json.JSONObject;

/**
 * The SDK's settings as the account server sends them: customer service contacts, the recovery
 * panel's texts and the links the login and personal centre screens open.
 */
public class JsonConfig {
	/** Customer service phone number. */
	public String phone;
	/** Customer service QQ number. */
	public String qq;
	/** Button text and hint of the account recovery panel. */
	public String recoverKey;
	public String recoverSecret;
	public String updateUrl;
	public String hostlineUrl;
	public String noticeUrl;
	public String websiteUrl;
	public String detailUrl;
	public String extraUrl;

	/**
	 * Absent keys leave their fields null.
	 */
	public void parse(JSONObject json) {
		phone = get(json, "phone");
		qq = get(json, "qq");
		recoverKey = get(json, "recoverKey");
		recoverSecret = get(json, "recoverSecret");
		updateUrl = get(json, "updateUrl");
		hostlineUrl = get(json, "hostlineUrl");
		noticeUrl = get(json, "noticeUrl");
		websiteUrl = get(json, "websiteUrl");
		detailUrl = get(json, "detailUrl");
		extraUrl = get(json, "extraUrl");
	}

	private static String get(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key, null);
	}
}
