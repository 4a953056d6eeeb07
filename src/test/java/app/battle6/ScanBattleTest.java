package app.battle6;

import static org.junit.Assert.assertEquals;

import app.battle4.BattleSummaryPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ScanBattleTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 31: a stage won once (state 3, its stars kept) opens the sweep when tapped again; the
     * sweep offers as many rounds as the stamina pays for (5 here, at most 5 to start), and
     * starting it reports all rounds at once (dungeon/updatedun 2007: their stamina together and
     * their coins), which the server takes and pays; the rounds are then listed one by one.
     */
    @Test
    public void wonStageIsSweptForItsRounds() throws Exception {
        play = new Play();
        GameServer.Role role = DungeonSceneTest.toWorldOnTheMission(play);
        FightScreen stages = DungeonSceneTest.openArea(play);
        DungeonSceneTest.tapStage(play, stages, 0);
        play.untilKind(9, 30);
        play.until("the stage's result page", 90, () -> {
            BattleSummaryPage end = GameStep.find(play, BattleSummaryPage.class);
            return end != null && end.interactive;
        });
        BattleSummaryPage end = GameStep.find(play, BattleSummaryPage.class);
        play.frames(3);
        play.tap(end.view, 9);
        play.untilKind(7, 20);
        stages = DungeonSceneTest.stages(play, stages);
        int stamina = role.values[4];
        int gold = role.values[GameServer.GOLD];

        ScanTarget stage = DungeonSceneTest.tapStage(play, stages, 0);
        assertEquals("won", 3, stage.score.y);
        play.until("the sweep", 10, () -> {
            ScanBattle s = GameStep.find(play, ScanBattle.class);
            return s != null && s.interactive;
        });
        ScanBattle sweep = GameStep.find(play, ScanBattle.class);
        play.frames(3);
        assertEquals(5, sweep.count);
        play.tap(sweep.canvas, 9);
        play.until("the rounds listed", 30, () -> sweep.shownRounds == 5 && sweep.userData == 0 && play.idle());

        assertEquals(2, play.server.callCount("villagecp/dungeon/updatedun"));
        assertEquals(stamina - 25, role.values[4]);
        assertEquals(gold + 5 * 100, role.values[GameServer.GOLD]);
        assertEquals(5, sweep.rounds.size());
        assertEquals(stamina - 25, play.game().player.resources.getValue(4));
    }
}
