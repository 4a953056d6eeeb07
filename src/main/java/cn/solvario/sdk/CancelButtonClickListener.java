/*
 * Cancels the owning LoginLoadingDialog on click, which fires whatever cancel listener the running
 * login task attached to that dialog.
 */
package cn.solvario.sdk;

import android.view.View;

/**
 * 取消按钮
 */
class CancelButtonClickListener implements View.OnClickListener {
	final LoginLoadingDialog dialog;
	final LoginActivity activity;

	CancelButtonClickListener(LoginLoadingDialog d, LoginActivity l) {
		this.dialog = d;
		this.activity = l;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
