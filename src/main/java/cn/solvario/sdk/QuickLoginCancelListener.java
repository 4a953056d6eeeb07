/*
 * Sets the owning QuickLoginTask's cancelled flag when the task's own LoginLoadingDialog is
 * cancelled by the user.
 */
package cn.solvario.sdk;

import android.content.DialogInterface;

class QuickLoginCancelListener implements DialogInterface.OnCancelListener {
	final QuickLoginTask owner;
	final LoginActivity activity;

	QuickLoginCancelListener(final QuickLoginTask b, final LoginActivity l) {
		this.owner = b;
		this.activity = l;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		owner.cancelled = true;
	}
}
