package app;

import app.base.BaseState;
import app.platform.DateTime;

/**
 * The login sync (game.manor.startup SyncResponseHandler, codes 12 and 14): update() records each
 * accepted sync, so lastSync holds the local seconds of the latest one (0 before any) and count
 * how many were accepted since the game started.
 */
public final class SyncState extends BaseState {
    public int lastSync;
    public int count;

    public final void update() {
        lastSync = DateTime.currentSeconds();
        count++;
    }
}
