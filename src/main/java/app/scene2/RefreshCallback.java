/*
 * Callback for the NPC refresh request that asks its MagicScene to update pet info on response
 * code 7101 and ignores all other codes.
 */
package app.scene2;

import app.protocol.Callback;
import app.protocol.Response;

public final class RefreshCallback extends Callback {

    public MagicScene handler;

    public RefreshCallback() {
        this.handler = (MagicScene) RefreshCallback.current;
    }

    @Override
    public final void setIndex(final int n) {
    }

    @Override
    public final void setResponse(final Response response) {
        switch (response.code) {
            case 7101 -> this.handler.updatePetInfo();
            default -> {
            }
        }
    }
}
