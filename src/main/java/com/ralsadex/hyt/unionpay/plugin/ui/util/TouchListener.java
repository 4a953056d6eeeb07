package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tapping the code picture asks for a new code.
 */
final class TouchListener implements View.OnTouchListener {
	private final ValidCodePic picture;

	TouchListener(ValidCodePic picture) {
		this.picture = picture;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			picture.refresh();
		}
		return true;
	}
}
