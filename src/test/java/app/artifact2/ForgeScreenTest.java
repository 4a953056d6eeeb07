package app.artifact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ForgeScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 62, upLevel (7303) refined automatically (VIP quick forge): with the auto check on and
     * the target level 3, one tap refines again after each reply until the artifact is level 3
     * (a failure at level 2 drops it to 1 and refining goes on); the server's level, coins,
     * crystals and stones then match the client's.
     */
    @Test
    public void autoRefiningStopsAtTheTargetLevel() throws Exception {
        play = new Play();
        play.server.setStartValue(12, 1);
        play.server.setStartValue(7, 2000);
        play.server.setStartValue(GameServer.GOLD, 50000);
        play.start();
        GameServer.Role role = ArtifactPlay.toPage(play, 40, false);
        ForgeScreen screen = ArtifactPlay.openArtifact(play);
        assertEquals(2, screen.level);

        play.tap(screen.root, 21);
        play.tap(screen.root, 11);
        assertEquals(true, screen.autoRefine);
        assertEquals(3, screen.level);
        play.tap(screen.root, 3);
        play.until("the target level", 30, () -> play.idle() && !screen.autoRefine);

        JSONObject served = role.tables.getJSONArray("myArtifacts").getJSONObject(0);
        int tries = play.server.callCount("villagecp/artifacts/upLevel");
        assertEquals(3, screen.artifact.getGrade());
        assertEquals(3, served.getInt("artifactsLevel"));
        assertEquals(role.values[GameServer.GOLD], play.game().player.resources.getValue(3));
        assertEquals(role.values[7], play.game().player.resources.getValue(7));
        assertEquals(role.tables.getJSONObject("myStuff").getInt("900"), play.game().vipGiftData.getCount(900));
        // Each try from level 1 costs 1 stone, 500 coins, 20 crystals; from level 2: 2, 1000, 40.
        int fromTwo = (40 - role.tables.getJSONObject("myStuff").getInt("900") - tries);
        assertEquals(50000 - 500 * tries - 500 * fromTwo, role.values[GameServer.GOLD]);
    }

    /**
     * Job 62: refining without the level's crystals is refused on the client: nothing is sent,
     * paid or rolled.
     */
    @Test
    public void refiningWithoutCrystalsIsRefused() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = ArtifactPlay.toPage(play);
        ForgeScreen screen = ArtifactPlay.openArtifact(play);
        int gold = role.values[GameServer.GOLD];

        play.tap(screen.root, 3);
        play.until("the refusal", 10, () -> play.messageText() != null);
        assertEquals("魔晶不足", play.messageText());
        assertEquals(0, play.server.callCount("villagecp/artifacts/upLevel"));
        assertEquals(1, screen.artifact.getGrade());
        assertEquals(gold, play.game().player.resources.getValue(3));
        assertEquals(5, play.game().vipGiftData.getCount(900));
    }

    /**
     * Job 62, unlock (7302) a second time: after the second attribute the third opens (rolled from
     * the recipe's hole3 codes, BJ 50058 or MZ 50059), the second stays; 10 diamonds each, the
     * same on the client and on the server.
     */
    @Test
    public void aSecondUnlockOpensTheThirdAttribute() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = ArtifactPlay.toPage(play);
        ForgeScreen screen = ArtifactPlay.openArtifact(play);
        int diamonds = role.values[GameServer.DIAMONDS];
        play.tap(screen.root, 35);
        play.tapDialog(4);
        play.until("the first unlock", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/unlock") == 1);
        int b = screen.artifact.slotB;

        play.until("the question to go", 10, () -> play.dialogBox() == null);
        play.tap(screen.root, 34);
        play.tapDialog(4);
        play.until("the second unlock", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/unlock") == 2);
        JSONObject served = role.tables.getJSONArray("myArtifacts").getJSONObject(0);
        int c = screen.artifact.slotC;
        assertTrue(String.valueOf(c), c == 50058 || c == 50059);
        assertEquals(b, screen.artifact.slotB);
        assertEquals(b, served.getInt("BId"));
        assertEquals(c, served.getInt("CId"));
        assertEquals(diamonds - 20, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 20, play.game().getDiamonds());
    }

    /**
     * Job 62: unlocking with fewer diamonds than unlockFBPrice is refused once confirmed: nothing
     * is rolled, sent or paid.
     */
    @Test
    public void unlockingWithoutTheDiamondsIsRefused() throws Exception {
        play = new Play();
        play.server.setStartValue(GameServer.DIAMONDS, 9);
        play.start();
        ArtifactPlay.toPage(play);
        ForgeScreen screen = ArtifactPlay.openArtifact(play);

        play.tap(screen.root, 35);
        play.tapDialog(4);
        play.until("the refusal", 10, () -> play.messageText() != null);
        assertEquals("钻石不足", play.messageText());
        assertEquals(0, play.server.callCount("villagecp/artifacts/unlock"));
        assertEquals(0, screen.artifact.slotB);
        assertEquals(9, play.game().getDiamonds());
    }
}
