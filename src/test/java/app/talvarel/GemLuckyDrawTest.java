package app.talvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ActivityData;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.pet.PetPlay;
import app.platform.ObjectList;
import game.role.Hero;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.action.Hud;
import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class GemLuckyDrawTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Plays to the world with the gem machine open to the player: a finished mission's reward
     * ("enable:gemmachine") unlocks it at the login.
     */
    private GameServer.Role toWorld() throws Exception {
        play.start();
        synchronized (play.server) {
            play.server.seed().getJSONArray("Mission").put(new JSONObject().put("Id", 2064).put("Name", "宝石")
                    .put("NPC", 501).put("Title", "").put("Summary", "").put("Pre", "").put("Cond", "")
                    .put("Reward", "enable:gemmachine"));
        }
        return PetPlay.toWorldWith(play, r -> r.finishedMissions.add(2064));
    }

    /** Opens the gem wheel by a tap on the world HUD's city panel entry 28; waits until it turns. */
    private VillageEvent open() throws Exception {
        Hud.open(play, 28);
        play.until("the gem wheel", 10, () -> GameStep.find(play.game().mapState, VillageEvent.class) != null);
        VillageEvent event = GameStep.find(play.game().mapState, VillageEvent.class);
        play.until("the wheel", 20, () -> event.userData == 1 && event.interactive);
        return event;
    }

    /**
     * Job 64: a draw the player hasn't the diamonds for is refused by the client (the price is
     * checked against the diamonds, not the player's level): nothing is spent or sent.
     */
    @Test
    public void drawWithoutTheDiamondsIsRefused() throws Exception {
        play = new Play();
        play.server.setStartValue(GameServer.DIAMONDS, 5);
        GameServer.Role role = toWorld();
        VillageEvent event = open();

        play.tap(event.root, 2);
        play.until("the refusal", 10, () -> play.messageText() != null);
        play.until("the requests", 10, play::idle);

        assertEquals("钻石不足。", play.messageText());
        assertEquals(0, event.activity.drawTimes);
        assertEquals(5, role.values[GameServer.DIAMONDS]);
        assertEquals(5, play.game().player.resources.getValue(0));
        assertTrue(!role.tables.has("myGemMachine"));
    }

    /**
     * Job 64: the gem lucky draw (the world HUD's city panel entry 28 opens app.talvarel.VillageEvent): a draw
     * costs the machine's price in diamonds (villagecp/gem/luckyDraw), the wheel stops on the gem
     * the server drew, and that gem joins the player's gem bag. The draws are the day's: with two
     * a day, both used, a third is refused, and the next day's refresh starts them again on both
     * sides.
     */
    @Test
    public void drawChargesDiamondsAndGivesTheDrawnGem() throws Exception {
        play = new Play();
        synchronized (play.server) {
            play.server.seed().getJSONObject("GemMachineSeed").put("Times", 2);
        }
        GameServer.Role role = toWorld();
        int diamonds = role.values[GameServer.DIAMONDS];
        VillageEvent event = open();

        play.tap(event.root, 2);
        play.until("the draw", 10, () -> role.tables.has("myGemMachine"));
        play.until("the wheel to stop", 30, () -> event.userData == 1
                && play.messageText() != null && play.messageText().startsWith("恭喜您获得了"));

        JSONObject mine = role.tables.getJSONObject("myGemMachine");
        int gemId = mine.getJSONArray("drawn").getInt(0);
        assertEquals(1, mine.getInt("drawTimes"));
        assertEquals(diamonds - 10, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 10, play.game().player.resources.getValue(0));
        assertEquals(gemId, event.currentSpot.sprite.resId);
        assertEquals(1, event.activity.drawTimes);
        boolean kept = false;
        ObjectList bag = play.game().mingGeData.collection.secondaryGrid;
        for (int i = 0; i < bag.size(); i++) {
            kept = kept || (bag.get(i) != null && ((Hero) bag.get(i)).resId == gemId);
        }
        assertTrue("the gem is in the bag", kept);

        play.closeMessage();
        play.tap(event.root, 2);
        play.until("the second draw", 30, () -> event.userData == 1
                && play.messageText() != null && play.messageText().startsWith("恭喜您获得了"));
        play.closeMessage();
        play.tap(event.root, 2);
        play.until("the refusal", 10, () -> play.messageText() != null);
        assertEquals("今日次数已用完。", play.messageText());
        assertEquals(2, mine.getInt("drawTimes"));
        play.closeMessage();
        play.tap(event.root, 1);
        play.until("the wheel closed", 10, () -> GameStep.find(play.game().mapState, VillageEvent.class) == null);

        Hud.pastMidnight(play);
        Hud.newDay(play);
        VillageEvent next = open();
        assertEquals(0, next.activity.drawTimes);
        play.tap(next.root, 2);
        play.until("the next day's draw", 30, () -> next.userData == 1 && play.messageText() != null && play.idle());
        assertTrue(play.messageText(), play.messageText().startsWith("恭喜您获得了"));
        assertEquals(1, role.tables.getJSONObject("myGemMachine").getInt("drawTimes"));
        assertEquals(1, next.activity.drawTimes);
    }

    /**
     * Job 64: the draw window is the server's (manor/index "myGemMachine": the first draw's date,
     * the draws made): after a draw, the next session's wheel counts the draw made and the days
     * from the first draw, not a window started again.
     */
    @Test
    public void theNextSessionKeepsTheDrawsMade() throws Exception {
        play = new Play();
        GameServer.Role role = toWorld();
        VillageEvent event = open();
        play.tap(event.root, 2);
        play.until("the wheel to stop", 30, () -> event.userData == 1
                && play.messageText() != null && play.messageText().startsWith("恭喜您获得了"));
        play.tap(event.root, 1);
        play.until("the wheel closed", 10, () -> GameStep.find(play.game().mapState, VillageEvent.class) == null);

        GameStep.restart(play);
        VillageEvent again = open();

        int first = role.tables.getJSONObject("myGemMachine").getInt("createDateline");
        // Three days from the first draw's day: one less when the day turned since, and the draw
        // made is the day's.
        int left = 3 - (ActivityData.dayOf(play.game().pendingCount) - ActivityData.dayOf(first));
        int made = left == 3 ? 1 : 0;
        assertEquals(made, again.activity.drawTimes);
        assertEquals("剩余次数：" + (5 - made), ((ButtonView) again.root.nodeAt(8)).text.value);
        assertEquals(first, again.activity.createDateline);
        assertEquals("活动剩余" + left + "天", ((GameLayer) again.root.nodeAt(9)).text.value);
        assertFalse(again.activity.hasGems);
    }
}
