/*
 * Positive-button handler for the quit dialog; System.exit ends the process at once, so the
 * cleanup in onDestroy does not run.
 */
package zenlavia.wom.cmge;

import android.content.DialogInterface;

final class QuitClickListener
        implements DialogInterface.OnClickListener
{
    final GameView view;

    QuitClickListener(GameView view)
    {
        this.view = view;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        System.exit(0);
    }
}
