package cn.solvario.sdk.remote;

import android.content.Context;

import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.ToastUtil;

/**
 * Checks for a network before a remote call. With a message, a failed check also shows it.
 */
public class ConnectionChecker {
	private final Context context;
	private final String failMessage;

	public ConnectionChecker(Context context, String failMessage) {
		this.context = context;
		this.failMessage = failMessage;
	}

	public boolean check() {
		boolean available = NetworkUtil.isNetworkAvailable(context);
		if (!available && failMessage != null) {
			ToastUtil.showToast(context, failMessage);
		}
		return available;
	}
}
