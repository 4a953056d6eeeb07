package app.battle7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.action.Hud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class FruitMachineTest {

    /** The values a prize can pay into: diamonds, food, gold, monster balls, reputation, crystals, soul. */
    private static final int[] PRIZE_VALUES = { 0, 2, 3, 5, 6, 7, 8 };

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 73: the HUD's fruit machine entry (25) opens the machine, which reads the round from the
     * server (fruit/getFruit 8000); one draw (fruit/luckyDraw 8001) costs the seed's price in
     * diamonds, and after the reel stops the player holds on the client what the server paid.
     */
    @Test
    public void oneDrawPaysTheServersPrize() throws Exception {
        play = new Play();
        Hud.godAway(play);
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        int[] before = role.values.clone();
        Hud.open(play, 25);
        VillageScene machine = GameStep.find(play, VillageScene.class);
        assertNotNull(machine);
        play.until("the round", 10, () -> play.game().fruitBoard.periodNo == 1 && machine.userData == 1);
        assertEquals(5, play.game().fruitBoard.fbPrice);
        play.until("the machine to settle", 10, () -> machine.interactive);
        play.tap(machine.machineSprite, 2);
        play.until("the server's draw", 10, () -> role.values[0] != before[0] || role.values[3] != before[3]
                || role.values[2] != before[2] || role.values[5] != before[5] || role.values[6] != before[6]
                || role.values[7] != before[7] || role.values[8] != before[8]);
        play.until("the reel to stop", 30, () -> machine.userData == 1 && play.game().fruitBoard.slots.size() == 0);
        for (int index : PRIZE_VALUES) {
            assertEquals("value " + index, role.values[index], play.game().player.resources.getValue(index));
        }
        // The round counts the draw; the price was taken on both sides.
        assertEquals(1, play.game().fruitBoard.setNo);
    }

    /**
     * Job 73: a bet the diamonds do not cover (x20 at 5 diamonds each with 60 diamonds) is refused
     * on the client with "钻石不足。" and nothing is drawn or charged.
     */
    @Test
    public void aBetAboveTheDiamondsIsRefused() throws Exception {
        play = new Play();
        Hud.godAway(play);
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        role.values[0] = 60;
        Hud.newDay(play);
        play.until("the diamonds", 10, () -> play.game().getDiamonds() == 60);
        Hud.open(play, 25);
        VillageScene machine = GameStep.find(play, VillageScene.class);
        play.until("the round", 10, () -> play.game().fruitBoard.periodNo == 1 && machine.userData == 1
                && machine.interactive);
        play.tap(machine.machineSprite, 30);
        assertEquals(20, machine.betAmount);
        play.tap(machine.machineSprite, 2);
        play.until("the refusal", 10, () -> "钻石不足。".equals(play.messageText()));
        play.frames(5);
        assertEquals(1, machine.userData);
        assertEquals(60, role.values[0]);
        assertEquals(0, play.game().fruitBoard.setNo);
    }
}
