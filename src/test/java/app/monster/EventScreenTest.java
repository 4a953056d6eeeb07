package app.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.dialog.MenuPanel;
import app.layout.GameLayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BattleCalls;
import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class EventScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 39: the HUD offers the monster event (entry 11) while the event runs; its screen lists
     * the gift (template 5027 of the building seed). Left open past the event's end (2013-02-18),
     * the screen refuses the claim with the event's end message and nothing is paid or given.
     */
    @Test
    public void claimAfterTheEventsEndIsRefused() throws Exception {
        play = new Play();
        // The world comes a little over a minute before the event's end.
        play.server.setClockOffset(1361116800 - 75 - System.currentTimeMillis() / 1000);
        play.start();
        play.toWorld();
        play.until("the world's fade", 10, () -> play.scenes().sprites.size() == 1);
        GameServer.Role role = play.server.role(play.game().player.uid);
        int[] before = role.values.clone();
        int buildings = role.buildings.size();

        Hud.open(play, 11);
        play.until("the event screen", 10, () -> GameStep.find(play, EventScreen.class) != null);
        EventScreen event = GameStep.find(play, EventScreen.class);
        assertNotNull("the gift is listed", event.rewardTarget);
        assertEquals(BattleCalls.EVENT_GIFT, event.rewardTarget.location.index);
        play.until("the screen faded in and the event's end", 40, () -> event.interactive && event.remainingTime == 0);

        play.tap(event.sceneNode, 4);
        play.until("the refusal", 10, () -> GameStep.find(play, MenuPanel.class) != null);
        MenuPanel panel = GameStep.find(play, MenuPanel.class);
        assertEquals("活动时间结束。", ((GameLayer) panel.cursor.nodeAt(1)).text.value);
        play.frames(5);
        assertTrue("the gift is still unclaimed", event.rewardTarget.isBattle);
        assertEquals(before[GameServer.DIAMONDS], role.values[GameServer.DIAMONDS]);
        assertEquals(before[GameServer.GOLD], role.values[GameServer.GOLD]);
        assertEquals(buildings, role.buildings.size());
    }
}
