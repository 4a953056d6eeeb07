/*
 * Static login values: MultipartForm sends token as its auth field and mixes seed into its MD5
 * checksum.
 */
package app.session2;

import app.base.GameContext;
import app.platform.Text;

public final class Session extends GameContext {
	public static String token = "d";
	public static int seed = 12345678;

	public static int getSeed() {
		return seed;
	}

	public static void setToken(Text authToken) {
		token = authToken.value;
	}

	public static Text currentToken() {
		return new Text(token);
	}
}
