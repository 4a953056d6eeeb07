/*
 * Sets the owning RegisterTask's cancelled flag when the dialog this listener is attached to is
 * cancelled.
 */
package cn.solvario.sdk;

import android.content.DialogInterface;

class SecondaryCancelListener implements DialogInterface.OnCancelListener {
	final RegisterTask owner;
	final LoginActivity activity;

	SecondaryCancelListener(RegisterTask r, final LoginActivity l) {
		this.owner = r;
		this.activity = l;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		owner.cancelled = true;
	}
}
