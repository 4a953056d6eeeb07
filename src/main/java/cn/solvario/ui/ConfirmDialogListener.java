/*
 * On a dialog button click, cancels the GameInfoView's current task and swaps the progress row
 * back out for the action row. currentTask must already be set.
 */
package cn.solvario.ui;

import android.content.DialogInterface;
import android.view.View;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final GameInfoView gameInfoView;

	ConfirmDialogListener(GameInfoView gameinfoview) {
		super();
		gameInfoView = gameinfoview;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		gameInfoView.currentTask.cancel();
		gameInfoView.actionRow.setVisibility(View.VISIBLE);
		gameInfoView.progressRow.setVisibility(View.GONE);
	}
}
