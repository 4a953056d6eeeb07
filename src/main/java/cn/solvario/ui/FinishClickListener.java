/*
 * Click listener for the hotline confirm button. When the given context is an Activity, it casts
 * it to BindMobilePhoneActivity and finishes it. Any non-Activity context makes the click do
 * nothing.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.solvario.sdk.BindMobilePhoneActivity;

class FinishClickListener implements View.OnClickListener {
	final HotlineView hotlineView;
	final Context context;

	FinishClickListener(HotlineView hotlineview, Context context) {
		super();
		this.hotlineView = hotlineview;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		if (context instanceof Activity) {
			((BindMobilePhoneActivity) context).finish();
		}
	}
}
