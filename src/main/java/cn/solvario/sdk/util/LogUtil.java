package cn.solvario.sdk.util;

import android.util.Log;

/**
 * The SDK's one log line: every message goes to logcat under the tag "solvario".
 */
public class LogUtil {

	public static final String TAG = "solvario";

	public static void log(String message) {
		Log.d(TAG, message == null ? "null" : message);
	}
}
