package app.battle.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.battle2.TopPopup;
import app.battle4.BeastInfoPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
     * Job 38: the tutorial's fight step (IdleAction, a guide action of game.scene.ActionFactory)
     * plays the demo fight of data/fightanimate.pak (kind 9, the record's two sides and six
     * rounds) to its end, where the second side has fallen, and the world comes back.
     */
    @Test
    public void demoFightPlaysOutAndReturnsToTheWorld() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        // the fade into the world has ended (one scene left)
        play.until("the world's fade", 10, () -> play.scenes().sprites.size() == 1);
        // The tutorial's guide grants the step (ActionFactory action 60134) as the quest manager
        // runs it, not on a tap of its own, and the stand-in's missions hold no guide that reaches
        // it: the step is granted here.
        GameStep.run(play, () -> new IdleAction().grant(null));
        play.untilKind(9, 20);
        TopPopup fight = (TopPopup) play.current();
        assertTrue(fight.config instanceof BeastInfoPage);
        play.until("the demo's units", 20, () -> fight.battle != null && fight.battle.heroes != null);
        assertEquals(9, fight.battle.enemies.size());
        assertEquals(6, fight.battle.waves.size());
        assertTrue(fight.config.battleState.reachable);
        play.untilKind(4, 60);
        // every unit of the second side fell as the record says
        for (int i = 0; i < 9; i++) {
            app.battle5.BattleActor unit = (app.battle5.BattleActor) fight.battle.heroes.get(i);
            assertTrue(unit == null || unit.travelled == 0);
        }
    }
}
