package game.village3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.action.ActionHandler;
import app.action.Hud;
import app.festival.FbRecord;
import app.platform.IntHolder;
import app.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MainSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Opens the God of Wealth as the HUD's activity entry 21 does; waits for its history. The HUD
     * offers entry 21 only while the god is here, and nothing writes his arrival time yet (issue
     * 19): no tap reaches it, and the entry's handler (ActionHandler branch 2) is called.
     */
    private MainScene open() throws Exception {
        app.action.VillageScene hud = Hud.hud(play);
        Hud.inGame(() -> {
            ActionHandler handler = new ActionHandler();
            handler.setState(hud, 2);
            IntHolder entry = new IntHolder();
            entry.value = 21;
            handler.detach(entry);
        });
        play.until("the God of Wealth", 10, () -> Hud.find(play, MainScene.class) != null);
        MainScene god = Hud.find(play, MainScene.class);
        play.until("the history", 10, () -> play.server.callCount("villagecp/caishen/getHistory") == 1 && play.idle());
        play.until("the panel", 10, () -> god.interactive && god.userData == 1);
        return god;
    }

    /**
     * Job 59: the God of Wealth's history (villagecp/caishen/getHistory, 7900) lists the draws the
     * server keeps for the player, in its order, and its rows show who won how many diamonds.
     */
    @Test
    public void theHistoryShowsTheKeptDraws() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        synchronized (play.server) {
            JSONArray draws = new JSONArray();
            draws.put(new JSONObject().put("uId", role.uid).put("uName", "甲").put("FBExpend", 10)
                    .put("FBReward", 35).put("dateline", play.server.now() - 7200));
            draws.put(new JSONObject().put("uId", role.uid).put("uName", "乙").put("FBExpend", 20)
                    .put("FBReward", 7).put("dateline", play.server.now() - 3600));
            role.tables.put("myCaiShen", draws);
        }
        int scopes = play.game().serverLogic.pakStack.size();

        open();

        // The god's own pak scope stands over the world's, which it leaves in place.
        assertEquals(scopes + 1, play.game().serverLogic.pakStack.size());

        ObjectList records = play.game().caiShenData.records;
        assertEquals(2, records.size());
        assertEquals("乙", ((FbRecord) records.get(1)).uName.value);
        assertEquals(7, ((FbRecord) records.get(1)).fbReward);
        assertEquals(35, ((FbRecord) records.get(0)).fbReward);
        play.until("a history row", 10, () -> Hud.find(play, VillageScene.class, row -> row.amount != null
                && row.amount.value.contains("甲") && row.amount.value.contains("35钻石")) != null);
    }

    /**
     * Job 59: the God of Wealth (the HUD's activity entry 21 opens game.village3.MainScene) asks
     * for the draw history (villagecp/caishen/getHistory); once the god has left, its draw button
     * is refused with "财神已经离开了。": no getReward is sent, the diamonds stay on both sides.
     */
    @Test
    public void drawAfterTheGodHasLeftIsRefused() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        MainScene god = open();
        assertNotNull(god.sidebar.text);

        play.tap(god.stage, 2);
        play.until("the refusal", 10, () -> play.messageText() != null);

        assertEquals("财神已经离开了。", play.messageText());
        assertEquals(0, play.server.callCount("villagecp/caishen/getReward"));
        assertEquals(0, play.game().caiShenData.used);
        assertEquals(0, play.game().caiShenData.records.size());
        assertEquals(diamonds, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds, play.game().getDiamonds());
    }
}
