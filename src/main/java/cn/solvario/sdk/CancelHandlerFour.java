package cn.solvario.sdk;

import android.content.DialogInterface;

/**
 * Cancelling the wait of a code request gives the page its code button back.
 */
class CancelHandlerFour implements DialogInterface.OnCancelListener {
	final BindMobilePhoneActivity activity;

	CancelHandlerFour(BindMobilePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.currentPage != null) {
			activity.currentPage.setButtonEnabled(true);
		}
	}
}
