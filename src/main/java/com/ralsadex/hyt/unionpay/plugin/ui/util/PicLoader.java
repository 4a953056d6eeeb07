package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.graphics.drawable.Drawable;
import android.os.Message;

/**
 * Loads one code image on its own thread and hands it to the picture's handler.
 */
final class PicLoader implements Runnable {
	private final ValidCodePic picture;
	private final String url;

	PicLoader(ValidCodePic picture, String url) {
		this.picture = picture;
		this.url = url;
	}

	@Override
	public void run() {
		Drawable drawable = ValidCodePic.getValidateBitmapFromWeb(url);
		Message msg = picture.mHandler.obtainMessage();
		msg.obj = drawable;
		picture.mHandler.sendMessage(msg);
	}
}
