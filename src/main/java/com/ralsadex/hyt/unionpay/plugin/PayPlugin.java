package com.ralsadex.hyt.unionpay.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.hyt.unionpay.plugin.data.net.SessionHolder;

/**
 * Entry of the payment plug-in. start opens PayActivity (the step views start afresh there) for one order; when the user leaves it,
 * the merchant's handler gets WHAT_PAID or WHAT_UNPAID. Whether an order is paid is the bank
 * server's word: the plug-in only shows it.
 */
public final class PayPlugin {

	public static final int WHAT_UNPAID = 0;
	public static final int WHAT_PAID = 1;

	private static Handler resultHandler;
	private static Activity current;

	private PayPlugin() {
	}

	/**
	 * orderUrl is the order's billing address the merchant got for this payment; it goes with
	 * every call to the bank server.
	 */
	public static synchronized void start(Context context, String orderUrl, Handler handler) {
		resultHandler = handler;
		SessionHolder.getInstance().newSession(orderUrl);
		// Named, not referenced: the screen needs the generated resources, the entry does not.
		Intent intent = new Intent();
		intent.setClassName(context, "com.ralsadex.hyt.unionpay.plugin.PayActivity");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	static synchronized void attach(Activity activity) {
		current = activity;
	}

	static synchronized void detach(Activity activity) {
		if (current == activity) {
			current = null;
		}
	}

	/**
	 * Reports the outcome once and closes the plug-in's screen.
	 */
	public static synchronized void finish(boolean paid) {
		Handler handler = resultHandler;
		resultHandler = null;
		if (handler != null) {
			Message msg = handler.obtainMessage(paid ? WHAT_PAID : WHAT_UNPAID);
			msg.obj = SessionHolder.getInstance().getSession().getOrderUrl();
			handler.sendMessage(msg);
		}
		Activity activity = current;
		current = null;
		if (activity != null) {
			activity.finish();
		}
	}
}
