/*
 * Finish handler for the search result list; its constructor takes owner from
 * FinishHandler.current, and detach returns without doing anything for every mode.
 */
package app.friend.search;

import app.base.BaseState;
import sprite.FinishHandler;

public final class SearchCallback extends FinishHandler {
    public int mode;
    public FriendSearchScreen owner;

    public SearchCallback() {
        this.owner = (FriendSearchScreen) SearchCallback.current;
    }

    @Override
    public void detach(BaseState task) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
