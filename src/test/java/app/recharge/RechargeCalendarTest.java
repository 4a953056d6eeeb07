package app.recharge;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.pet.PetPlay;
import app.village4.VillageRewardPage;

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
public class RechargeCalendarTest {

    /** The calendar's first day as the client counts it. */
    private static final long FIRST_DAY = 1360425600L;

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 79: on the third day of the recharge calendar (the server's clock is set into the
     * calendar's days), the HUD's calendar entry (23) shows the days the login loaded (myBonus);
     * claiming today's reward (bonus/receive 1107) pays the day's coins and the server keeps today
     * marked in the days' flags.
     */
    @Test
    public void claimingTodayPaysTheDaysCoins() throws Exception {
        play = new Play();
        play.server.setClockOffset(FIRST_DAY + 2 * 86400 + 3600 - System.currentTimeMillis() / 1000);
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            try {
                r.tables.put("myBonus", new JSONObject().put("amt", 300).put("days", 7).put("file", "1|0"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(7, play.game().redPacketData.rechargeDays.size());
        int gold = role.values[GameServer.GOLD];
        int clientGold = play.game().getGold();
        Hud.open(play, 23);
        play.until("the recharge calendar", 10, () -> {
            VillageRewardPage page = GameStep.find(play, VillageRewardPage.class);
            return page != null && page.interactive;
        });
        VillageRewardPage page = GameStep.find(play, VillageRewardPage.class);
        play.tap(page.pageView, 3);
        play.until("the server to pay today's coins", 10, () -> role.values[GameServer.GOLD] == gold + 300);
        play.until("the client to be paid", 10, () -> play.game().getGold() == clientGold + 300);
        assertEquals("1|0|1|0|0|0|0", role.tables.getJSONObject("myBonus").getString("file"));
    }
}
