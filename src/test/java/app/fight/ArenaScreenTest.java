package app.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.activity2.ActivityManager;
import app.activity2.TaskSlot;
import app.battle2.TopPopup;
import app.battle4.BattleEndPage;
import app.layout.ButtonView;
import app.dialog.GridItem;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.pet.PetPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

import standin.server.BattleCalls;
import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ArenaScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Plays to the world with a new player who has the arena building (at 8,9). */
    public static GameServer.Role toWorld(Play play) throws Exception {
        return PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, BuildingCalls.ARENA, 8, 9, 1));
    }

    /** Taps the arena building (toWorld's) and its ring menu's entry (17), which opens the arena. */
    public static void tapArena(Play play) throws Exception {
        PetPlay.ring(play, 8, 9, 17);
    }

    /** Opens the arena as the player does (tapArena) and waits for its list. */
    public static ArenaScreen openArena(Play play) throws Exception {
        tapArena(play);
        play.until("the arena", 10, () -> GameStep.find(play, ArenaScreen.class) != null);
        return waitForArena(play, GameStep.find(play, ArenaScreen.class));
    }

    static ArenaScreen waitForArena(Play play, ArenaScreen arena) throws Exception {
        play.until("the arena's opponents", 20, () -> arena.dialog != null && arena.userData == 1
                && arena.arenaData.opponents.size() > 0);
        // the opening animation
        play.frames(8);
        return arena;
    }

    /** Taps the middle of row i of the arena's opponent list. */
    private void tapOpponent(ArenaScreen arena, int i) throws Exception {
        ScrollableList list = arena.dialog;
        play.until("the list's rows", 10, () -> list.sprites.size() > i && list.sprites.get(i) != null);
        GridItem row = (GridItem) list.sprites.get(i);
        play.tap(Sprite.getGlobalX(list) + row.posX + row.screenWidth / 2,
                Sprite.getGlobalY(list) + row.posY + row.screenHeight / 2);
    }

    /** Draws the fight playback (kind 9) to its result page and goes on (node 9). */
    private void finishPlayback() throws Exception {
        play.until("the fight's result page", 90, () -> GameStep.find(play, BattleEndPage.class) != null);
        BattleEndPage end = GameStep.find(play, BattleEndPage.class);
        play.frames(8);
        play.tap(end.view, 9);
        play.untilKind(4, 20);
    }

    /**
     * Job 27: the arena shows the ladder the server keeps (getmyarena 2002); tapping an opponent
     * fetches both teams (getuserfight 2014), the client fights it out and reports the outcome
     * (updateoutcome 2005): the server pays the outcome's coins, uses one challenge and starts the
     * cooldown, and the fight plays back (kind 9). Before, the team window opens and closes. After
     * a same-day re-login the daily target "arena" (unlocked) reads the challenge, as the arena does.
     */
    @Test
    public void challengeIsFoughtReportedAndPlayedBack() throws Exception {
        play = new Play();
        play.start();
        toWorld(play);
        GameServer.Role role = play.server.role(play.game().player.uid);
        int gold = role.values[GameServer.GOLD];
        Hud.unlock(17);
        play.until("the daily targets to run", 10, () -> play.game().dailyTargetData.activeCount > 0);

        ArenaScreen arena = openArena(play);
        assertEquals(BattleCalls.GUARDS + 1, arena.arenaData.rank);
        assertEquals(BattleCalls.DAILY_TIMES, arena.arenaData.challengesLeft);
        // The team button (10) opens the team window (ui45); its button 1 closes it.
        play.tap(arena.layout, 10);
        play.until("the team window", 10, () -> {
            RoleBase team = GameStep.find(play, RoleBase.class);
            return team != null && team.interactive;
        });
        play.tap(GameStep.find(play, RoleBase.class).layout, 1);
        play.until("the team window to close", 10, () -> GameStep.find(play, RoleBase.class) == null);
        tapOpponent(arena, 0);
        play.untilKind(9, 30);

        TopPopup fight = (TopPopup) play.current();
        boolean won = fight.config.battleState.reachable;
        assertEquals("the server paid the fight's outcome", gold + (won ? 300 : 100), role.values[GameServer.GOLD]);
        assertTrue("cooldown started", arena.arenaData.getCooldown() > 0);

        finishPlayback();
        GameStep.relogin(play);
        ActivityManager targets = play.game().dailyTargetData;
        assertEquals(1, ((TaskSlot) targets.doneSlots.getByKey(targets.arenaTask)).progress);
        assertEquals(BattleCalls.DAILY_TIMES - 1, openArena(play).arenaData.challengesLeft);
    }

    /**
     * Job 27, the role window: with the day's challenges used up, a role picked in the arena's list
     * stays picked (no fight starts); the role button (10) then opens its window
     * (navigation.Navigator) showing that role as its row does, and the window's button 1 closes it.
     */
    @Test
    public void pickedRoleOpensInTheRoleWindow() throws Exception {
        play = new Play();
        play.start();
        toWorld(play);
        ArenaScreen arena = openArena(play);
        // As the arena data stands once the day's challenges are used (getmyarena's "times" 0).
        GameStep.run(play, () -> arena.arenaData.challengesLeft = 0);
        tapOpponent(arena, 1);
        play.until("the pick", 10, () -> arena.selectedOpponent != null);
        play.until("the no-challenge notice gone", 10, () -> GameStep.find(play, MenuPanel.class) == null);
        play.tap(arena.layout, 10);
        play.until("the role window", 10, () -> GameStep.find(play, RoleBase.class) != null);
        RoleBase window = GameStep.find(play, RoleBase.class);
        assertEquals(arena.selectedOpponent.oppName.value, ((ButtonView) window.layout.nodeAt(2)).text.value);
        assertEquals(String.valueOf(arena.selectedOpponent.oppLevel), ((ButtonView) window.layout.nodeAt(7)).text.value);
        play.frames(8);
        play.tap(window.layout, 1);
        play.until("the role window closed", 10, () -> GameStep.find(play, RoleBase.class) == null);
    }

    /**
     * Job 28: after a fight, the arena opens again with the fight in its history; tapping the
     * record fetches the fight file the server kept (getfile 2013), decodes it and plays it back
     * (kind 9) with the same rounds.
     */
    @Test
    public void historyRecordIsReplayedFromTheServersFile() throws Exception {
        play = new Play();
        play.start();
        toWorld(play);
        ArenaScreen arena = openArena(play);
        tapOpponent(arena, 0);
        play.untilKind(9, 30);
        int rounds = ((TopPopup) play.current()).config.battleState.path.getArray(
                app.battle2.data.DataNode.keyTurns()).size();
        finishPlayback();

        // The arena the fight was started from opens again after the playback.
        play.until("the arena again", 20, () -> {
            ArenaScreen again = GameStep.find(play, ArenaScreen.class);
            return again != null && again != arena && again.userData == 1;
        });
        ArenaScreen again = waitForArena(play, GameStep.find(play, ArenaScreen.class));
        assertEquals(1, again.arenaData.history.size());
        FightStatus record = (FightStatus) again.arenaData.history.get(0);
        assertEquals(null, record.payload);
        play.tap(again.layout, 11);
        play.untilKind(9, 30);

        TopPopup replay = (TopPopup) play.current();
        assertNotNull(record.payload);
        assertEquals(rounds, replay.config.battleState.path.getArray(app.battle2.data.DataNode.keyTurns()).size());
    }

    /**
     * Job 27, the cooldown: a challenge within ten minutes of the last one offers to clear the
     * cooldown for diamonds (CostTable arena price, FBPrice per started 300 s); confirming pays
     * the server (clearcd 2004) the same price and the fight goes ahead at once.
     */
    @Test
    public void challengeInTheCooldownClearsItForDiamonds() throws Exception {
        play = new Play();
        play.start();
        toWorld(play);
        GameServer.Role role = play.server.role(play.game().player.uid);
        ArenaScreen arena = openArena(play);
        tapOpponent(arena, 0);
        play.untilKind(9, 30);
        finishPlayback();
        play.until("the arena again", 20, () -> {
            ArenaScreen again = GameStep.find(play, ArenaScreen.class);
            return again != null && again != arena && again.userData == 1;
        });
        ArenaScreen again = waitForArena(play, GameStep.find(play, ArenaScreen.class));
        int cooldown = again.arenaData.getCooldown();
        assertTrue(cooldown > 0);
        int price = (cooldown + 299) / 300;
        int diamonds = role.values[GameServer.DIAMONDS];

        tapOpponent(again, 0);
        play.until("the clear-cooldown dialog", 10, () -> GameStep.find(play, app.dialog.DialogBox.class) != null);
        app.dialog.DialogBox dialog = GameStep.find(play, app.dialog.DialogBox.class);
        play.frames(8);
        play.tap(dialog.panel, 4);
        play.untilKind(9, 30);

        assertEquals("the server charged the cooldown", diamonds - price, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - price, play.game().getDiamonds());
        assertEquals(BattleCalls.DAILY_TIMES - 2, again.arenaData.challengesLeft);
    }
}
