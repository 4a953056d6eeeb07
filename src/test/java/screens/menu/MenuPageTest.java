package screens.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.battle.anim.FadeOutAction;
import app.quest.Mission;
import game.flow.ObjectTaskRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    private MenuPage shown(MenuPage not) throws Exception {
        play.until("the menu page", 10, () -> {
            MenuPage page = GameStep.find(play, MenuPage.class);
            return page != null && page != not && page.interactive;
        });
        return GameStep.find(play, MenuPage.class);
    }

    /**
     * Job 16: a mission's menu-page steps (reward action 60127) run in turn, as the mission's
     * reward runner (game.flow.ObjectTaskRunner) starts them: the first page's first choice (12)
     * is recorded as UI action 1 and, once the page has slid out, the next step opens the page
     * again, whose second choice (11) records action 2.
     */
    @Test
    public void eachChoiceIsRecordedAndTheNextStepFollows() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        Mission mission = new Mission();
        FadeOutAction first = new FadeOutAction();
        FadeOutAction second = new FadeOutAction();
        mission.rewards.add(first);
        mission.rewards.add(second);
        // No tap reaches it: no mission of the program carries a menu-page step (nothing calls
        // game.scene.ActionFactory.createAction, which makes 60127 one), so the test's own mission
        // holds the two and its runner starts as QuestManager.finishTask starts a mission's.
        GameStep.run(play, () -> {
            ObjectTaskRunner runner = new ObjectTaskRunner();
            runner.scene = mission;
            runner.runNext();
        });
        MenuPage page = shown(null);
        assertTrue(first.done);
        play.tap(page.gameState, 12);
        assertEquals(1, play.game().stateMachine.action.flag);

        MenuPage next = shown(page);
        assertTrue(second.done);
        play.tap(next.gameState, 11);
        play.until("the page to close", 10, () -> GameStep.find(play, MenuPage.class) == null);
        assertEquals(2, play.game().stateMachine.action.flag);
    }
}
