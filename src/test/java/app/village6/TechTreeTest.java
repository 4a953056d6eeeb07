package app.village6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.action.Hud;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class TechTreeTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Opens the tech tree by a tap on the HUD menu's entry 18, which the menu offers once the tech
     * tree is unlocked (feature 15, as its mission's reward does), and waits until it takes taps.
     */
    private VillageScreen open() throws Exception {
        Hud.unlock(15);
        Hud.menu(play, 18);
        play.until("the tech screen", 10, () -> GameStep.find(play, VillageScreen.class) != null
                && GameStep.find(play, VillageScreen.class).interactive);
        return GameStep.find(play, VillageScreen.class);
    }

    /**
     * Job 61: a tech can't be raised above the player's level: the first upgrade of a level 1
     * player reaches it, and the next is refused; nothing more is spent.
     */
    @Test
    public void upgradeAboveThePlayersLevelIsRefused() throws Exception {
        play = new Play();
        play.server.setStartValue(7, 120);
        play.start();
        play.toWorld();
        VillageScreen screen = open();

        play.tap(screen.canvas, 2);
        play.until("the first upgrade", 5, () -> screen.upgrades == 1);
        play.tap(screen.canvas, 2);
        play.until("the refusal", 5, () -> play.messageText() != null);

        assertEquals("不能超过主角等级", play.messageText());
        assertEquals(1, screen.upgrades);
        assertEquals(70, play.game().player.resources.getValue(7));
    }

    /**
     * Job 61: an upgrade the player lacks the crystal for is refused, spends nothing and reports
     * nothing to the server when the screen closes.
     */
    @Test
    public void upgradeWithoutTheCrystalIsRefused() throws Exception {
        play = new Play();
        play.server.setStartValue(7, 40);
        play.start();
        play.toWorld();
        VillageScreen screen = open();

        play.tap(screen.canvas, 2);
        play.until("the refusal", 5, () -> play.messageText() != null);
        assertEquals("魔晶不足", play.messageText());
        play.until("the message to close", 20, () -> play.messageText() == null);
        play.tap(screen.canvas, 1);
        play.until("the screen to close", 10, () -> screen.parent == null);
        play.until("the requests", 10, play::idle);

        assertEquals(0, screen.upgrades);
        assertEquals(40, play.game().player.resources.getValue(7));
        GameServer.Role role = play.server.role(play.game().player.uid);
        assertFalse(role.tables.has("myTech"));
        assertEquals(40, role.values[7]);
    }

    /**
     * Job 61: the tech tree (HUD menu entry 18 opens app.village6.VillageScreen): upgrading the
     * first tech charges its price in crystal, and closing the screen reports the level reached
     * (villagecp/tech/uptech), which the server keeps and charges too.
     */
    @Test
    public void upgradeIsChargedAndKept() throws Exception {
        play = new Play();
        play.server.setStartValue(7, 500);
        play.start();
        play.toWorld();
        VillageScreen screen = open();
        assertEquals(0, screen.upgradeList.selectedIndex);

        play.tap(screen.canvas, 2);
        play.until("the upgrade", 5, () -> screen.upgrades == 1);
        assertEquals(450, play.game().player.resources.getValue(7));
        play.tap(screen.canvas, 1);
        play.until("the report", 10, () -> play.server.role(play.game().player.uid).tables.has("myTech"));
        play.until("the reply", 10, play::idle);

        GameServer.Role role = play.server.role(play.game().player.uid);
        JSONArray mine = role.tables.getJSONArray("myTech");
        assertEquals(1, mine.length());
        assertEquals("9801", mine.getJSONObject(0).getString("techId"));
        assertEquals(1, mine.getJSONObject(0).getInt("techLevel"));
        assertEquals(450, role.values[7]);
        assertEquals(450, play.game().player.resources.getValue(7));
        assertNotNull(play.game().techData.levelList.getByKey(new app.platform.Text("9801")));
    }
}
