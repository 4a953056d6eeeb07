/*
 * Receives replies to pet requests from the pet2 screen, such as the cooldown-clear request that
 * PetUpdateTask sends with code 1074. Codes 1074 and 1086 both pass the response to readCount;
 * other codes are ignored.
 */
package app.pet2;

import app.GameState;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class PetSwapReply extends Callback {
    public GameState game;
    public PetScene owner;

    private static void readCount(Response r) {
        int count = ((DataResponse) r).type;
    }

    public PetSwapReply() {
        this.game = GameState.getInstance();
        this.owner = (PetScene) PetSwapReply.current;
        this.game = GameState.getInstance();
    }

    @Override
    public final void setIndex(int n) {
    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 1074:
                readCount(response);
                return;
            case 1086:
                readCount(response);
                return;
            default:
                return;
        }
    }
}
