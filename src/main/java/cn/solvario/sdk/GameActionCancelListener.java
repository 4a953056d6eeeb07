/*
 * Sets the owning GameActionTask's cancelled flag when its wait dialog is cancelled, so that task
 * ignores the result when it arrives later.
 */
package cn.solvario.sdk;

import android.content.DialogInterface;

class GameActionCancelListener implements DialogInterface.OnCancelListener {
	final GameActionTask owner;
	final PersonalcenterActivity activity;

	GameActionCancelListener(final GameActionTask g, final PersonalcenterActivity p) {
		this.owner = g;
		this.activity = p;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		owner.cancelled = true;
	}
}
