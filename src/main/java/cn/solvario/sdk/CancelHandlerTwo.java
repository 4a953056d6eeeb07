package cn.solvario.sdk;

import android.content.DialogInterface;

/**
 * Cancelling the wait of a code request gives the page its code button back.
 */
class CancelHandlerTwo implements DialogInterface.OnCancelListener {
	final BindMobilePhoneActivity activity;

	CancelHandlerTwo(BindMobilePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.currentPage != null) {
			activity.currentPage.setButtonEnabled(true);
		}
	}
}
