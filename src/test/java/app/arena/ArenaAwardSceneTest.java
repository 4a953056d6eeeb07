package app.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.action.Hud;
import app.fight.ArenaScreen;
import app.fight.ArenaScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BattleCalls;
import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ArenaAwardSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 29: a day after the player joined the ladder (the client loads its data again on the
     * new day), the arena shows the rank award of the day before (awardRanking); the HUD's award
     * entry opens the award popup and taking it
     * (awardarena 2009) pays the rank's gold and reputation on the server, once.
     */
    @Test
    public void yesterdaysRankAwardIsTaken() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = ArenaScreenTest.toWorld(play);
        ArenaScreen first = ArenaScreenTest.openArena(play);
        assertEquals(BattleCalls.GUARDS + 1, first.arenaData.rank);
        assertEquals(0, first.arenaData.awardRank);
        play.frames(8);
        play.tap(first.layout, 1);
        play.until("the arena closed", 10, () -> GameStep.find(play, ArenaScreen.class) == null);

        // A day later: the next reply's server time tells the client a new day has begun, and it
        // loads the manor again (kind 3) before the world comes back.
        sprite.Scene world = play.current();
        play.server.setClockOffset(86400);
        ArenaScreenTest.tapArena(play);
        play.until("the world loaded again", 60, () -> play.scenes().currentKind == 4 && play.current() != world
                && play.idle() && play.scenes().sprites.size() == 1);
        play.frames(5);
        ArenaScreen next = ArenaScreenTest.openArena(play);
        assertEquals(BattleCalls.GUARDS + 1, next.arenaData.awardRank);
        play.until("the arena to take taps", 10, () -> next.interactive);
        play.tap(next.layout, 1);
        play.until("the arena closed", 10, () -> GameStep.find(play, ArenaScreen.class) == null);
        int gold = role.values[GameServer.GOLD];
        int reputation = role.values[6];

        // The HUD offers the award (entry 1) once the arena is unlocked (feature 8, as its
        // mission's reward does) and an award rank waits.
        Hud.unlock(8);
        Hud.open(play, 1);
        play.until("the award popup", 10, () -> GameStep.find(play, ArenaAwardScene.class) != null);
        ArenaAwardScene award = GameStep.find(play, ArenaAwardScene.class);
        play.frames(8);
        play.tap(award.view, 3);
        play.until("the award paid", 20, () -> role.values[GameServer.GOLD] == gold + 500);
        assertEquals(reputation + 10, role.values[6]);
        assertEquals(0, play.game().residenceData.arenaData.awardRank);
    }
}
