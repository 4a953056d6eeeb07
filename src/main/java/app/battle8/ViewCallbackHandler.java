/*
 * Handles server replies for the editor screen: reply 2014 loads the player's fight data into the
 * current map and sets the screen's userFlags to 2, and reply 1103 sets them to 1.
 */
package app.battle8;

import app.config.ConfigNode;
import app.platform.Text;

import app.battle2.path.PathNode;
import app.GameState;
import app.protocol.Response;
import app.protocol.Callback;
import game.replydata.DataResponse;

public final class ViewCallbackHandler extends Callback {
    public EditorScreen view = (EditorScreen) ViewCallbackHandler.current;

    @Override
    public final void setIndex(int idx) {
    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 2014:
                DataResponse data = (DataResponse) response;
                Text key = new Text();
                key.setValue("myFight");
                // The node under the key myFight becomes the map's team node, which
                // playSkillEffect later fills with buffs.
                ConfigNode node2 = data.data2.getNode(key);
                PathNode node = new PathNode();
                node.load(node2);
                GameState.getInstance().magicSpaceData.currentMap.mapView = node;
                this.view.userFlags = 2;
                break;

            case 1103:
                this.view.userFlags = 1;
                break;

            default:
                break;
        }
    }
}
