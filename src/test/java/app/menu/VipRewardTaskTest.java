package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.dialog.ScrollableList;
import app.vip.HeroUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class VipRewardTaskTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 13: a VIP 1 player's daily targets panel (the HUD's entry 5) lists the VIP tiers' one-time
     * rewards (shown once the server list's Forum node gives version 11); claiming tier 1 (its
     * row's button 2, villagecp/vipreward/receive 8700) pays its diamonds and gold on the server,
     * which keeps it claimed, and the client marks the row claimed and pays the same, one message
     * a reward.
     */
    @Test
    public void claimsTheTierReward() throws Exception {
        play = new Play();
        play.server.setForum(null, 11);
        play.start();
        play.server.setStartValue(12, 1);
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        int gold = role.values[GameServer.GOLD];
        int clientGold = play.game().getGold();

        openTargets();
        play.until("the VIP rows", 10, () -> {
            DailyTargetScene targets = GameStep.find(play, DailyTargetScene.class);
            return targets != null && targets.interactive && targets.progressDialog != null
                    && row(targets.progressDialog, 1) != null && resting(targets.progressDialog, row(targets.progressDialog, 1));
        });
        DailyTargetScene targets = GameStep.find(play, DailyTargetScene.class);
        VipRewardTask tier1 = row(targets.progressDialog, 1);
        HeroUnit unit = tier1.data;
        play.frames(3);
        play.tap(tier1.room, 2);
        play.until("the server's answer", 10, () -> play.idle()
                && role.tables.optJSONObject("myVipReward").optString("vipReward").startsWith("0"));

        assertEquals("0,1,1", role.tables.getJSONObject("myVipReward").getString("vipReward"));
        assertEquals(diamonds + 10, role.values[GameServer.DIAMONDS]);
        assertEquals(gold + 1000, role.values[GameServer.GOLD]);
        assertFalse("claimed on the client", unit.enabled);
        // The client hands the rewards out one message at a time.
        play.until("the gold's message", 20, () -> "获得1000金币。".equals(play.messageText()));
        assertEquals(clientGold + 1000, play.game().getGold());
        assertEquals(diamonds + 10, play.game().getDiamonds());
    }

    /**
     * Job 13, below the tier: a VIP 0 player's claim of tier 1 is refused on the client ("Vip等级不够",
     * a message panel): no receive request is sent and the tier stays claimable.
     */
    @Test
    public void belowTheTierNothingIsClaimed() throws Exception {
        play = new Play();
        play.server.setForum(null, 11);
        play.start();
        play.toWorld();
        openTargets();
        play.until("the VIP rows", 10, () -> {
            DailyTargetScene targets = GameStep.find(play, DailyTargetScene.class);
            return targets != null && targets.interactive && targets.progressDialog != null
                    && row(targets.progressDialog, 1) != null && resting(targets.progressDialog, row(targets.progressDialog, 1));
        });
        VipRewardTask tier1 = row(GameStep.find(play, DailyTargetScene.class).progressDialog, 1);
        play.frames(3);
        play.tap(tier1.room, 2);
        play.until("the refusal", 10, () -> "Vip等级不够。".equals(play.messageText()));

        assertEquals(0, play.server.callCount("villagecp/vipreward/receive"));
        assertTrue("still claimable", tier1.data.enabled);
    }

    /**
     * Opens the daily targets panel by the HUD's entry 5, offered once the daily targets are
     * unlocked (feature 17, as their mission's reward does).
     */
    private void openTargets() throws Exception {
        Hud.unlock(17);
        Hud.open(play, 5);
    }

    static VipRewardTask row(ScrollableList list, int tier) {
        for (int i = 0; i < list.sprites.size(); i++) {
            Object s = list.sprites.get(i);
            if (s instanceof VipRewardTask && ((VipRewardTask) s).data != null && ((VipRewardTask) s).data.index == tier) {
                return (VipRewardTask) s;
            }
        }
        return null;
    }

    static boolean resting(ScrollableList list, VipRewardTask row) {
        return row.active && list.scrollOffset == 0 && list.velocity == 0;
    }
}
