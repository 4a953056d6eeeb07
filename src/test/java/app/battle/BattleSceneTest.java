/*
 * Robolectric tests of the challenge hall's list. Each test seeds a world with a challenge hall at
 * 8,9 and opens the list from that building's ring menu entry 34. One test taps a friend's row and
 * follows the fight; the other switches tabs. tapTab taps a tab in the list's battleView, and
 * count checks how often a given child sits among the list's top-level sprites.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.pet.PetPlay;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class BattleSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 26: the challenge list (the challenge hall's ring menu entry 34) lists the player's friends; the
     * row's challenge button fetches the friend's fight data (getuserfight 2014), the list
     * closes and the simulated fight against that friend is played (kind 9).
     */
    @Test
    public void challengingAFriendPlaysTheFight() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, BuildingCalls.CHALLENGE_HALL, 8, 9, 1));
        // The ring menu is used only after the scenes' sprite list has shrunk to a single entry.
        play.until("the world's fade", 10, () -> play.scenes().sprites.size() == 1);
        // The friend is created and befriended before the list opens, so the list's rows are built
        // with that friend already included.
        GameServer.Role friend = SocialPlay.addRole(play.server, "对手");
        SocialPlay.befriend(play, friend);

        PetPlay.ring(play, 8, 9, 34);
        play.until("the challenge list", 10, () -> GameStep.find(play, FightUnitView.class) != null
                && GameStep.find(play, BattleScene.class).interactive);
        BattleScene list = GameStep.find(play, BattleScene.class);
        FightUnitView row = GameStep.find(play, FightUnitView.class);
        // The only row must belong to the friend added above.
        assertEquals(friend.uid, row.data.uid);
        play.frames(3);

        play.tap(row.sprite, 3);
        play.untilKind(9, 30);
        // The friend's fight data was requested exactly once, and list.battleData below holds that
        // friend's uid.
        assertEquals("the friend's team was fetched", 1, play.server.callCount("villagecp/arena/getuserfight"));
        assertNotNull(list.battleData);
        assertEquals(friend.uid, list.battleData.uid);
        play.until("the list closed", 10, () -> GameStep.find(play, BattleScene.class) == null);
    }

    /**
     * Job 26: the challenge list's second tab ("战报") shows the defender list once, and the first
     * tab takes it away again.
     */
    @Test
    public void theSecondTabShowsItsListOnce() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, BuildingCalls.CHALLENGE_HALL, 8, 9, 1));
        play.until("the world's fade", 10, () -> play.scenes().sprites.size() == 1);
        PetPlay.ring(play, 8, 9, 34);
        play.until("the challenge list", 10, () -> GameStep.find(play, BattleScene.class) != null
                && GameStep.find(play, BattleScene.class).interactive);
        BattleScene list = GameStep.find(play, BattleScene.class);
        play.frames(3);
        tapTab(list, 1);
        play.until("the defender list", 10, () -> list.activeUnit != null && list.activeUnit == list.defenderUnit);
        play.frames(3);
        // A count of exactly 1 shows the defender list was added once and not stacked on repeated
        // frames; after the first tab, 0 shows it was removed.
        assertEquals(1, count(list, list.defenderUnit));
        tapTab(list, 0);
        play.until("the attacker list", 10, () -> list.activeUnit == list.attackerUnit);
        play.frames(3);
        assertEquals(0, count(list, list.defenderUnit));
        assertEquals(1, count(list, list.attackerUnit));
    }

    /**
     * Taps the middle of the tab at that index in battleView, in screen coordinates: for a tab at
     * global x 100 with width 80, the tap lands at x 140.
     */
    private void tapTab(BattleScene list, int index) throws Exception {
        sprite.Sprite tab = (sprite.Sprite) list.battleView.sprites.get(index);
        play.tap(sprite.Sprite.getGlobalX(tab) + tab.screenWidth / 2, sprite.Sprite.getGlobalY(tab) + tab.screenHeight / 2);
    }

    /**
     * Compares by reference, so only the given child object is counted; equal but distinct sprites
     * are not.
     */
    private static int count(BattleScene list, Object child) {
        int n = 0;
        for (int i = 0; i < list.sprites.size(); i++) {
            if (list.sprites.get(i) == child) {
                n++;
            }
        }
        return n;
    }
}
