package app.shop3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.config.ConfigNode;
import app.dialog.DialogBox;
import app.pet.PetPlay;
import app.platform.Text;
import app.social2.SocialPlay;

import org.json.JSONException;
import org.json.JSONObject;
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

    /** Plays to the world with 5 of the stuff 60001 (seed GiftStuff: sells for 50 gold) in the bag. */
    private GameServer.Role toWorldWithStones() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(17, 22);
        return PetPlay.toWorldWith(play, r -> {
            try {
                r.tables.put("myStuff", new JSONObject().put("60001", 5));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Job 90: the stuff bag (the HUD menu's entry 11) shows the stuff held, one cell per other
     * bag slot and, after them, the cell that buys another slot; buying it (confirmed) sends
     * villagecp/user/buyStuffKnapsack (6701) at the seed's slot price (StuffKnapsack: 2 slots over
     * the 20 free ones, 5 diamonds each over the lowest price 10): the server and the client
     * count one slot more, both charge 20 diamonds, and the bag grows by a cell. Selling 2 of the
     * 5 stones (the cell, sell 5, plus 11, sell 9) sends villagecp/stuff/sell (6700) at the seed's
     * price (GiftStuff Price 50 each): both sides gain 100 gold and keep 3 stones.
     */
    @Test
    public void buysAnotherBagSlotAndSellsStuff() throws Exception {
        GameServer.Role me = toWorldWithStones();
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

        int gold = me.values[GameServer.GOLD];
        assertEquals(gold, play.game().getGold());
        play.frames(3);
        SocialPlay.tap(play, (ItemDetailScene) market.itemList.sprites.get(0));
        play.until("the stones' details", 10, () -> market.listView.visible);
        play.tap(market.canvas, 5);
        play.until("the sale", 10, () -> GameStep.popup(play, SellStuffScene.class, s -> s.interactive) != null);
        SellStuffScene sale = GameStep.popup(play, SellStuffScene.class, s -> s.interactive);
        play.tap(sale.canvas, 11);
        play.until("2 stones", 10, () -> sale.count == 2);
        play.tap(sale.canvas, 9);
        play.until("the sale sent", 10, () -> play.server.callCount("villagecp/stuff/sell") == 1 && play.idle());

        assertEquals(gold + 100, me.values[GameServer.GOLD]);
        assertEquals(gold + 100, play.game().getGold());
        assertEquals(3, me.tables.getJSONObject("myStuff").getInt("60001"));
        assertEquals(3, play.game().vipGiftData.getCount(60001));
    }

    /**
     * Job 90: a sale whose figure is not the seed's price (1 stone for 500 gold, not 50) is
     * refused with a negative code (数据错误): the client logs in again and reads the server's
     * gold and stuff, which are left as they were.
     */
    @Test
    public void aSaleAtAnotherFigureIsRefused() throws Exception {
        GameServer.Role me = toWorldWithStones();
        int gold = me.values[GameServer.GOLD];
        app.GameState before = play.game();
        // No tap sends another figure: the sale dialog (SellStuffScene) prices it from the same
        // seed row (GiftStuff Price times the count), so the call is sent as it sends it, with
        // another amt.
        Hud.inGame(() -> {
            ConfigNode params = new ConfigNode();
            params.put(new Text("giftStuffId"), 60001);
            params.put(new Text("num"), 1);
            params.put(new Text("amt"), 500);
            before.stateMachine.sendRequest(before.stateMachine.apiHost, new Text("villagecp"), new Text("stuff"),
                    new Text("sell"), 6700, params, true, true, false, null);
        });
        play.until("the re-login message", 20,
                () -> play.game() != before && "数据错误|需要重新登录。".equals(play.messageText()));
        play.untilKind(4, 30);
        play.until("the world again", 20, () -> play.current() instanceof app.city.LevelScene && play.idle());

        assertEquals(gold, me.values[GameServer.GOLD]);
        assertEquals(gold, play.game().getGold());
        assertEquals(5, me.tables.getJSONObject("myStuff").getInt("60001"));
        assertEquals(5, play.game().vipGiftData.getCount(60001));
    }
}
