package game.village2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ManaTradeTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 58 (trades): strength bought with diamonds (menu slot 14 opens game.village2.VillageScene):
     * the first trade of the day costs 20 diamonds for 40 strength, on the client and on the server
     * (villagecp/user/manaTrade), and counts as today's first.
     */
    @Test
    public void strengthIsBoughtWithDiamonds() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        VillageScene scene = new VillageScene();
        GameStep.run(play, scene::setupScene);
        play.until("the trade popup", 10, () -> scene.parent != null && scene.interactive);

        play.tap(scene.sprite, 3);
        play.until("the trade", 10, () -> role.values[15] == 1);
        play.until("the reply", 10, play::idle);

        assertEquals(diamonds - 20, role.values[GameServer.DIAMONDS]);
        assertEquals(40, role.values[4]);
        assertEquals(diamonds - 20, play.game().player.resources.getValue(0));
        assertEquals(40, play.game().player.resources.getValue(4));
        assertEquals(1, play.game().player.resources.getValue(15));
    }

    /**
     * Job 58 (trades): the second strength trade of the day costs the next tier (40 diamonds), and
     * a VIP 0 player's third is refused (two a day), charging nothing.
     */
    @Test
    public void tradesRiseInPriceAndStopAtTheDailyLimit() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        VillageScene scene = new VillageScene();
        GameStep.run(play, scene::setupScene);
        play.until("the trade popup", 10, () -> scene.parent != null && scene.interactive);

        play.tap(scene.sprite, 3);
        play.until("the first trade", 10, () -> role.values[15] == 1);
        play.tap(scene.sprite, 3);
        play.until("the second trade", 10, () -> role.values[15] == 2);
        play.tap(scene.sprite, 3);
        play.until("the refusal", 10, () -> play.messageText() != null);
        play.until("the replies", 10, play::idle);

        assertEquals("今日补充次数用完", play.messageText());
        assertEquals(diamonds - 60, role.values[GameServer.DIAMONDS]);
        assertEquals(80, role.values[4]);
        assertEquals(2, role.values[15]);
        assertEquals(diamonds - 60, play.game().player.resources.getValue(0));
        assertEquals(2, play.game().player.resources.getValue(15));
    }
}
