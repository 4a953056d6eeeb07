package cn.solvario.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded icons by file path, kept up to an eighth of the app's memory. A path stored with a
 * null bitmap is forgotten.
 */
public class BitmapCache {

	private static BitmapCache instance;

	private final LruCache<String, Bitmap> cache;

	private BitmapCache() {
		int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		cache = new LruCache<String, Bitmap>(Math.max(max, 1024 * 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap get(String path) {
		return path == null ? null : cache.get(path);
	}

	public void put(String path, Bitmap bitmap) {
		if (path == null) {
			return;
		}
		if (bitmap == null) {
			cache.remove(path);
		} else {
			cache.put(path, bitmap);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
