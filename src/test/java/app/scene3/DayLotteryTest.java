package app.scene3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class DayLotteryTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    private static int valueOf(String name, int[] values) {
        switch (name) {
            case "money":
                return values[GameServer.GOLD];
            case "goodsNum":
                return values[GameServer.FOOD];
            case "FBMoney":
                return values[GameServer.DIAMONDS];
            case "monBallNum":
                return values[GameServer.MANA];
            default:
                return values[6];
        }
    }

    private int clientValue(String name) {
        int[] values = new int[20];
        for (int i = 0; i < values.length; i++) {
            values[i] = play.game().player.resources.getValue(i);
        }
        return valueOf(name, values);
    }

    /**
     * Job 74: the HUD's day lottery entry (0) deals nine cards from the day's pool; turning one
     * pays its value on the client and the server (daylottery/lottery 4000) and uses up the
     * day's one turn of a player without VIP.
     */
    @Test
    public void turningACardPaysItOnceADay() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        Hud.open(play, 0);
        VillageScene lottery = GameStep.find(play, VillageScene.class);
        assertNotNull(lottery);
        play.until("the cards", 10, () -> lottery.dialog != null && lottery.dialog.sprites != null
                && lottery.dialog.sprites.size() > 0);
        MapScene card = (MapScene) lottery.dialog.sprites.get(0);
        for (int i = 0; i < lottery.dialog.sprites.size(); i++) {
            MapScene other = (MapScene) lottery.dialog.sprites.get(i);
            if (!other.state.name.value.equals("reputation")) {
                card = other;
                break;
            }
        }
        RewardEntry reward = card.state;
        String name = reward.name.value;
        int before = valueOf(name, role.values);
        int clientBefore = clientValue(name);
        play.until("the page to settle", 10, () -> lottery.interactive);
        play.tap(Sprite.getGlobalX(card) + card.screenWidth / 2, Sprite.getGlobalY(card) + card.screenHeight / 2);
        play.until("the server to pay the card", 10, () -> role.values[16] == 1);
        assertEquals(before + reward.index, valueOf(name, role.values));
        assertEquals(clientBefore + reward.index, clientValue(name));
        assertTrue(reward.granted);
        play.until("all cards shown", 10, () -> lottery.userData == 2);
        // No turns left today: "again" deals no new cards.
        play.tap(lottery.view, 6);
        play.frames(3);
        assertEquals(2, lottery.userData);
        assertEquals(1, role.values[16]);
    }

    /**
     * Jobs 74 and 80: a VIP 2 player (VipPrivilege: three turns a day, auto-draw) switches the
     * lottery to auto-draw (node 8); it deals and turns cards by itself until the tier's three
     * turns are used, and the server pays each of them.
     */
    @Test
    public void vipAutoDrawUsesTheTiersTurns() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        role.values[12] = 2;
        Hud.newDay(play);
        play.until("the VIP tier", 10, () -> play.game().player.resources.getValue(12) == 2);
        Hud.open(play, 0);
        VillageScene lottery = GameStep.find(play, VillageScene.class);
        play.until("the page to settle", 10, () -> lottery.interactive && lottery.dialog != null);
        play.tap(lottery.view, 8);
        play.until("three turns on the server", 20, () -> role.values[16] == 3);
        play.until("the lottery to stop", 10, () -> lottery.userData == 2 && play.game().player.resources.getValue(16) == 3);
        play.frames(10);
        assertEquals(3, role.values[16]);
        assertEquals(3, play.game().player.resources.getValue(16));
    }
}
