/*
 * Handles the fight reply for a fight started from the friend menu, working from
 * FriendMenuScreen.menu instead of a fight screen. On code 2014 with type 0, it loads the
 * "UserFight" and "myFight" nodes and computes the path result. It then closes the menu and starts
 * a won battle result page against that friend. No pending action is set afterwards. Other types
 * show the reply message in a MenuPanel, and other codes are ignored.
 */
package f.friend;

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

public final class FriendFightHandler extends Callback {
    public FriendMenuScreen owner;

    {
        this.owner = (FriendMenuScreen) current;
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

                        key.setValue("myFight");
                        PathNode my = new PathNode();
                        my.load(response.data2.getNode(key));

                        PathResult result = BattleUtil.findPath(my, node);
                        FightResult state = new FightResult();

                        FriendMenuScreen owner = this.owner;
                        // The menu is removed before the battle page starts; on any other reply it
                        // stays open.
                        owner.showMenu();

                        BattleResultPage battle = new BattleResultPage();
                        battle.won = true;
                        battle.enemyInfo = state;
                        battle.playerAvatarName = owner.game.player.avatarUrl;
                        battle.enemyAvatarName = owner.menu.avatarUrl;
                        battle.name = owner.game.player.name;
                        battle.extraText = owner.menu.name;
                        // level takes the player's farm points, and count takes the friend's
                        // resource value 9.
                        battle.level = owner.game.getFarmPoints();
                        battle.count = owner.menu.resources.getValue(9);
                        battle.battleState = result;
                        BattleUtil.startBattle(battle, null);
                        return;
                }
                new MenuPanel().openAt(response.message, 1, null);
        }
    }
}
