package game.village3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.action.Hud;
import app.action.MapScreen;
import app.festival.FbRecord;
import app.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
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

    /** Opens the God of Wealth by a tap on the HUD's activity entry 21; waits for its history. */
    private MainScene open() throws Exception {
        int histories = play.server.callCount("villagecp/caishen/getHistory");
        Hud.open(play, 21);
        play.until("the God of Wealth", 10, () -> GameStep.find(play, MainScene.class) != null);
        MainScene god = GameStep.find(play, MainScene.class);
        play.until("the history", 10, () -> play.server.callCount("villagecp/caishen/getHistory") == histories + 1 && play.idle());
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
        play.until("a history row", 10, () -> GameStep.find(play, VillageScene.class, row -> row.amount != null
                && row.amount.value.contains("甲") && row.amount.value.contains("35钻石")) != null);
    }

    /**
     * Job 59: the God of Wealth comes at the login (userBase.lastLogin) and stays the seed's time:
     * the HUD lists him (entry 21); a draw (villagecp/caishen/getReward, 7901) costs the day's
     * first price (FBPrice) in diamonds and the rolled reward is credited, on both sides.
     */
    @Test
    public void aDrawWhileTheGodStaysPaysItsReward() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        MainScene god = open();

        play.tap(god.stage, 2);
        play.until("the reward", 30, () -> play.messageText() != null && play.messageText().startsWith("恭喜您迎财神获得"));

        JSONObject draw = role.table("myCaiShen").getJSONObject(0);
        int cost = draw.getInt("FBExpend");
        int reward = draw.getInt("FBReward");
        assertEquals(play.server.seed().getJSONObject("CaiShen").getJSONArray("FBPrice").getJSONObject(0).getInt("FBPrice"), cost);
        assertEquals(1, play.server.callCount("villagecp/caishen/getReward"));
        assertEquals("恭喜您迎财神获得" + reward + "钻石。", play.messageText());
        assertEquals(diamonds - cost + reward, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - cost + reward, play.game().getDiamonds());
        assertEquals(1, play.game().caiShenData.used);
    }

    /**
     * Job 59: a CaiShen table set by putSeed (as -Dstandin.server.seed does) prices the draw on
     * both sides: the client shows and takes its first price, 15, and the server charges the
     * same, reading the table when the draw is answered. The god's visit starts again at a
     * re-login the same day and at a reload in place, also one forced by a draw's own reply: both
     * sides count its draws from none, so the next draw is priced 15 again on both.
     */
    @Test
    public void aDrawIsPricedByTheSeedTableSet() throws Exception {
        play = new Play();
        JSONArray prices = new JSONArray();
        for (int price : new int[] { 15, 25, 35, 45 }) {
            prices.put(new JSONObject().put("FBPrice", price));
        }
        play.server.putSeed("CaiShen", new JSONObject().put("num", 4).put("time", 3600).put("FBPrice", prices));
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        MainScene god = open();
        assertEquals(15, play.game().caiShenData.costs.get(0));
        drawAtFirstPrice(role, god, 1);

        // The re-login comes after the draw: that draw was of the visit before.
        GameStep.relogin(play);
        MainScene again = open();
        assertEquals(0, play.game().caiShenData.used);
        drawAtFirstPrice(role, again, 2);

        // A reload in place (no new login) builds a new client state, whose draws count from none:
        // the stand-in's visit starts there too, so the next draw is priced 15 on both sides.
        GameStep.restart(play);
        MainScene third = open();
        drawAtFirstPrice(role, third, 3);

        // A draw whose own reply is stamped far off the game's clock makes the game reload in place,
        // in the draw's second as a rule: that draw was made before the new client state, so the
        // next draw is priced 15 on both sides again.
        play.closeMessage();
        app.GameState drawing = play.game();
        play.server.setClockOffset(1200);
        play.tap(third.stage, 2);
        play.until("the reload", 30, () -> role.tables.optJSONArray("myCaiShen").length() == 4 && play.game() != drawing
                && play.current() instanceof app.city.LevelScene && ((app.city.LevelScene) play.current()).interactive
                && play.idle());
        MainScene fourth = open();
        assertEquals(15, play.game().caiShenData.costs.get(0));
        drawAtFirstPrice(role, fourth, 5);
    }

    /**
     * Taps the god's draw (node 2) and waits for the role's kept-th draw and its reward message:
     * the draw was charged the first price, 15, and the diamonds agree on both sides.
     */
    private void drawAtFirstPrice(GameServer.Role role, MainScene god, int kept) throws Exception {
        int before = role.values[GameServer.DIAMONDS];
        play.tap(god.stage, 2);
        play.until("draw " + kept + "'s reward", 30, () -> role.tables.optJSONArray("myCaiShen").length() == kept
                && play.idle() && play.messageText() != null && play.messageText().startsWith("恭喜您迎财神获得"));
        JSONObject draw = role.table("myCaiShen").getJSONObject(kept - 1);
        assertEquals(15, draw.getInt("FBExpend"));
        assertEquals("恭喜您迎财神获得" + draw.getInt("FBReward") + "钻石。", play.messageText());
        assertEquals(before - 15 + draw.getInt("FBReward"), role.values[GameServer.DIAMONDS]);
        assertEquals(before - 15 + draw.getInt("FBReward"), play.game().getDiamonds());
    }

    /**
     * Job 59: the god leaves once his time since the login has passed: back in the world later
     * (the game reloads in place, still signed in), the HUD no longer lists him.
     */
    @Test
    public void theGodLeavesAfterHisTime() throws Exception {
        play = new Play();
        play.server.putSeed("CaiShen", new JSONObject().put("num", 4).put("time", 300)
                .put("FBPrice", new JSONArray().put(new JSONObject().put("FBPrice", 10))));
        play.start();
        play.toWorld();
        play.until("the god in the HUD", 10, () -> GameStep.find(play, MapScreen.class, m -> m.target != null && m.target.value == 21) != null);

        GameStep.restart(play);

        // The panel's entries are laid out together: the geo map's (6) with the god's, if listed.
        play.until("the HUD's entries", 10, () -> GameStep.find(play, MapScreen.class, m -> m.target != null && m.target.value == 6) != null);
        assertNull(GameStep.find(play, MapScreen.class, m -> m.target != null && m.target.value == 21));
    }
}
