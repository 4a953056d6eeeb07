package app.village9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.PlayerEntry;
import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class VillageScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 58: free strength (feature 16 unlocked as a mission reward does; the HUD city panel's
     * entry 3): the gift grants the seed's ExtraMana income (villagecp/user/manaReceive 6503) on
     * the server and the client and keeps the receive time; until the next gift time the receive
     * button is gone and a second tap sends nothing; after a re-login (the manor load's
     * "myExtraMana") the HUD does not offer it again.
     */
    @Test
    public void receiveOncePerGiftTime() throws Exception {
        int real = (int) (System.currentTimeMillis() / 1000L);
        // 14:00 server time, hours from either gift time (12:00, 18:00)
        VillageScreen gift = openGift(real / 86400 * 86400 + 14 * 3600 - real);
        GameServer.Role role = play.server.role(play.game().player.uid);
        int strength = role.values[PlayerEntry.STRENGTH];
        play.tap(gift.sceneNode, 3);
        play.until("the gift", 20, () -> play.server.callCount("villagecp/user/manaReceive") == 1 && play.idle());

        assertEquals(strength + 20, role.values[PlayerEntry.STRENGTH]);
        assertEquals(strength + 20, play.game().player.resources.getValue(PlayerEntry.STRENGTH));
        JSONObject kept = role.tables.getJSONObject("myExtraMana");
        assertTrue(Math.abs(kept.getInt("manaDate") - play.game().player.manaDate) <= 2);

        play.until("the button hidden", 10, () -> !gift.anchorNode.visible);
        assertEquals(real / 86400 * 86400 + 18 * 3600, play.game().bookData.current.nextGiftTime);
        play.tap(gift.sceneNode, 3);
        play.frames(10);
        assertEquals(1, play.server.callCount("villagecp/user/manaReceive"));
        assertEquals(strength + 20, play.game().player.resources.getValue(PlayerEntry.STRENGTH));
        assertFalse(gift.anchorNode.visible);

        // Logged in again the same day: the manor load brings the receive time back, so the
        // HUD's activity list offers no gift (entry 3, which opens the window) until 18:00.
        GameStep.relogin(play);
        Hud.unlock(16);
        app.action.VillageScene hud = Hud.hud(play);
        play.frames(10);
        assertNull(Hud.row(hud, 3));
        assertEquals(real / 86400 * 86400 + 18 * 3600, play.game().bookData.dailyChecker.nextRefreshTime);
        assertTrue(Math.abs(kept.getInt("manaDate") - play.game().player.manaDate) <= 2);
        assertEquals(1, play.server.callCount("villagecp/user/manaReceive"));
        assertEquals(strength + 20, role.values[PlayerEntry.STRENGTH]);
        assertEquals(strength + 20, play.game().player.resources.getValue(PlayerEntry.STRENGTH));
    }

    /**
     * Job 58: free strength's gift times (seed ExtraMana: 12:00 and 18:00 server time): received
     * shortly before 18:00, the next gift is at 18:00; once 18:00 passes the button is back and a
     * second gift is granted on both sides, after which the next one is tomorrow's 12:00.
     */
    @Test
    public void giftTimesComeRoundAgain() throws Exception {
        int real = (int) (System.currentTimeMillis() / 1000L);
        int day = real / 86400 * 86400;
        int evening = day + 18 * 3600;
        VillageScreen gift = openGift(evening - 50 - real);
        GameServer.Role role = play.server.role(play.game().player.uid);
        int strength = role.values[PlayerEntry.STRENGTH];
        play.tap(gift.sceneNode, 3);
        play.until("the first gift", 20, () -> play.server.callCount("villagecp/user/manaReceive") == 1 && play.idle());
        assertTrue(play.game().player.manaDate < evening);
        play.until("the countdown", 10, () -> !gift.anchorNode.visible);
        assertEquals(evening, play.game().bookData.current.nextGiftTime);

        play.until("18:00 passed", 90, () -> gift.anchorNode.visible);
        play.tap(gift.sceneNode, 3);
        play.until("the second gift", 20, () -> play.server.callCount("villagecp/user/manaReceive") == 2 && play.idle());
        play.until("the countdown again", 10, () -> !gift.anchorNode.visible);

        assertEquals(strength + 40, role.values[PlayerEntry.STRENGTH]);
        assertEquals(strength + 40, play.game().player.resources.getValue(PlayerEntry.STRENGTH));
        assertEquals(day + 86400 + 12 * 3600, play.game().bookData.current.nextGiftTime);
    }

    /** Reaches the world at the given server clock offset and opens the gift window with its button shown. */
    private VillageScreen openGift(int clockOffset) throws Exception {
        play = new Play();
        play.server.setClockOffset(clockOffset);
        play.start();
        play.toWorld();
        Hud.unlock(16);
        Hud.open(play, 3);
        play.until("the gift window", 20, () -> {
            VillageScreen gift = GameStep.find(play, VillageScreen.class);
            return gift != null && gift.interactive && gift.anchorNode.visible;
        });
        return GameStep.find(play, VillageScreen.class);
    }
}
