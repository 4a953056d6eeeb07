package com.ralsadex.hyt.unionpay.plugin.data.net.callback;

import android.content.Context;
import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * Receives a request's outcome on the UI thread. The optional view is disabled while the request
 * runs, so it cannot be pressed twice, and enabled again when the outcome arrives.
 */
public abstract class ResponseCallback {
	protected final Context context;
	protected final View view;

	public ResponseCallback(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public void onStart() {
		if (view != null) {
			view.setEnabled(false);
		}
	}

	public void onFinish() {
		if (view != null) {
			view.setEnabled(true);
		}
	}

	/** The bank server answered; the answer may still report a failure (see isSuccess). */
	public abstract void onResponse(Response response);

	/** The bank server could not be reached or its answer not read. */
	public abstract void onFailure();
}
