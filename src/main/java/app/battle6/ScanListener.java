/*
 * Receives the reply to the sweep update; setResponse sets its owner's userFlags to 1, which
 * starts the round reveal.
 */
package app.battle6;

import app.protocol.Callback;
import app.protocol.Response;

public final class ScanListener extends Callback {
    public ScanBattle owner;

    public ScanListener() {
        this.owner = (ScanBattle) ScanListener.current;
    }

    @Override public final void setIndex(int index) {
    }

    @Override public final void setResponse(Response response) {
        this.owner.userFlags = 1;
    }
}
