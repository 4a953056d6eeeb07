package app.shop3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.dialog.DialogBox;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MarketSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 90: the stuff bag (the HUD menu's entry 11) shows one empty cell per
     * bag slot and, after them, the cell that buys another slot; buying it (confirmed) sends
     * villagecp/user/buyStuffKnapsack (6701) at the seed's slot price (StuffKnapsack: 2 slots over
     * the 20 free ones, 5 diamonds each over the lowest price 10): the server and the client
     * count one slot more, both charge 20 diamonds, and the bag grows by a cell.
     */
    @Test
    public void buysAnotherBagSlot() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(17, 22);
        play.toWorld();
        GameServer.Role me = play.server.role(play.game().player.uid);
        int slots = me.values[17];
        int diamonds = me.values[GameServer.DIAMONDS];
        assertEquals(slots, play.game().player.resources.getValue(17));

        // The HUD's menu offers the bag (entry 11) once it is unlocked (feature 14, as its
        // mission's reward does).
        Hud.unlock(14);
        Hud.menu(play, 11);
        play.until("the market", 10, () -> GameStep.popup(play, MarketScene.class, s -> s.interactive) != null);
        MarketScene market = GameStep.popup(play, MarketScene.class, s -> s.interactive);
        play.until("the bag's cells", 10, () -> market.itemList.sprites.size() == slots + 1);
        play.frames(3);
        ItemDetailScene buy = (ItemDetailScene) market.itemList.sprites.get(slots);
        assertNull(buy.item);

        SocialPlay.tap(play, buy);
        play.until("the buy question", 10, () -> GameStep.popup(play, DialogBox.class, s -> s.interactive) != null);
        DialogBox ask = GameStep.popup(play, DialogBox.class, s -> s.interactive);
        assertTrue(play.dialogText(), play.dialogText().contains("花费20钻石"));
        play.until("the question to take taps", 10, () -> ask.interactive);
        play.tap(ask.panel, 4);
        play.until("the purchase", 10, () -> play.idle() && me.values[17] == slots + 1);

        assertEquals(slots + 1, play.game().player.resources.getValue(17));
        assertEquals(diamonds - 20, me.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 20, play.game().getDiamonds());
        play.until("the new cell", 10, () -> market.itemList.sprites.size() == slots + 2);
    }
}
