package cn.solvario.sdk.network;

import org.json.JSONObject;

/**
 * The detail page of one game: its texts, and its screenshots as a ';'-separated list of image
 * names (gameIds) to be fetched from the folder address in screenshots.
 */
public class GameDetail {
	public String description;
	public String requirements;
	public String gameIds;
	public String screenshots;
	/** 1 centres the gallery on the second screenshot when there are more than two. */
	public int galleryMode;

	public static GameDetail fromJson(JSONObject json) {
		GameDetail detail = new GameDetail();
		detail.description = json.optString("description", "");
		detail.requirements = json.optString("requirements", "");
		detail.gameIds = json.optString("gameIds", "");
		detail.screenshots = json.optString("screenshots", "");
		detail.galleryMode = json.optInt("galleryMode", 0);
		return detail;
	}
}
