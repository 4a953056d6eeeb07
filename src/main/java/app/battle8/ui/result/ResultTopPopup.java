package app.battle8.ui.result;

import app.GameState;
import app.base.BaseState;
import app.map3.GridLayout;
import sprite.FinishHandler;

/**
 * Select listener of the floor list (the map editor's panel). State 1: the picked map (a GridLayout
 * of the tower's mapTable) is opened in edit mode (GameSave.ready: no server entry, editing
 * buttons shown) in the tower screen (scene kind 17) and the list closes.
 */
public final class ResultTopPopup extends FinishHandler {
    public ResultScene scene;
    public int state;

    @Override
    public final void detach(BaseState picked) {
        switch (state) {
            case 1: {
                if (!(picked instanceof GridLayout)) {
                    break;
                }
                GameState game = GameState.getInstance();
                game.playerStats.playSound(0);
                game.magicSpaceData.spare = ((GridLayout) picked).extraB;
                game.magicSpaceData.initialized = true;
                game.magicSpaceData.ready = true;
                game.magicSpaceData.currentMap = null;
                if (scene != null) {
                    scene.close();
                }
                game.saveBase.createScene(17, 1, false);
                break;
            }
            default:
                break;
        }
    }
}
