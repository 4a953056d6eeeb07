/*
 * Holds SDK-wide session state in static fields (parsed config, credentials, current account,
 * login flag) and runs a started service that keeps itself in the foreground with an empty
 * notification. loadAccount chooses which account to prefill, and applyConfig turns a JSON string
 * into a fresh JsonConfig.
 */
package cn.solvario.sdk;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import cn.solvario.sdk.network.AccountInfo;
import cn.solvario.sdk.network.AccountStore;
import cn.solvario.sdk.network.ConfigItem;
import cn.solvario.sdk.network.JsonConfig;
import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.ToastUtil;

public class CmgeAppService extends Service {

	public static JsonConfig config;

	public static String gameId;
	public static String clientId;
	public static String clientSecret;
	public static String channelName;
	public static AccountInfo account = null;
	public static boolean loggedIn = false;
	public static ConfigItem[] items;

	protected static void loadAccount(Context paramContext) {
		AccountStore localAccountStore = AccountStore
				.getInstance(paramContext);
		account = localAccountStore.getLastAccount();
		// Fallback order: the last used account, then the first stored account, then a saved user
		// name and password pair.
		if (account == null) {
			AccountInfo[] arrayOfAccountInfo = localAccountStore.getAccounts();
			// A null or empty store falls through to the saved pair; if that is also null, account
			// stays null.
			if ((arrayOfAccountInfo == null) || (arrayOfAccountInfo.length <= 0)) {
				Pair<String, String> localPair = ToastUtil
						.getSavedAccount();
				if (localPair != null) {
					account = new AccountInfo();
					account.userName = localPair.first;
					account.password = localPair.second;
				}
			} else {
				account = arrayOfAccountInfo[0];
			}
		}
	}

	public static void applyConfig(String paramString) {
		// A null or empty string leaves the current config untouched.
		if ((paramString != null) && (!"".equals(paramString))) {
			try {
				// Malformed JSON throws here before config is replaced, so the previous config is
				// kept; a JSONException from parse instead leaves the new, partly filled object in
				// place.
				JSONObject json = new JSONObject(paramString);
				config = new JsonConfig();
				config.parse(json);
			} catch (JSONException localJSONException) {
			}
		}
	}

	/**
	 * Binding is not supported; callers only start and stop the service.
	 */
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		stopForeground(false);
		LogUtil.log("CmgeAppService onDestroy");
		super.onDestroy();
	}

	public void onStart(Intent paramIntent, int paramInt) {
		super.onStart(paramIntent, paramInt);
		setForeground(true);
		showForegroundNotification();
	}

	public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
		showForegroundNotification();
		// 1 is START_STICKY, so the system recreates the service after killing it.
		return 1;
	}

	// Keeps the service in the foreground with a blank notification.
	@SuppressWarnings("deprecation")
	void showForegroundNotification() {
		Notification localNotification = new Notification(0, "", System.currentTimeMillis());
		PendingIntent localPendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		localNotification.setLatestEventInfo(this, "", "", localPendingIntent);
		// Reusing id 1000 makes repeated calls replace the same notification rather than add new
		// ones.
		startForeground(1000, localNotification);
	}
}
