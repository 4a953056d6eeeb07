package app.trade;

import app.protocol.Callback;
import app.protocol.Response;

/**
 * Callback that refreshes the trade panel's selection when a response with code 5504 arrives.
 */
public final class ResourceUpdateHandler extends Callback {
    public TradePanel owner = (TradePanel) current;

    @Override
    public final void setIndex(int idx) {
    }

    @Override
    public final void setResponse(Response resp) {
        // Only code 5504 reselects tradeData.pos; any other code leaves the panel's selection
        // unchanged.
        switch (resp.code) {
            case 5504:
                owner.selectTrade(owner.game.tradeData.levelBase);
                break;
        }
    }
}
