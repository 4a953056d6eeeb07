/*
 * Handles the reply to the village statement request that VillageScene sends with code 1047. A
 * non-negative type means the reply carries text, which is stored as the village name before the
 * scene's onConfirm draws it and closes; otherwise the scene just closes. Other codes are ignored.
 */
package game.village;

import app.GameState;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.TextResponse;

public final class VillageCallback extends Callback {
    public GameState game = GameState.getInstance();
    public VillageScene village = (VillageScene) current;

    public VillageCallback() {
        this.game = GameState.getInstance();
    }

    @Override
    public final void setIndex(int arg) {
    }

    @Override
    public final void setResponse(Response response) {
        TextResponse reply = null;

        switch (response.code) {
            case 1047:
                if (response.type >= 0) {
                    reply = (TextResponse) response;
                    this.game.villageInfo.name = reply.text;

                    village.onConfirm();
                } else {
                    village.showMainMenu();
                }
            default:
                break;
        }
    }
}
