package app.village.ui;

import app.protocol.Callback;
import app.protocol.Response;
import sprite.FinishHandler;

public final class VillageMessageHandler extends Callback {
    public MapScene owner = null;

    @Override
    public final void setResponse(Response message) {
        switch (message.code) {
            case 570:
                if (owner.game.player.hidden) {
                    owner.game.clientLogic.connection.close();
                } else {
                    owner.reportArea();
                }
                
                break;
            case 1503:
                {
                    FinishHandler handler = (FinishHandler)message.data;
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
