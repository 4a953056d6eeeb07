/*
 * Handles the reply to the user-fight request that FightScreen sends. A reply with code 2014 and
 * type 0 yields two path nodes, read from the reply data under "UserFight" and "myFight", and
 * BattleUtil.findPath turns them into a path result. The handler then closes the fight screen and
 * starts a won battle result page filled from the player and the viewed session. It also leaves a
 * type-5 dispatcher as the game's pending action. Any other type shows the reply message in a
 * MenuPanel, and other codes are ignored.
 */
package f.fight;

import app.ActionDispatcher;
import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle2.path.PathNode;
import app.battle4.BattleResultPage;
import app.dialog.MenuPanel;
import app.fight.FightResult;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class FightPacketHandler extends Callback {
    public FightScreen screen;

    {
        this.screen = (FightScreen) current;
    }

    @Override
    public final void setIndex(int index) {

    }

    @Override
    public final void setResponse(Response packet) {
        switch (packet.code) {
            case 2014:
                DataResponse response = (DataResponse) packet;
                switch (response.type) {
                    case 0:
                        Text key = new Text("UserFight");
                        PathNode node = new PathNode();
                        node.load(response.data2.getNode(key));

                        // Reusing the key is fine because the "UserFight" node has already been
                        // loaded on the line above.
                        key.setValue("myFight");
                        PathNode my = new PathNode();
                        my.load(response.data2.getNode(key));

                        PathResult result = BattleUtil.findPath(my, node);
                        FightResult state = new FightResult();

                        FightScreen screen = this.screen;
                        // The screen is closed before the battle page starts, so the result page
                        // does not sit on top of it.
                        screen.showDialog();

                        BattleResultPage battle = new BattleResultPage();
                        battle.won = true;
                        battle.enemyInfo = state;
                        battle.playerAvatarName = screen.game.player.avatarUrl;
                        battle.enemyAvatarName = screen.session.avatarUrl;
                        battle.name = screen.game.player.name;
                        battle.extraText = screen.session.name;
                        battle.level = screen.game.getFarmPoints();
                        battle.count = screen.session.resources.getValue(9);
                        battle.battleState = result;
                        BattleUtil.startBattle(battle, null);

                        // The dispatcher is stored on the game rather than run here, and its
                        // target is the session whose card opened the fight.
                        ActionDispatcher dispatcher = new ActionDispatcher();
                        dispatcher.setType(5);
                        screen.game.pendingAction = dispatcher;
                        dispatcher.target = screen.session;
                        return;
                }
                new MenuPanel().openAt(response.message, 1, null);
        }
    }
}
