/*
 * Marks its RequestTask as cancelled when the progress dialog is cancelled, so handleResult
 * ignores the eventual result. The fetch itself keeps running.
 */
package cn.solvario.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

	final RequestTask task;
	final BaseMainLayout owner;

	CancelListener(RequestTask requestTask, BaseMainLayout baseMainLayout) {
		task = requestTask;
		owner = baseMainLayout;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancelled = true;
	}

}
