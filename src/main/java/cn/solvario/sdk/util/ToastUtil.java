package cn.solvario.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.widget.Toast;

import cn.solvario.security.Encrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The SDK's small helpers: toasts, state drawables from solvario_res/, input checks, the saved
 * account file and the app launch/install calls.
 */
public class ToastUtil {

	/** File kept outside the app's data, so a reinstall still finds the last account. */
	private static final String SAVED_ACCOUNT_FILE = "solvario/account.dat";

	private static final String REMINDER_PREFS = "solvario_bind_reminder";

	public static void showToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToastLong(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pressed and selected show the first image, every other state the second. Names are inside
	 * solvario_res/; a ".9.png" name is loaded as a nine-patch.
	 */
	public static StateListDrawable getSelector(Context context, String pressedName, String normalName) {
		Drawable pressed = DrawableLoader.loadDrawable(context, DrawableLoader.ASSET_DIR + pressedName);
		Drawable normal = DrawableLoader.loadDrawable(context, DrawableLoader.ASSET_DIR + normalName);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_selected }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	/**
	 * An account is 4 to 20 letters, digits or underscores. The first value tells whether it
	 * passed, the second is the message to show when it did not.
	 */
	public static Pair<Boolean, String> validateAccount(String account) {
		if (account == null || account.trim().length() == 0) {
			return new Pair<Boolean, String>(Boolean.FALSE, "请输入帐号");
		}
		String value = account.trim();
		if (value.length() < 4 || value.length() > 20) {
			return new Pair<Boolean, String>(Boolean.FALSE, "帐号长度须为4-20位");
		}
		if (!value.matches("^[A-Za-z0-9_]+$")) {
			return new Pair<Boolean, String>(Boolean.FALSE, "帐号只能由字母、数字和下划线组成");
		}
		return new Pair<Boolean, String>(Boolean.TRUE, "");
	}

	/**
	 * A password is 6 to 20 characters with no Chinese characters and no spaces.
	 */
	public static Pair<Boolean, String> validatePassword(String password) {
		if (password == null || password.length() == 0) {
			return new Pair<Boolean, String>(Boolean.FALSE, "请输入密码");
		}
		if (password.length() < 6) {
			return new Pair<Boolean, String>(Boolean.FALSE, "密码不能少于6位且不能含中文");
		}
		if (password.length() > 20) {
			return new Pair<Boolean, String>(Boolean.FALSE, "密码不能超过20位");
		}
		if (password.matches(".*[\\u4e00-\\u9fa5].*")) {
			return new Pair<Boolean, String>(Boolean.FALSE, "密码不能少于6位且不能含中文");
		}
		if (password.indexOf(' ') >= 0) {
			return new Pair<Boolean, String>(Boolean.FALSE, "密码不能含空格");
		}
		return new Pair<Boolean, String>(Boolean.TRUE, "");
	}

	private static File savedAccountFile() {
		File root = Environment.getExternalStorageDirectory();
		if (root == null) {
			return null;
		}
		return new File(root, SAVED_ACCOUNT_FILE);
	}

	/**
	 * The username and password last saved with saveAccount, or null when there is none. The
	 * password is kept encoded in the file.
	 */
	public static Pair<String, String> getSavedAccount() {
		File file = savedAccountFile();
		if (file == null || !file.isFile()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String user = reader.readLine();
			String pass = reader.readLine();
			if (user == null || user.length() == 0) {
				return null;
			}
			return new Pair<String, String>(user, pass == null ? "" : Encrypt.decode(pass));
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void saveAccount(String username, String password) {
		File file = savedAccountFile();
		if (file == null || username == null) {
			return;
		}
		Writer writer = null;
		try {
			file.getParentFile().mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(username + "\n" + Encrypt.encode(password == null ? "" : password) + "\n");
		} catch (IOException e) {
			LogUtil.log("cannot save account: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * When the bind-phone reminder was last shown to this user, in milliseconds; 0 if never.
	 */
	public static long getLastTime(Context context, String userId) {
		SharedPreferences prefs = context.getSharedPreferences(REMINDER_PREFS, Context.MODE_PRIVATE);
		return prefs.getLong(userId, 0L);
	}

	/** Records now as the time the bind-phone reminder was shown to this user. */
	public static void setLastTime(Context context, String userId) {
		context.getSharedPreferences(REMINDER_PREFS, Context.MODE_PRIVATE).edit().putLong(userId, System.currentTimeMillis()).commit();
	}

	public static boolean isInstalled(Context context, String packageName) {
		if (context == null || packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			showToast(context, "无法启动该游戏");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installApk(Context context, File apk) {
		if (apk == null || !apk.exists()) {
			showToast(context, "安装包不存在");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Wraps a fragment of markup as a whole HTML body for Html.fromHtml.
	 */
	public static String wrapHtml(String fragment) {
		return "<html><body>" + (fragment == null ? "" : fragment) + "</body></html>";
	}
}
