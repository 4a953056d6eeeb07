/*
 * Timer task that cancels the query's dialog if it is still showing; a null or already dismissed
 * dialog is left alone.
 */
package cn.solvario.sdk.util;

import java.util.TimerTask;

class DialogTimeoutTask extends TimerTask {
	final ActionList query;

	DialogTimeoutTask(ActionList query) {
		this.query = query;
	}

	@Override
	public void run() {
		if (null != query.dialog && query.dialog.isShowing()) {
			query.dialog.cancel();
		}
	}
}
