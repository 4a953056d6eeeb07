/*
 * Plays one arena fight under Robolectric. The test gives the player a pet, opens the arena, and
 * taps the first row of its list. It then follows the fight scene (kind 9) to its result page,
 * replays the fight from there, and leaves for the world (kind 4). The helper living counts a
 * side's standing units, and the assertions use it to check each side before the fight, after it
 * and once it is replayed.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.battle4.BattleEndPage;
import app.battle5.BattleActor;
import app.dialog.GridItem;
import app.dialog.ScrollableList;
import app.fight.ArenaScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class TopPopupTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Counts entries that are non-null and have travelled above 0; null entries are skipped. For
     * [travelled 5, null, travelled 0] the result is 1.
     */
    private static int living(app.platform.ObjectList units) {
        int count = 0;
        for (int i = 0; i < units.size(); i++) {
            BattleActor unit = (BattleActor) units.get(i);
            if (unit != null && unit.travelled > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Job 37: an arena fight between the player's pet and the weakest guard is computed by
     * app.battle5.BattleSimulator and played back (kind 9) round by round: the guard's units fall,
     * the result page shows the win, "fight again" (node 14) plays it once more, and "go on"
     * (node 9) leaves for the world.
     */
    @Test
    public void fightPlaysToTheResultPageAndAgain() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = ArenaScreenTest.toWorld(play);
        PetCalls.givePet(role, 2, 10, play.server.now());

        ScrollableList list = ArenaScreenTest.openArena(play).dialog;
        play.until("the list's rows", 10, () -> list.sprites.size() > 0);
        GridItem row = (GridItem) list.sprites.get(0);
        // Taps the middle of the first row: the list's global position plus the row's offset
        // inside it, plus half the row's size.
        play.tap(Sprite.getGlobalX(list) + row.posX + row.screenWidth / 2,
                Sprite.getGlobalY(list) + row.posY + row.screenHeight / 2);
        play.untilKind(9, 30);

        TopPopup fight = (TopPopup) play.current();
        // The outcome is asserted as soon as the fight scene starts, before any round has played.
        assertTrue("the player won", fight.config.battleState.reachable);
        play.until("the fight's units", 10, () -> fight.battle != null && fight.battle.heroes != null);
        assertEquals(1, living(fight.battle.enemies));
        assertTrue(living(fight.battle.heroes) > 0);
        play.until("the fight's result page", 90, () -> GameStep.find(play, BattleEndPage.class) != null);
        // The same side that had living units before the fight has none once the result page
        // appears.
        assertEquals("the guard's side fell", 0, living(fight.battle.heroes));
        BattleEndPage end = GameStep.find(play, BattleEndPage.class);
        assertEquals("the won page", 0, end.view.frameIndex);

        play.frames(8);
        play.tap(end.view, 14);
        // The replay reuses the same fight.battle, so the wait ends once that side has living
        // units again.
        play.until("the fight again", 20, () -> living(fight.battle.heroes) > 0);
        // The new page must be a different instance from end; otherwise the old page would satisfy
        // the wait at once.
        play.until("the result page again", 90, () -> {
            BattleEndPage again = GameStep.find(play, BattleEndPage.class);
            return again != null && again != end;
        });
        BattleEndPage again = GameStep.find(play, BattleEndPage.class);
        assertNotNull(again);
        play.frames(8);
        play.tap(again.view, 9);
        play.untilKind(4, 20);
    }
}
