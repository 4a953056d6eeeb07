package app.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.mine.MineSlot;
import app.platform.Position;

import app.pet.PetPlay;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MineScene2Test {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Plays to the world and opens the mine by the HUD's entry 24. */
    static MineScene2 toMine(Play play) throws Exception {
        return toMine(play, null);
    }

    /** The same, with the new player's mine ("myMine" on the server) set before the manor load. */
    static MineScene2 toMine(Play play, JSONObject myMine) throws Exception {
        play.start();
        PetPlay.toWorldWith(play, role -> {
            if (myMine != null) {
                try {
                    role.tables.put("myMine", myMine);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // The HUD offers the mine (entry 24) once mining is unlocked (feature 31, as its mission's
        // reward does) and digs or ore are left.
        Hud.unlock(31);
        Hud.open(play, 24);
        play.untilKind(12, 20);
        MineScene2 scene = (MineScene2) play.current();
        play.until("the mine's background", 20, () -> scene.initialized);
        play.until("the mine to take input", 20, () -> scene.interactive && !scene.parent.isBusy());
        return scene;
    }

    /** Taps the board's cell at a column and row. */
    static void tapCell(Play play, MineScene2 scene, int col, int row) throws Exception {
        Position at = scene.gridToPoint(col, row);
        play.tap(scene.cloud.colToX(at.x), scene.cloud.rowToY(at.y));
    }

    /**
     * Job 71: a free dig on a cell that holds a mine (mine/mine 7601) reveals the ore: the client
     * puts it in the stuff bag, and the server keeps the dig, the ore in the bag and the board.
     */
    @Test
    public void digAMineFindsItsOre() throws Exception {
        play = new Play();
        MineScene2 scene = toMine(play);
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        MineSlot mine = (MineSlot) scene.mapModel.mines.get(0);
        int ore = mine.item.mineId;
        int mines = scene.mapModel.mines.size();

        tapCell(play, scene, mine.index, mine.amount);

        play.until("the dig to be kept", 20, () -> play.server.callCount("villagecp/mine/mine") == 1 && play.idle());
        int num = mine.item.num;
        play.until("the ore in the bag", 20, () -> play.game().vipGiftData.getCount(ore) == num);
        assertEquals(mines - 1, scene.mapModel.mines.size());
        assertEquals(num, role.tables.getJSONObject("myStuff").getInt(String.valueOf(ore)));
        assertEquals(1, role.tables.getJSONObject("myMine").getInt("mineTimes"));
        assertEquals(1, role.tables.getJSONObject("myMine").getInt("mineNum"));
        assertTrue(role.tables.getJSONObject("myMine").getString("file").length() > 0);
        assertEquals(diamonds, role.values[GameServer.DIAMONDS]);
        assertEquals(2, scene.mapModel.getCell(mine.index, mine.amount).id);
        assertEquals(1, play.game().mineData2.getMineTimes());
        // The mines found count up by one, as on the server (slot 7 of the mine config).
        assertEquals(1, play.game().mineData2.values.getValue(7));
    }

    /**
     * Job 71 (price rule): once the day's free digs are used (three, kept on the server and
     * restored at login), a dig costs the seed's FBPrice in diamonds: the player, with diamonds
     * enough but at level 1, digs and pays on both sides (the price was compared with the level,
     * so the dig was refused as "钻石不足").
     */
    @Test
    public void aDigPastTheFreeOnesIsPaidInDiamonds() throws Exception {
        play = new Play();
        MineScene2 scene = toMine(play, new JSONObject().put("mineTimes", 3));
        GameServer.Role role = play.server.role(play.game().player.uid);
        assertEquals(3, play.game().mineData2.getMineTimes());
        assertEquals(1, play.game().getLevel());
        int diamonds = play.game().getDiamonds();
        MineSlot mine = (MineSlot) scene.mapModel.mines.get(0);

        tapCell(play, scene, mine.index, mine.amount);

        play.until("the paid dig to be kept", 20, () -> play.server.callCount("villagecp/mine/mine") == 1 && play.idle());
        assertEquals(diamonds - 2, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 2, play.game().getDiamonds());
        assertEquals(4, role.tables.getJSONObject("myMine").getInt("mineTimes"));
    }

    /**
     * Job 71 (reset): the reset button asks first (price and resets left); confirmed, a new board
     * is laid and sent (mine/resetMap 7600): the server takes the price and keeps the board and the
     * day's resets (one a day without VIP: none left).
     */
    @Test
    public void resetLaysANewBoardOncePerDay() throws Exception {
        play = new Play();
        MineScene2 scene = toMine(play);
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        assertEquals(1, play.game().mineData2.getRemainingResetMapTimes());

        play.tap(scene.panel, 3);
        play.until("the reset question", 10, () -> {
            ConfirmScene confirm = GameStep.popup(play, ConfirmScene.class);
            return confirm != null && confirm.interactive && !confirm.isBusy();
        });
        ConfirmScene confirm = GameStep.popup(play, ConfirmScene.class);
        assertEquals("重置需要10钻石，今日还可重置1次。", confirm.label.text.toString());
        play.tap(confirm.panel, 3);

        play.until("the new board to be kept", 20, () -> play.server.callCount("villagecp/mine/resetMap") == 1 && play.idle());
        assertEquals(diamonds - 10, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 10, play.game().getDiamonds());
        JSONObject kept = role.tables.getJSONObject("myMine");
        assertEquals(1, kept.getInt("resetMapTimes"));
        assertEquals(play.game().mineData2.mapFile.toString(),
                new String(app.crypto.Encryptor.decrypt(new app.platform.Text(kept.getString("file"))), "UTF-8"));
        assertEquals(0, play.game().mineData2.getRemainingResetMapTimes());
    }
}
