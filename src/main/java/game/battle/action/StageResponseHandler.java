package game.battle.action;

import app.GameState;
import app.battle2.path.PathNode;
import app.config.ConfigNode;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

/**
 * Server replies for the treasure-map screen. treasure/enter (1103) lets the screen build the map
 * (state 1); getuserfight (2014) brings the player's team ("myFight"), which the map's fights are
 * computed with, and lets the stage run (state 2). A failed reply (type below 0) changes nothing.
 */
public final class StageResponseHandler extends Callback {
    public StageScreen owner;

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response response) {
        if (response.type < 0) {
            return;
        }
        switch (response.code) {
            case 1103:
                this.owner.userFlags = 1;
                break;
            case 2014: {
                DataResponse data = (DataResponse) response;
                ConfigNode team = data.data2.getNode(new Text("myFight"));
                PathNode node = new PathNode();
                node.load(team);
                GameState.getInstance().treasureData.currentMap.path = node;
                this.owner.userFlags = 2;
                break;
            }
            default:
                break;
        }
    }
}
