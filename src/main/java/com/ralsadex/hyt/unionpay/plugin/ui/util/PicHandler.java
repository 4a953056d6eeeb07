package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings a loaded code image (or null for a failure) back to the UI thread.
 */
final class PicHandler extends Handler {
	private final ValidCodePic picture;

	PicHandler(ValidCodePic picture) {
		super(Looper.getMainLooper());
		this.picture = picture;
	}

	@Override
	public void handleMessage(Message msg) {
		picture.setPic(msg.obj);
	}
}
