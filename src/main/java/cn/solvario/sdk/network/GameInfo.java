package cn.solvario.sdk.network;

import org.json.JSONObject;

/**
 * One game of the "more games" list. iconName is the icon's address; the icon is cached under
 * the game's id.
 */
public class GameInfo {
	public int id;
	public String title;
	public String version;
	public String packageName;
	public String downloadUrl;
	public String iconName;
	/** Size unit shown before the size, such as "RPG" or "休闲"; the size is in MB. */
	public String sizeUnit;
	public float sizeValue;
	/** The game's rating in stars, 0 to 5. */
	public int progress;

	public static GameInfo fromJson(JSONObject json) {
		GameInfo game = new GameInfo();
		game.id = json.optInt("id", 0);
		game.title = json.optString("title", "");
		game.version = json.optString("version", "");
		game.packageName = json.optString("packageName", "");
		game.downloadUrl = json.optString("downloadUrl", "");
		game.iconName = json.isNull("iconName") ? null : json.optString("iconName", null);
		game.sizeUnit = json.optString("sizeUnit", "");
		game.sizeValue = (float) json.optDouble("sizeValue", 0);
		game.progress = json.optInt("progress", 0);
		return game;
	}

	@Override
	public String toString() {
		return "GameInfo[id=" + id + ", title=" + title + ", version=" + version + "]";
	}
}
