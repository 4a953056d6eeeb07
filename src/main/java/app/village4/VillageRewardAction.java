/*
 * Reply handler for the claim request that VillageRewardPage sends with code 1107. When the
 * reply's type is non-negative, it adds the reply data's "Amt" value to the player's coins. It
 * also clears fileEmpty, so later claims send act=update rather than new. Other codes are ignored.
 */
package app.village4;

import app.GameState;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;

import game.replydata.DataResponse;

public final class VillageRewardAction extends Callback {
    public VillageRewardPage page;

    public VillageRewardAction() {
        this.page = (VillageRewardPage) VillageRewardAction.current;
    }

    @Override
    public final void setIndex(int index) {

    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            default:


                break;
            case 1107:
                DataResponse dataResponse = (DataResponse) response;
                if (dataResponse.type >= 0) {
                    GameState state = GameState.getInstance();
                    Text key = new Text("Amt");
                    state.addCoins(dataResponse.data2.getInt(key));
                    state.redPacketData.fileEmpty = false;
                }
                break;
        }
    }
}
