package app;

import app.base.BaseState;

/**
 * Marks that a play scene (game.scene2 PlayScene) is being built: acquire() when its construction
 * starts, release() in its first update. The game runs on one thread, so this counts holders
 * instead of blocking: isHeld() is true while any scene holds it.
 */
public final class SceneLock extends BaseState {
    private int holders;

    public final void acquire() {
        holders++;
    }

    /** Releases one hold; a release without a hold is ignored. */
    public final void release() {
        if (holders > 0) {
            holders--;
        }
    }

    public final boolean isHeld() {
        return holders > 0;
    }
}
