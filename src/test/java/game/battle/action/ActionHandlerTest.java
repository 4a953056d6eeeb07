package game.battle.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.map.state.ResourceType;
import app.ui.select.SelectDialog;
import app.ui.select.SelectPanel;

import org.json.JSONObject;

import sprite.Sprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.TreasureCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Jobs 35, 70: on the board entered from the treasure pavilion, a diamond box (钻石箱, gridType
     * 21, ActionHandler case 30) on the cell after the start offers its five rewards side by
     * side, all in view (ui117's row frame 36 fits the list's area); the last one, tapped, is
     * granted (TreasureManager.applyReward: its notice opens) and reported
     * (villagecp/treasure/getReward 1106), and client and server keep the same diamonds.
     */
    @Test
    public void aBoxCellsPickIsGrantedAndReported() throws Exception {
        play = new Play();
        JSONObject treasure = play.server.seed().getJSONObject("Treasure");
        treasure.getJSONArray("Map").getJSONObject(0).put("file", TreasureCalls.layout(new String[][] {
            { "1,1", "21,1", "24,1" }, { "0,0", "0,0", "0,0" }, { "0,0", "0,0", "0,0" } }));
        treasure.getJSONArray("Reward").put(new JSONObject().put("MapId", TreasureCalls.MAP_ID)
                .put("treasureId", TreasureCalls.MAP_ID * 100 + 21).put("treasureName", "钻石箱").put("num", 0)
                .put("renascence", 0).put("reward", "diamond|50;diamond|40;diamond|30;diamond|20;diamond|10"));
        play.start();
        GameServer.Role role = Board.toWorld(play);
        // The treasure pavilion's ring entry opens the map list; its row enters the map.
        Board.unoffered(play);
        play.tap(Board.listRow(play).scene, 68);
        StageScreen board = Board.awaitInput(play);
        int diamonds = role.values[GameServer.DIAMONDS];
        int clientDiamonds = play.game().getDiamonds();

        Board.throwDie(play, Board.openDice(play, board), 1);
        play.until("the box's choice", 20, () -> {
            SelectDialog dialog = GameStep.find(play, SelectDialog.class);
            return dialog != null && dialog.interactive && dialog.list.sprites.size() == 5 && play.idle()
                    && Sprite.getGlobalX((Sprite) dialog.list.sprites.get(0)) == Sprite.getGlobalX(dialog.list);
        });
        // The rows lie side by side and all five show in the list's area: the last one is picked
        // by its tap, without dragging the list.
        SelectDialog dialog = GameStep.find(play, SelectDialog.class);
        SelectPanel row = (SelectPanel) dialog.list.sprites.get(4);
        assertTrue("the last row lies outside the list's area",
                Sprite.getGlobalX(row) + row.screenWidth <= Sprite.getGlobalX(dialog.list) + dialog.list.screenWidth);
        int amount = ((ResourceType) row.item.owner).amount;
        play.tap(row.cursor, 3);

        play.until("the pick's notice", 10, () -> ("钻石+" + amount).equals(play.messageText()));
        play.until("the server to pay the pick", 10, () -> role.values[GameServer.DIAMONDS] == diamonds + amount);
        assertEquals(clientDiamonds + amount, play.game().getDiamonds());
        assertEquals(1, play.server.callCount("villagecp/treasure/getReward"));
    }

    /**
     * Job 35: a boss cell (gridType 2, SkipAction) after the start plays the boss effect with its
     * level 2 (the pak's animation column 2) and then starts the cell's fight (scene kind 9).
     */
    @Test
    public void aBossCellPlaysItsEffectAndStartsTheFight() throws Exception {
        play = new Play();
        JSONObject treasure = play.server.seed().getJSONObject("Treasure");
        // The boss fights a stage of the seed's dungeon area 101 and carries the cell's reward row.
        treasure.getJSONArray("Map").getJSONObject(0).put("AreaId", 101).put("file", TreasureCalls.layout(
                new String[][] { { "1,1", "2,1", "24,1" }, { "0,0", "0,0", "0,0" }, { "0,0", "0,0", "0,0" } }));
        treasure.getJSONArray("Reward").put(new JSONObject().put("MapId", TreasureCalls.MAP_ID)
                .put("treasureId", TreasureCalls.MAP_ID * 100 + 2).put("treasureName", "Boss").put("num", 0)
                .put("renascence", 0).put("reward", "gold|100"));
        play.start();
        Board.toWorld(play);
        Board.unoffered(play);
        play.tap(Board.listRow(play).scene, 68);
        Board.throwDie(play, Board.openDice(play, Board.awaitInput(play)), 1);
        play.untilKind(9, 20);
    }
}
