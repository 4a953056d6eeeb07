package app.talvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.ActionHandler;
import app.platform.IntHolder;
import app.platform.ObjectList;
import game.role.Hero;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Opens the gem wheel as the world HUD's city panel entry 28 does and waits until it turns. */
    private VillageEvent open() throws Exception {
        app.action.VillageScene hud = GameStep.find(play.scenes(), app.action.VillageScene.class);
        assertNotNull("the world HUD", hud);
        GameStep.run(play, () -> {
            ActionHandler menu = new ActionHandler();
            menu.setState(hud, 2);
            IntHolder entry = new IntHolder();
            entry.value = 28;
            menu.detach(entry);
        });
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
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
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
     * the server drew, and that gem joins the player's gem bag.
     */
    @Test
    public void drawChargesDiamondsAndGivesTheDrawnGem() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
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
    }
}
