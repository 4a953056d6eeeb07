package f.friend;

import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle2.path.PathNode;
import app.battle4.BattleResultPage;
import app.dialog.MenuPanel;
import app.fight.FightState;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

/**
 * Receives the fight-data reply for a challenge picked in FriendMenuScreen. Only code 2014 is
 * handled; any other code is ignored.
 */
public final class FriendFightHandler extends Callback {
    public FriendMenuScreen owner;

    {
        // FriendMenuHandler sets owner again right after construction.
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

                        // The same key Text is reused; the first node is loaded before it changes.
                        key.setValue("myFight");
                        PathNode my = new PathNode();
                        my.load(response.data2.getNode(key));

                        PathResult result = BattleUtil.findPath(my, node);
                        FightState state = new FightState();

                        FriendMenuScreen owner = this.owner;
                        // The menu closes before the battle starts. No dispatcher is set here,
                        // unlike FightPacketHandler.
                        owner.showMenu();

                        BattleResultPage battle = new BattleResultPage();
                        battle.enabled = true;
                        battle.fightState = state;
                        battle.playerSetting = owner.game.session.setting;
                        battle.enemyStats = owner.menu.stats;
                        battle.playerName = owner.game.session.changed;
                        battle.enemyName = owner.menu.enemyName;
                        battle.playerInfo = owner.game.getPlayerInfo();
                        // The enemy detail is read from slot 9 of the entry's details.
                        battle.enemyDetail = owner.menu.details.get(9);
                        battle.battleState = result;
                        BattleUtil.startBattle(battle, null);
                        return;
                }
                // Code 2014 with a non-zero type shows the reply's message and leaves the menu
                // open.
                new MenuPanel().openAt(response.message, 1, null);
        }
    }
}
