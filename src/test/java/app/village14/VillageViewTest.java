package app.village14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import app.village12.ManorApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class VillageViewTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 65 (the root overlay, app.village14.VillageView): when the day's refresh of the manor
     * (manor/index/refreshByDay) arrives, the overlay rebuilds the world from it, tells the player
     * of the new day and clears the pending request count; what the server changed shows.
     */
    @Test
    public void newDayRebuildsTheWorld() throws Exception {
        play = new Play();
        // A stuff bag of 20 slots (PlayerEntry value 17).
        play.server.setStartValue(17, 20);
        play.start();
        play.toWorld();
        sprite.Sprite world = play.current();
        GameServer.Role role = play.server.role(play.game().player.uid);
        role.values[GameServer.GOLD] += 777;
        role.tables.put("myStuff", new JSONObject().put("2001", 4));

        // The day's refresh, as the game sends it once a new day has begun (GameState.hasActiveFlag):
        // a change of day, which no tap brings about.
        GameStep.run(play, ManorApi::refreshManorByDay);
        play.until("the new-day message", 20, () -> "新的一天开始了，数据已经更新。".equals(play.messageText()));
        play.untilKind(4, 20);
        play.until("the world's requests", 20, play::idle);
        play.until("the day change to settle", 20, () -> play.game().networkFlag == 0);

        assertNotSame(world, play.current());
        assertEquals(0, play.game().stateMachine.requestCount);
        assertEquals(role.values[GameServer.GOLD], play.game().player.resources.getValue(3));
        assertEquals(4, play.game().vipGiftData.getCount(2001));
    }
}
