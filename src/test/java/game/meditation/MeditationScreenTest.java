package game.meditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class MeditationScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Taps the HUD's meditation entry (14), which it offers once meditation is unlocked (feature
     * 28, as its mission's reward does), and waits until the screen has fetched its state.
     */
    private MeditationScreen open() throws Exception {
        Hud.unlock(28);
        Hud.open(play, 14);
        play.until("the meditation screen", 10, () -> GameStep.find(play, MeditationScreen.class) != null
                && GameStep.find(play, MeditationScreen.class).userData == 1 && GameStep.find(play, MeditationScreen.class).interactive);
        return GameStep.find(play, MeditationScreen.class);
    }

    /**
     * Job 60: meditation (HUD entry 14 opens game.meditation.MeditationScreen): meditating rolls the
     * six slots (villagecp/meditation/meditation keeps them), and collecting pays their reward on
     * the client and on the server alike (finishMeditation), which counts the day's meditation.
     * With one meditation a day (seed Times 1), the next day (the clock past the device's midnight,
     * the day's refresh) allows one again on both sides.
     */
    @Test
    public void meditationRewardIsPaidOnBothSides() throws Exception {
        play = new Play();
        play.server.seed().getJSONObject("Meditation").put("Times", 1);
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int[] kinds = { 3, 6, 7, 8 };
        int[] before = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            before[i] = role.values[kinds[i]];
        }
        MeditationScreen screen = open();
        assertEquals("剩余冥想1次，免费转念2次", screen.subtitleLabel.text.value);

        play.tap(screen.scene, 2);
        play.until("the slots", 30, () -> screen.userData == 5);
        JSONObject mine = role.tables.getJSONObject("myMeditation");
        assertEquals(play.game().meditation.toSaveString().toString(), mine.getString("file"));
        play.tap(screen.scene, 7);
        play.until("the reward", 10, () -> mine.optString("file").startsWith("-1"));
        play.until("the reply", 10, play::idle);

        int gained = 0;
        for (int i = 0; i < kinds.length; i++) {
            assertEquals("value " + kinds[i], play.game().player.resources.getValue(kinds[i]), role.values[kinds[i]]);
            gained += role.values[kinds[i]] - before[i];
        }
        assertTrue(gained > 0);
        assertEquals(1, mine.getInt("meditationTimes"));
        assertEquals(1, play.game().meditation.meditationTimes);

        Hud.pastMidnight(play);
        Hud.newDay(play);
        MeditationScreen next = open();
        play.tap(next.scene, 2);
        play.until("the next day's slots", 30, () -> next.userData == 5 && play.idle());
        assertEquals(1, mine.getInt("meditationTimes"));
        assertEquals(1, play.game().meditation.meditationTimes);
        assertEquals(play.game().meditation.toSaveString().toString(), mine.getString("file"));
    }

    /**
     * Job 60: changing the slots (转念) rolls again only the slots that are not 0, free for the
     * first changes; the server keeps the new slots and counts the change, and charges nothing.
     */
    @Test
    public void freeChangeKeepsTheEmptySlots() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        MeditationScreen screen = open();
        play.tap(screen.scene, 2);
        play.until("the slots", 30, () -> screen.userData == 5);
        String before = play.game().meditation.toSaveString().toString();

        play.tap(screen.scene, 8);
        JSONObject mine = role.tables.getJSONObject("myMeditation");
        play.until("the change", 10, () -> mine.optInt("changeTimes") == 1);
        play.until("the new slots", 30, () -> screen.userData == 5);

        String after = play.game().meditation.toSaveString().toString();
        assertEquals(after, mine.getString("file"));
        String[] old = before.split("\\|");
        String[] now = after.split("\\|");
        for (int i = 0; i < 6; i++) {
            if (old[i].equals("0")) {
                assertEquals("slot " + i, "0", now[i]);
            }
        }
        assertEquals(1, play.game().meditation.changeTimes);
        assertEquals(diamonds, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds, play.game().player.resources.getValue(0));
    }
}
