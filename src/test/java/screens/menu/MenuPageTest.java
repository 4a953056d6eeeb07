package screens.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.scene.ActionFactory;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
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

    /**
     * Job 16: a guide mission of the seed (60127, no prerequisites or goals) is met as the world
     * comes up, and the world runs its reward, the action of its id (the menu page); the page's
     * first choice (12) is recorded as UI action 1 and, once the page has slid out, the guide is
     * reported (finishMission 5002): the server keeps it finished, the client among its guides.
     */
    @Test
    public void theGuidesMenuPageRecordsTheChoiceAndTheGuideIsReported() throws Exception {
        play = new Play();
        // the guides `bash .ci/start tools/data/guide.json` gives, without the demo fight after 60127 (job 38)
        play.server.loadSeed(new File("tools/data/guide.json"));
        play.server.seed().getJSONArray("Mission").remove(1);
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        play.until("the menu page", 20, () -> {
            MenuPage page = GameStep.find(play, MenuPage.class);
            return page != null && page.interactive;
        });
        app.GameState game = play.game();
        play.tap(GameStep.find(play, MenuPage.class).view, 12);
        play.until("the page to close and the guide to be reported", 20, () -> GameStep.find(play, MenuPage.class) == null
                && role.finishedMissions.contains(60127) && play.idle());
        // in the session the guide began in: its report did not end it in a new login
        assertSame(game, play.game());
        assertEquals(1, game.stateMachine.action.flag);
        assertTrue(game.missionData.enabled);
        assertEquals(1, game.missionData.guideTasks.size());
        assertEquals(60127, ((ActionFactory) game.missionData.guideTasks.get(0)).sceneType);
        assertEquals(0, game.missionData.viewList.size());
    }
}
