package screens.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.PetPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class SkillPageTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 16: the skill page (the level rush's page, HUD entry 27) shows the rules, the end time in
     * place of its token and the rank the server gives (8500); its close button (3) slides it out
     * and the world takes taps again.
     */
    @Test
    public void thePageShowsTheRankAndCloses() throws Exception {
        play = new Play();
        play.start();
        // The HUD offers the level rush (entry 27) while its window is open.
        PetPlay.toWorldWith(play, r -> Hud.window(r, "build", play.server.now()));
        Hud.open(play, 27);
        SkillPage page = GameStep.find(play, SkillPage.class);
        play.until("the rank on the page", 20, () -> "我的排名：1".equals(page.label.text.value));
        String end = ((app.layout.ButtonView) page.view.nodeAt(4)).text.value;
        assertTrue(end, end.startsWith("结束时间：") && !end.contains("$0"));
        play.until("the page to take taps", 10, () -> page.interactive);
        play.tap(page.view, 3);
        play.until("the page to close", 10, () -> GameStep.find(play, SkillPage.class) == null);
        assertEquals(4, play.scenes().currentKind);
    }
}
