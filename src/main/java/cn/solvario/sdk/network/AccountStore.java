package cn.solvario.sdk.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts used on this device, newest first, kept in the app's preferences. The first one
 * is the last account that signed in.
 */
public class AccountStore {

	private static final String PREFS = "solvario_accounts";
	private static final String KEY_ACCOUNTS = "accounts";
	private static final int MAX_ACCOUNTS = 5;

	private static AccountStore instance;

	private final SharedPreferences prefs;

	private AccountStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized AccountStore getInstance(Context context) {
		if (instance == null) {
			instance = new AccountStore(context);
		}
		return instance;
	}

	/**
	 * Null when no account was stored.
	 */
	public synchronized AccountInfo getLastAccount() {
		AccountInfo[] accounts = getAccounts();
		return accounts.length > 0 ? accounts[0] : null;
	}

	public synchronized AccountInfo[] getAccounts() {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		String text = prefs.getString(KEY_ACCOUNTS, null);
		if (text != null) {
			try {
				JSONArray array = new JSONArray(text);
				for (int i = 0; i < array.length(); i++) {
					list.add(AccountInfo.fromJson(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				list.clear();
			}
		}
		return list.toArray(new AccountInfo[list.size()]);
	}

	/**
	 * Puts the account first, replacing an older entry with the same user name.
	 */
	public synchronized void save(AccountInfo account) {
		if (account == null || account.userName == null) {
			return;
		}
		AccountInfo[] old = getAccounts();
		JSONArray array = new JSONArray();
		try {
			array.put(account.toJson());
			for (AccountInfo info : old) {
				if (array.length() >= MAX_ACCOUNTS) {
					break;
				}
				if (!account.userName.equals(info.userName)) {
					array.put(info.toJson());
				}
			}
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString(KEY_ACCOUNTS, array.toString()).commit();
	}
}
