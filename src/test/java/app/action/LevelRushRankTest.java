package app.action;

import static org.junit.Assert.assertEquals;

import app.pet.PetPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import screens.skill.SkillPage;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class LevelRushRankTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 82: the HUD's level rush entry (27) opens the rules page, asks the server for the
     * player's rank (activities/getMyLevelRushRank 8500) and shows the rank the server computed.
     */
    @Test
    public void pageShowsTheRankTheServerGives() throws Exception {
        play = new Play();
        play.start();
        // The HUD offers the level rush (entry 27) while its window is open.
        PetPlay.toWorldWith(play, r -> Hud.window(r, "build", play.server.now()));
        Hud.open(play, 27);
        SkillPage page = Hud.find(play, SkillPage.class);
        play.until("the rank on the page", 20, () -> play.game().gemMachineData.myRanking == 1);
        play.frames(2);
        assertEquals(1, play.game().gemMachineData.myRanking);
        assertEquals("我的排名：1", page.label.text.value);
    }
}
