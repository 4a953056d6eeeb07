package app.village11;

import static org.junit.Assert.assertEquals;

import app.action.Hud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class GoldTradeTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 58: the gold trade (the HUD city panel's entry 2): a trade pays the day's first diamond
     * price and gives level x level x multiplier + base gold of the seed's GoldTrade
     * (villagecp/user/goldTrade 6500), on the server and the client alike.
     */
    @Test
    public void tradeGivesTheFormulasGold() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int gold = role.values[GameServer.GOLD];
        int diamonds = role.values[GameServer.DIAMONDS];
        int level = role.values[GameServer.LEVEL];
        int income = level * level * 20 + 1000;

        // The HUD offers the gold trade (entry 2) once it is unlocked (feature 11, as its
        // mission's reward does) and a trade is left today.
        Hud.unlock(11);
        Hud.open(play, 2);
        play.until("the gold trade", 20, () -> {
            VillageScene trade = GameStep.find(play, VillageScene.class);
            return trade != null && trade.interactive;
        });
        VillageScene trade = GameStep.find(play, VillageScene.class);
        play.tap(trade.map, 3);
        play.until("the trade", 20, () -> play.server.callCount("villagecp/user/goldTrade") == 1 && play.idle());

        assertEquals(gold + income, role.values[GameServer.GOLD]);
        assertEquals(gold + income, play.game().player.resources.getValue(3));
        assertEquals(diamonds - 2, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 2, play.game().getDiamonds());
    }
}
