package app.task2;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.village5.VillageReward;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MyRewardsTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 69: the HUD's "my rewards" entry (29) lists the rewards the server keeps for the player
     * (reward/getmyreward 8600); claiming one (reward/receive 8601) pays it on both sides and
     * takes it off the list.
     */
    @Test
    public void claimingARewardPaysItAndRemovesIt() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        play.server.addReward(role.uid, "gold:150|diamond:7", "开服礼包");
        int gold = role.values[GameServer.GOLD];
        int diamonds = role.values[GameServer.DIAMONDS];
        int clientGold = play.game().getGold();
        int scopes = play.game().serverLogic.pakStack.size();
        // Five minutes later the next heartbeat is due: its news of the reward makes the HUD offer
        // "my rewards" (entry 29).
        play.game().nextHeartbeat = 0;
        Hud.open(play, 29);
        TaskList list = play.game().myRewards;
        play.until("the reward list", 10, () -> list.tasks.size() == 1
                && GameStep.find(play, VillageReward.class) != null);
        VillageReward row = GameStep.find(play, VillageReward.class);
        assertEquals("开服礼包", row.reward.description.value);
        play.until("the page to settle", 10, () -> GameStep.find(play, app.village5.VillageScene.class).interactive);
        // The reward page's own pak scope stands over the world's, which it leaves in place.
        assertEquals(scopes + 1, play.game().serverLogic.pakStack.size());
        play.tap(row.sprite, 2);
        play.until("the server to pay the reward", 10, () -> role.rewards.length() == 0);
        assertEquals(gold + 150, role.values[GameServer.GOLD]);
        assertEquals(diamonds + 7, role.values[GameServer.DIAMONDS]);
        assertEquals(0, list.tasks.size());
        assertEquals(clientGold + 150, play.game().getGold());
    }
}
