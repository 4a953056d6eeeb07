package cn.solvario.sdk.util;

import android.os.Environment;

import cn.solvario.sdk.network.GameInfo;

import java.io.File;

/**
 * Where the SDK keeps downloads on external storage: APKs under solvario/download, icons and
 * screenshots under solvario/cache/<game id>. Each getter returns null when external storage is
 * not mounted.
 */
public class FileUtil {

	private static final String ROOT = "solvario";

	private static File root() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = Environment.getExternalStorageDirectory();
		return dir == null ? null : new File(dir, ROOT);
	}

	/**
	 * The APK of a game is named after its package, or after the last part of its address when
	 * the package is unknown.
	 */
	public static File getApkFile(GameInfo game, String url) {
		File root = root();
		if (root == null || game == null) {
			return null;
		}
		String name = game.packageName;
		if (name == null || name.length() == 0) {
			name = lastSegment(url);
			if (name == null) {
				name = "game_" + game.id;
			}
		}
		if (!name.endsWith(".apk")) {
			name = name + ".apk";
		}
		File dir = new File(root, "download");
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * name may be an address; only its last part names the file.
	 */
	public static File getCacheFile(int id, String name) {
		File root = root();
		String fileName = lastSegment(name);
		if (root == null || fileName == null) {
			return null;
		}
		File dir = new File(new File(root, "cache"), String.valueOf(id));
		dir.mkdirs();
		return new File(dir, fileName);
	}

	public static boolean fileExists(File file) {
		return file != null && file.isFile() && file.length() > 0;
	}

	private static String lastSegment(String path) {
		if (path == null) {
			return null;
		}
		String value = path;
		int query = value.indexOf('?');
		if (query >= 0) {
			value = value.substring(0, query);
		}
		int slash = value.lastIndexOf('/');
		if (slash >= 0) {
			value = value.substring(slash + 1);
		}
		return value.length() == 0 ? null : value;
	}
}
