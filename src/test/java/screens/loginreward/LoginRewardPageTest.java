package screens.loginreward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.PetPlay;
import app.rechargeday.RechargeDay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class LoginRewardPageTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Taps the HUD's login reward entry (4), which it offers while a day's reward is left. */
    private void open() throws Exception {
        Hud.open(play, 4);
        play.until("the login reward page", 10, () -> GameStep.find(play.game().mapState, LoginRewardPage.class) != null
                && GameStep.find(play.game().mapState, LoginRewardPage.class).interactive);
    }

    /**
     * Job 14: two days after the account was made the login reward page (the HUD's entry 4)
     * claims the third day's reward: the client adds it and the server grants the same row (coins
     * and experience of the third "Sign" row) and the day shows claimed; opened again, the page
     * only closes and nothing more is granted. After a re-login the same day the manor load shows
     * the day claimed: the page only closes, and neither side grants it again.
     */
    @Test
    public void thirdDaysRewardIsClaimedOnce() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> r.createTime -= 2 * 86400);
        int gold = role.values[GameServer.GOLD];
        int exp = role.values[GameServer.EXP];
        RechargeDay today = play.game().lifeSkillData.findTodayEntry();
        assertNotNull("no login reward for today", today);
        assertEquals(2, today.dayIndex);
        assertFalse(today.claimed);

        open();
        LoginRewardPage page = GameStep.find(play.game().mapState, LoginRewardPage.class);
        play.tap(page.view, 3);
        play.until("the page to close and the server's answer", 10,
                () -> GameStep.find(play.game().mapState, LoginRewardPage.class) == null && play.idle());
        assertTrue(today.claimed);
        assertEquals(gold + 300, role.values[GameServer.GOLD]);
        assertEquals(exp + 30, role.values[GameServer.EXP]);
        assertEquals(gold + 300, play.game().player.resources.getValue(3));

        open();
        play.tap(GameStep.find(play.game().mapState, LoginRewardPage.class).view, 3);
        play.until("the page to close", 10, () -> GameStep.find(play.game().mapState, LoginRewardPage.class) == null && play.idle());
        assertEquals(gold + 300, role.values[GameServer.GOLD]);

        GameStep.relogin(play);
        assertTrue("today's row shown claimed", play.game().lifeSkillData.findTodayEntry().claimed);
        open();
        LoginRewardPage shown = GameStep.find(play.game().mapState, LoginRewardPage.class);
        play.until("the page's close label", 10, () -> "关闭".equals(shown.label.image.value));
        play.tap(shown.view, 3);
        play.until("the page to close", 10, () -> GameStep.find(play.game().mapState, LoginRewardPage.class) == null && play.idle());
        assertEquals(1, play.server.callCount("villagecp/user/loginReward"));
        assertEquals(gold + 300, role.values[GameServer.GOLD]);
        assertEquals(gold + 300, play.game().player.resources.getValue(3));
    }
}
