/*
 * Dialog click listener that keeps a GameInfoView reference, but its click method is empty, so a
 * click changes nothing on that view.
 */
package cn.solvario.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final GameInfoView gameInfoView;

	CancelDialogListener(GameInfoView gameinfoview) {
		super();
		gameInfoView = gameinfoview;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
	}
}
