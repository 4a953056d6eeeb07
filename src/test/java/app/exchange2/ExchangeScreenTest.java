package app.exchange2;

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
public class ExchangeScreenTest {

    private static final int YELLOW = 18;

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 81: the HUD's exchange entry (8) offers as many steps of yellow diamonds as the player
     * has (the "Yellow" seed's MinAmt 10); exchanging them (yellow/exchangeFB 8200) turns them into
     * diamonds on the server and the client, after which a short balance is refused unsent.
     */
    @Test
    public void exchangesWholeStepsOfYellowDiamonds() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        // The yellow diamonds arrive with the day's refresh.
        role.values[YELLOW] = 35;
        Hud.newDay(play);
        play.until("the yellow diamonds", 10, () -> play.game().player.resources.getValue(YELLOW) == 35);
        int diamonds = role.values[GameServer.DIAMONDS];
        // The HUD offers the exchange (entry 8) as the seed carries it (Yellow).
        Hud.open(play, 8);
        ExchangeScreen screen = GameStep.find(play, ExchangeScreen.class);
        assertNotNull(screen);
        assertEquals(3, screen.level);
        play.until("the page to settle", 10, () -> screen.interactive);
        play.tap(screen.scene, 6);
        play.until("the exchange", 10, () -> role.values[YELLOW] == 5);
        assertEquals(diamonds + 30, role.values[GameServer.DIAMONDS]);
        play.until("the reply", 10, () -> play.game().player.resources.getValue(YELLOW) == 5);
        assertEquals(diamonds + 30, play.game().getDiamonds());
        assertEquals(1, screen.level);
        play.tap(screen.scene, 6);
        play.frames(5);
        assertEquals(5, role.values[YELLOW]);
    }
}
