package app.action;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import screens.skill.SkillPage;
import zenlavia.wom.cmge.GameStep;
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
     * Job 82: a new role's level rush runs for its first week, so the HUD lists its entry (27);
     * a tap on it opens the rules page with the rush's end, asks the server for the player's rank
     * (activities/getMyLevelRushRank 8500) and shows the rank the server computed.
     */
    @Test
    public void pageShowsTheRankTheServerGives() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        Hud.open(play, 27);
        play.until("the level rush page", 10, () -> GameStep.find(play, SkillPage.class) != null);
        SkillPage page = GameStep.find(play, SkillPage.class);
        play.until("the rank on the page", 20, () -> play.game().levelRushRank.myRanking == 1);
        play.frames(2);
        assertEquals(1, play.game().levelRushRank.myRanking);
        assertEquals("我的排名：1", page.label.text.value);
        int end = play.server.roles().get(0).createTime + 7 * 86400;
        assertEquals("结束时间：" + app.GameState.formatTime(end).value,
                ((app.layout.ButtonView) page.view.nodeAt(4)).text.value);
    }
}
