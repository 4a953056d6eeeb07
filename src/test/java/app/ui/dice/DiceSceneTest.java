package app.ui.dice;

import static org.junit.Assert.assertEquals;

import app.layout.ButtonView;
import app.map2.TreasureManager;
import game.battle.action.Board;
import game.battle.action.StageScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class DiceSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 18: once the entry's free die is used, the dice picker asks the die's diamond price (item
     * 601's curve: 2); using face 1 buys the die (villagecp/user/expend 6010: the server takes the
     * 2 diamonds) and moves the marker one cell on, onto the final box.
     */
    @Test
    public void withoutDiceTheNextDieIsBoughtWithDiamonds() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = Board.toWorld(play);
        StageScreen board = Board.enter(play);
        TreasureManager treasure = play.game().treasureData;
        Board.throwDie(play, Board.openDice(play, board), 1);
        play.until("the marker on the spring", 20, () -> treasure.currentMap.marker.action.tier == 1
                && treasure.currentMap.marker.action.state > 0);
        board = Board.awaitInput(play);
        int diamonds = role.values[GameServer.DIAMONDS];
        int clientDiamonds = play.game().getDiamonds();

        DiceScene dice = Board.openDice(play, board);
        assertEquals("本次使用，花费钻石2", ((ButtonView) dice.scene.nodeAt(67)).text.value);
        Board.throwDie(play, dice, 1);
        play.until("the server to sell the die", 10, () -> role.values[GameServer.DIAMONDS] == diamonds - 2);
        assertEquals(1, play.server.callCount("villagecp/user/expend"));
        assertEquals(clientDiamonds - 2, play.game().getDiamonds());
        assertEquals(1, treasure.getMaxCount(601));
        play.until("the marker on the final box", 20, () -> treasure.currentMap.marker.action.tier == 2);
        assertEquals(0, treasure.getOwnedCount(601));
    }

    /**
     * Job 18: a player with fewer diamonds than the die's price is told so ("钻石不足。"): nothing is
     * charged or sent, no die is added and the marker stays where it is.
     */
    @Test
    public void aDieCostingMoreThanTheDiamondsIsRefused() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = Board.toWorld(play);
        StageScreen board = Board.enter(play);
        TreasureManager treasure = play.game().treasureData;
        Board.throwDie(play, Board.openDice(play, board), 1);
        play.until("the marker on the spring", 20, () -> treasure.currentMap.marker.action.tier == 1
                && treasure.currentMap.marker.action.state > 0);
        board = Board.awaitInput(play);
        // The player has one diamond left, on the client as on the server (a setting, no job).
        app.action.Hud.inGame(() -> play.game().addFarmPoints(1 - play.game().getDiamonds()));
        role.values[GameServer.DIAMONDS] = 1;

        DiceScene dice = Board.openDice(play, board);
        play.tap(dice.scene, 14);
        play.until("the shortage notice", 10, () -> "钻石不足。".equals(play.messageText()));
        assertEquals(1, play.game().getDiamonds());
        assertEquals(0, treasure.getMaxCount(601));
        assertEquals(0, treasure.getOwnedCount(601));
        assertEquals(1, treasure.currentMap.marker.action.tier);
        assertEquals(0, play.server.callCount("villagecp/user/expend"));
        assertEquals(1, role.values[GameServer.DIAMONDS]);
    }
}
