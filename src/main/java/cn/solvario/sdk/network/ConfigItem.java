package cn.solvario.sdk.network;

import org.json.JSONObject;

/**
 * One payment channel the account server offers: type is the channel's number, name its label.
 */
public class ConfigItem {
	public int type;
	public String name;

	public static ConfigItem fromJson(JSONObject json) {
		ConfigItem item = new ConfigItem();
		item.type = json.optInt("type", 0);
		item.name = json.optString("name", "");
		return item;
	}

	@Override
	public String toString() {
		return "ConfigItem[type=" + type + ", name=" + name + "]";
	}
}
