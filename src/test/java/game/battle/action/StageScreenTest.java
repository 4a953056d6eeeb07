package game.battle.action;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.map2.TreasureManager;
import app.ui.treasure.TreasureScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class StageScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 35: entering the forest map from the list (villagecp/treasure/enter 1103, counted on the
     * server) builds the board with the marker on the start, the team of the formation and one free
     * die; the die's face 1 moves the marker one cell east onto the healing spring, whose action runs
     * once, and the board is kept as the day's valid session.
     */
    @Test
    public void aFreeDieMovesTheMarkerOntoTheNextCell() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = Board.toWorld(play);
        StageScreen board = Board.enter(play);
        assertEquals(1, role.tables.getJSONObject("myTreasure").getInt("enterTimes"));
        TreasureManager treasure = play.game().treasureData;
        assertEquals(1, treasure.currentMap.marker.action.gridType);
        assertEquals(1, treasure.getOwnedCount(601));
        assertEquals(1, treasure.currentMap.spawns.items.size());

        Board.throwDie(play, Board.openDice(play, board), 1);
        play.until("the marker on the spring", 20, () -> treasure.currentMap.marker.action.tier == 1
                && treasure.currentMap.marker.action.state > 0);
        assertEquals(6, treasure.currentMap.marker.action.gridType);
        assertEquals(1, treasure.currentMap.marker.action.state);
        assertEquals(0, treasure.getOwnedCount(601));
        assertEquals(0, TreasureManager.checkSession());
    }

    /**
     * Job 35: the board of the day survives a restart of the game (here the restart a reply with a
     * drifted clock forces): back in the world with the same formation, the HUD's treasure entry (18) goes straight
     * to the board, which is rebuilt from the day's session file (no new entry counted): the marker
     * on the spring it reached, the spring already used, the die spent.
     */
    @Test
    public void theDaysBoardIsRestoredAfterARestart() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = Board.toWorld(play);
        StageScreen board = Board.enter(play);
        Board.throwDie(play, Board.openDice(play, board), 1);
        play.until("the marker on the spring", 20, () -> play.game().treasureData.currentMap.marker.action.tier == 1
                && play.game().treasureData.currentMap.marker.action.state > 0);
        Board.awaitInput(play);

        GameStep.restart(play);
        Board.sameFormation(play);
        // The HUD was built before the formation was set again and found no valid save then.
        Board.unoffered(play);
        Board.awaitInput(play);

        TreasureManager treasure = play.game().treasureData;
        assertEquals(1, treasure.currentMap.marker.action.tier);
        assertEquals(6, treasure.currentMap.marker.action.gridType);
        assertEquals(false, treasure.currentMap.marker.action.isEnabled());
        assertEquals(0, treasure.getOwnedCount(601));
        assertEquals(1, role.tables.getJSONObject("myTreasure").getInt("enterTimes"));
        assertEquals(1, play.server.callCount("villagecp/treasure/enter"));
    }

    /**
     * Job 35: leaving the board (node 17, confirmed) goes back to the world, which then reopens the
     * treasure map list by itself (the ActionDispatcher of type 3 the exit leaves on the game), the
     * forest map's row in it; the day's session is dropped. On the next day (the clock past the
     * device's midnight, the day's refresh) the list offers the day's 3 entries again.
     */
    @Test
    public void leavingTheBoardReopensTheMapList() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = Board.toWorld(play);
        StageScreen board = Board.enter(play);

        play.tap(board.uiLayer, 17);
        play.tapDialog(4);
        play.until("the world with the map list", 20, () -> {
            app.ui.treasure.RewardPanel row = GameStep.find(play, app.ui.treasure.RewardPanel.class);
            return play.scenes().currentKind == 4 && GameStep.find(play, StageScreen.class) == null
                    && row != null && row.parent != null && row.parent.parent != null
                    && ((sprite.Sprite) row.parent.parent).interactive;
        });
        assertEquals(null, play.game().pendingAction);
        assertEquals(1, TreasureManager.checkSession());

        Hud.pastMidnight(play);
        Hud.newDay(play);
        Board.openListUnoffered(play);
        TreasureScene list = GameStep.find(play, TreasureScene.class);
        play.frames(2);
        assertEquals("今日剩余次数：3", list.timeLabel.text.value);
        assertEquals(0, role.tables.getJSONObject("myTreasure").getInt("enterTimes"));
    }
}
