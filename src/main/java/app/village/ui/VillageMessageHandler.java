/*
 * Handles server replies for map-screen requests according to their code. Code 570 clears the
 * nearby-player list while the player is hidden, or reports the area again when visible, and 1503
 * runs the stored action handler if one is set. Other codes are ignored, and index updates do
 * nothing.
 */
package app.village.ui;

import app.protocol.Callback;
import app.protocol.Response;
import sprite.FinishHandler;

public final class VillageMessageHandler extends Callback {
    public MapScene owner = null;
    /** Run when the catch reply (1503) arrives: the hunt result popup (HuntScene). */
    public FinishHandler action;

    @Override
    public final void setResponse(Response message) {
        switch (message.code) {
            case 570:
                if (owner.game.player.hidden) {
                    owner.game.nearbyPlayers.items.clear();
                } else {
                    owner.reportArea();
                }
                
                break;
            case 1503:
                {
                    FinishHandler handler = this.action;
                    if (handler != null)
                    handler.detach(null);
                }
            default:
                return;
        }
    }

    @Override
    public final void setIndex(int index) {
    }
}
