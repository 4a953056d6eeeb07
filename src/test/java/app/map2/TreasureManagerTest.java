package app.map2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.crypto.Encryptor;
import app.layout.GameLayer;
import app.platform.Text;
import app.ui.treasure.RewardPanel;
import game.battle.action.Board;
import game.battle.action.StageScreen;
import game.ui.screen.ActionScreen;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.TreasureCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class TreasureManagerTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 70: a die's face 2 carries the marker past the spring onto the final box, which pays the
     * map's reward (villagecp/treasure/getReward 1106: 500 gold on the server and the client, and
     * the 3 of item 60001 its row gives here in the stuff bag, kept after a re-login), marks
     * the map passed and uploads the passed maps (villagecp/treasure/update 1105: the server keeps
     * the file); leaving through the notice drops the day's session and the list, which the world
     * reopens, shows the map's clear reward as taken.
     */
    @Test
    public void theFinalBoxPaysItsRewardAndMarksTheMapPassed() throws Exception {
        play = new Play();
        // The final box's row (the seed's first) gives an item too, as a seed's row may.
        play.server.seed().getJSONObject("Treasure").getJSONArray("Reward").getJSONObject(0)
                .put("reward", "gold|" + TreasureCalls.FINAL_GOLD + ";60001|3");
        play.start();
        GameServer.Role role = Board.toWorld(play);
        StageScreen board = Board.enter(play);
        int gold = role.values[GameServer.GOLD];
        int clientGold = play.game().getGold();

        Board.throwDie(play, Board.openDice(play, board), 2);
        play.until("the final box's notice", 20, () -> {
            ActionScreen notice = GameStep.find(play, ActionScreen.class);
            return notice != null && notice.interactive;
        });
        ActionScreen notice = GameStep.find(play, ActionScreen.class);
        assertEquals("金币+500天赋石+3", ((GameLayer) notice.view.nodeAt(30)).text.value);
        assertEquals(2, play.game().treasureData.currentMap.marker.action.tier);
        play.until("the server to pay the box", 10, () -> role.values[GameServer.GOLD] == gold + TreasureCalls.FINAL_GOLD
                && role.tables.optJSONObject("myTreasure").has("file"));
        assertEquals(clientGold + TreasureCalls.FINAL_GOLD, play.game().getGold());
        assertEquals(3, role.tables.getJSONObject("myStuff").getInt("60001"));
        assertEquals(3, play.game().vipGiftData.getCount(60001));
        assertTrue(play.game().treasureData.isMapPassed(TreasureCalls.MAP_ID));
        String file = role.tables.getJSONObject("myTreasure").getString("file");
        JSONArray passed = new JSONObject(new String(Encryptor.decrypt(new Text(file)), StandardCharsets.UTF_8))
                .getJSONArray("state");
        assertEquals(1, passed.length());
        assertEquals(TreasureCalls.MAP_ID, passed.getJSONObject(0).getInt("mapid"));
        assertEquals(1, passed.getJSONObject(0).getInt("passed"));

        play.tap(notice.view, 1);
        play.until("the world again", 20,
                () -> play.scenes().currentKind == 4 && GameStep.find(play, StageScreen.class) == null);
        assertEquals(1, TreasureManager.checkSession());
        // The world reopens the list by itself (the exit's ActionDispatcher of type 3).
        RewardPanel row = Board.listRow(play);
        play.until("the row's clear reward as taken", 10, () -> row.claimed);
        GameLayer text = (GameLayer) row.scene.nodeAt(69);
        assertTrue(text.text.value, text.text.value.startsWith("森林里的宝藏"));
        assertTrue(text.text.value, text.text.value.contains("通关奖：今日已领取"));

        GameStep.restart(play);
        assertEquals(3, role.tables.getJSONObject("myStuff").getInt("60001"));
        assertEquals(3, play.game().vipGiftData.getCount(60001));
    }
}
