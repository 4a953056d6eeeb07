package cn.solvario.sdk;

import android.content.DialogInterface;

/**
 * Cancelling the wait of a code request gives the page its code button back.
 */
class CancelHandlerThree implements DialogInterface.OnCancelListener {
	final BindMobilePhoneActivity activity;

	CancelHandlerThree(BindMobilePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.rebindPage != null) {
			activity.rebindPage.setButtonEnabled(true);
		}
	}
}
