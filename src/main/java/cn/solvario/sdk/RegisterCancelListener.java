package cn.solvario.sdk;

import android.content.DialogInterface;

/**
 * Cancelling the registration's loading dialog marks the task cancelled, so its result is
 * dropped.
 */
class RegisterCancelListener implements DialogInterface.OnCancelListener {
	final RegisterTask2 owner;
	final LoginActivity activity;

	RegisterCancelListener(RegisterTask2 r, LoginActivity l) {
		this.owner = r;
		this.activity = l;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.cancelled = true;
	}
}
