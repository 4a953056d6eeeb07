package app.redpacket;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.pet.PetPlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.MapCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class RedPacketPageTest {

    private Play play;

    @After
    public void stop() throws Exception {
        // Null when the test failed before creating the game, so there is nothing to stop.
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 78: after the rebate's settlement (seed Shopping) and before the activity ends, the HUD's
     * red packet entry (26) shows the days' spending (shopping/getDailyShopping 8300) and the rebate
     * so far; claiming it (shopping/receive 8301) pays RewardRate percent of each day's spending.
     */
    @Test
    public void claimingTheRebatePaysTheRateOfEachDaysSpending() throws Exception {
        play = new Play();
        play.start();
        int settlement = play.server.seed().getJSONObject("Shopping").getInt("SettlementEndTime");
        // Seven days before settlement, so both spending days, at start and start plus three days,
        // fall ahead of it.
        int start = settlement - 7 * 86400;
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            try {
                JSONObject window = new JSONObject().put("start", start).put("end", settlement + 3 * 86400);
                // The HUD offers the red packet (entry 26) in the bounty window.
                r.tables.put("activityTime", new JSONObject().put("period", window).put("activity", window)
                        .put("bounty", window));
                JSONArray days = MapCalls.shopping(r).getJSONArray("days");
                days.put(new JSONObject().put("shoppingDate", start).put("FBAmt", 100));
                days.put(new JSONObject().put("shoppingDate", start + 3 * 86400).put("FBAmt", 59));
            } catch (JSONException e) {
                // The lambda cannot throw the checked JSONException, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        // Taken before the claim so both payment checks compare against it: 100 and 59 spent
        // should give diamonds + 15.
        int diamonds = role.values[GameServer.DIAMONDS];
        Hud.open(play, 26);
        play.until("the red packet page", 10, () -> {
            RedPacketPage page = GameStep.find(play, RedPacketPage.class);
            // The page can be interactive before the spending is loaded, so the wait also needs
            // the amount in its label.
            return page != null && page.interactive && page.amountLabel.text.value.contains("15");
        });
        RedPacketPage page = GameStep.find(play, RedPacketPage.class);
        assertEquals("返利 15 钻石", page.amountLabel.text.value);
        play.tap(page.pageView, 5);
        play.until("the server to pay the rebate", 10, () -> role.values[GameServer.DIAMONDS] == diamonds + 15);
        // Resource slot 0 is compared against the server's DIAMONDS count.
        play.until("the client to be paid", 10, () -> play.game().player.resources.getValue(0) == diamonds + 15);
        assertEquals(1, MapCalls.shopping(role).getInt("received"));
    }
}
