/*
 * Sets the owning QuickLoginTask's cancelled flag when the account select view's already-showing
 * progress dialog is cancelled.
 */
package cn.solvario.sdk;

import android.content.DialogInterface;

/**
 * 快速取消监听器
 */
class QuickLoginDialogCancelListener implements DialogInterface.OnCancelListener {
	final QuickLoginTask owner;
	final LoginActivity activity;

	QuickLoginDialogCancelListener(final QuickLoginTask q, final LoginActivity l) {
		this.owner = q;
		this.activity = l;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		owner.cancelled = true;
	}
}
