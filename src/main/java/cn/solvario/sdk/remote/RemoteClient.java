package cn.solvario.sdk.remote;

import android.app.Activity;
import android.os.Handler;

import com.ralsadex.hyt.unionpay.plugin.PayPlugin;

/**
 * Hands an order to the UnionPay payment plug-in, which takes the user through the bank's
 * screens. When the user leaves the plug-in, the handler gets WHAT_PAID or WHAT_UNPAID as the
 * bank server reported the order; the message's obj is the order's billing address.
 */
public class RemoteClient {

	public static final int WHAT_FAILED = -1;
	public static final int WHAT_UNPAID = PayPlugin.WHAT_UNPAID;
	public static final int WHAT_PAID = PayPlugin.WHAT_PAID;

	/**
	 * url is the order's billing address from the account server; without one there is nothing
	 * to pay and IllegalArgumentException is thrown.
	 */
	public void call(String url, Activity activity, Handler handler) {
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("no billing address");
		}
		PayPlugin.start(activity, url, handler);
	}
}
