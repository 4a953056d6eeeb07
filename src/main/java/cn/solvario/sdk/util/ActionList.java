package cn.solvario.sdk.util;

import android.app.Activity;
import android.app.Dialog;

import cn.solvario.ui.Dialogs;

import java.util.LinkedList;
import java.util.Timer;

/**
 * Runs queued steps one at a time behind a wait dialog. A step that fails sets status (1 or 4
 * balance query failed, 2 payment failed, 3 no network) and cancels the dialog; the dialog also
 * cancels itself after the timeout. On cancel the failure is told to the user and the next step
 * runs.
 */
public class ActionList {

	final Activity context;
	Dialog dialog;
	int status;

	private final LinkedList<Runnable> steps = new LinkedList<Runnable>();
	private final long timeoutMs;
	private Timer timer;

	public ActionList(Activity context, long timeoutMs) {
		this.context = context;
		this.timeoutMs = timeoutMs;
	}

	public void add(Runnable step) {
		steps.add(step);
	}

	/**
	 * Marks the running step failed with the given status and closes its dialog.
	 */
	public void fail(int status) {
		this.status = status;
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * Starts the next step, if any, with a fresh dialog and timeout.
	 */
	public void execute() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Runnable next = steps.poll();
		if (next == null) {
			dialog = null;
			return;
		}
		status = 0;
		dialog = Dialogs.showMessage(context, "请稍等...", true);
		dialog.setOnCancelListener(new DialogCancelListener(this));
		timer = new Timer();
		timer.schedule(new DialogTimeoutTask(this), timeoutMs);
		next.run();
	}
}
