package app.battle.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.battle2.TopPopup;
import app.battle4.BeastInfoPage;
import screens.menu.MenuPage;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class LoadFightAnimationTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 38: the tutorial's demo fight is the reward of the guide mission 60134 (the action of its
     * id: IdleAction), which waits for the guide 60127 (TaskCompletedGoal over the guides): once the
     * first guide's menu page is answered (choice 11, UI action 2) and reported, the second guide
     * runs and plays the demo fight of data/fightanimate.pak (kind 9, the record's two sides and six
     * rounds) to its end, where the second side has fallen; the world comes back and the guide is
     * reported too.
     */
    @Test
    public void demoFightPlaysOutAndReturnsToTheWorld() throws Exception {
        play = new Play();
        // the guides `bash .ci/start tools/data/guide.json` gives
        play.server.loadSeed(new File("tools/data/guide.json"));
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        play.until("the first guide's menu page", 20, () -> {
            MenuPage page = GameStep.find(play, MenuPage.class);
            return page != null && page.interactive;
        });
        // the demo waits for the first guide
        assertEquals(4, play.scenes().currentKind);
        play.tap(GameStep.find(play, MenuPage.class).view, 11);
        play.untilKind(9, 20);
        // recorded in the session the guide began in (the report did not end it in a new login)
        assertEquals(2, play.game().stateMachine.action.flag);
        assertTrue(role.finishedMissions.contains(60127));
        TopPopup fight = (TopPopup) play.current();
        assertTrue(fight.config instanceof BeastInfoPage);
        play.until("the demo's units", 20, () -> fight.battle != null && fight.battle.heroes != null);
        assertEquals(9, fight.battle.enemies.size());
        assertEquals(6, fight.battle.waves.size());
        assertTrue(fight.config.battleState.reachable);
        play.untilKind(4, 60);
        play.until("the demo's guide to be reported", 20, () -> role.finishedMissions.contains(60134));
        // every unit of the second side fell as the record says
        for (int i = 0; i < 9; i++) {
            app.battle5.BattleActor unit = (app.battle5.BattleActor) fight.battle.heroes.get(i);
            assertTrue(unit == null || unit.travelled == 0);
        }
    }
}
