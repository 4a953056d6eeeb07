/*
 * Negative-button handler for the quit dialog: it dismisses the dialog, posts message 19, and
 * clears the view's dialog fields so the back key can open a new dialog.
 */
package zenlavia.wom.cmge;

import android.content.DialogInterface;

import app.base.GameContext;

final class CancelClickListener
        implements DialogInterface.OnClickListener
{
    final GameView view;

    CancelClickListener(GameView view)
    {
        this.view = view;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.view.quitDialog.cancel();
        GameContext.handler.postMessage(19, null);
        this.view.quitDialog = null;
        this.view.quitDialogShown = false;
    }
}
