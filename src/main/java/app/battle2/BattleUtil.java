/*
 * Battle helpers. findPath runs a full battle simulation offline and wraps its result tree and win
 * flag in a PathResult. startBattle opens the battle replay scene with a given config and
 * completion handler.
 */
package app.battle2;

import app.GameState;
import app.base.BaseState;
import app.battle2.data.DataNode;
import app.battle2.path.PathNode;
import app.battle4.BattleScreenBase;
import app.battle5.BattleSimulator;
import app.config.ConfigNode;
import app.platform.Text;
import sprite.FinishHandler;

public final class BattleUtil extends BaseState {

    public static PathResult findPath(PathNode args, PathNode extra) {
        BattleSimulator logic = new BattleSimulator();
        logic.playerSeat = args.getSeat();
        logic.enemySeat = extra.getSeat();
        // Only a strictly higher player seat makes the player start; equal seats give the first
        // turn to the other side.
        if (logic.playerSeat > logic.enemySeat) {
            logic.startWithPlayer = true;
        } else {
            logic.startWithPlayer = false;
        }

        logic.setup(args.getUnits(), extra.getUnits(), args.buffs, extra.buffs);
        ConfigNode result = logic.runBattle();
        Text path = new Text();
        ConfigNode data = result.getNode(DataNode.resultKey());
        path = DataNode.winKey();
        boolean win = data.getBoolean(path);
        PathResult pathResult = new PathResult();
        pathResult.path = result;
        pathResult.reachable = win;
        return pathResult;
    }

    public static void startBattle(BattleScreenBase config, FinishHandler handler) {
        // The scene created for type 9 is cast to TopPopup, whose first updateTree reads the
        // config stored here.
        TopPopup scene = (TopPopup) GameState.getInstance().saveBase.createScene(9, 1, false);
        scene.setConfig(config, handler);
    }
}
