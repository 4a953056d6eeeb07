/*
 * Global static session values. counter grows by the byte size of each body HttpSender posts, and
 * the static block gives every string an empty start.
 */
package app.session2;

import app.platform.ByteBuffer;

public final class GameState {
	public static byte flags;
	public static int counter;
	public static String name;
	public static String id;
	public static String version;
	public static String extra;
	public static boolean dirty;
	public static int mode;
	public static ByteBuffer buffer;

	static {
		name = "";
		id = "";
		version = "";
		extra = "";
		dirty = false;
		mode = 0;
		buffer = new ByteBuffer();
	}

	public static void addCounter(int i) {
		counter += i;
	}
}
