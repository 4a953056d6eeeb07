package app.worship;

import static org.junit.Assert.assertEquals;

import app.action.Hud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class WorshipTest {

    private static final int REPUTATION = 6;
    private static final int MAGIC_CRYSTAL = 7;

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 77: the HUD's worship entry (15) opens the statue page, which fetches the statue
     * (worship/getmyworship 1098) and lists the level's three worships; the first one
     * (worship/worship 1097) costs magic crystals, gives reputation and statue exp on both
     * sides, and uses up the day's one worship.
     */
    @Test
    public void worshippingPaysAndIsOnceADay() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        role.values[MAGIC_CRYSTAL] = 100;
        role.tables.put("myWorship", new JSONObject().put("wLevel", 1).put("wLevelExp", 0).put("wTimes", 0)
                .put("lastDateline", 0).put("dunExpTimes", 0).put("vuId", "").put("vuIdFrom", ""));
        // The statue unlocked: the day's refresh reads it (manor/index/refreshByDay 1109).
        Hud.newDay(play);
        play.until("the statue", 10, () -> play.game().worship.currentItem != null
                && play.game().getGems() == 100);
        int reputation = role.values[REPUTATION];
        // The HUD offers the worship (entry 15) once it is unlocked (feature 21, as its mission's
        // reward does) and a worship is left today.
        Hud.unlock(21);
        Hud.open(play, 15);
        play.until("the worship rows", 10,
                () -> GameStep.find(play, RewardPanel.class, r -> r.reward.kind == 0) != null);
        RewardPanel first = GameStep.find(play, RewardPanel.class, r -> r.reward.kind == 0);
        play.until("the page to settle", 10, () -> GameStep.find(play, VillageWorshipScene.class).interactive);
        play.tap(first.cursor, 3);
        JSONObject statue = role.tables.getJSONObject("myWorship");
        play.until("the server's worship", 10, () -> statue.optInt("wTimes") == 1);
        assertEquals(90, role.values[MAGIC_CRYSTAL]);
        assertEquals(reputation + 10, role.values[REPUTATION]);
        assertEquals(5, statue.getInt("wLevelExp"));
        assertEquals(90, play.game().getGems());
        assertEquals(reputation + 10, play.game().getReputation());
        assertEquals(5, play.game().worship.getExp());
        // Once a day: a second worship is refused on the client and nothing more is paid.
        play.tap(first.cursor, 3);
        play.frames(5);
        assertEquals(1, statue.getInt("wTimes"));
        assertEquals(90, role.values[MAGIC_CRYSTAL]);
    }
}
