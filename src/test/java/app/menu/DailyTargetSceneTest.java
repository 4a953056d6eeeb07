package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.action.Hud;
import app.activity2.ActivityManager;
import app.activity2.TaskSlot;
import app.dialog.MenuPanel;
import app.upgrade.UpgradeGroup;
import sprite.Scene;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class DailyTargetSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 12: with the day's targets done far enough for the first tier (the server keeps the
     * progress: free strength once, 20 points, and one coin harvest, 10), the daily targets panel
     * (the HUD's entry 5) claims that tier: the server pays its gold and magic crystals once and keeps
     * the claimed progress; the client shows the reward. On the next day (the clock past the
     * device's midnight, the day's refresh) each target and each tier starts at 0 on both sides.
     */
    @Test
    public void claimPaysTheReachedTierOnce() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        role.tables.put("myDailyTarget", new JSONObject().put("rewardProgress", 0).put("manaFree", 1)
                .put("collMoney", 1).put("createDate", play.server.now()));
        int gold = role.values[GameServer.GOLD];
        int crystals = role.values[7];
        // The progress arrives with the day's refresh; the HUD offers the daily targets (entry 5)
        // once they are unlocked (feature 17, as their mission's reward does).
        Hud.newDay(play);
        play.until("the day's refresh", 10, () -> play.idle() && play.game().dailyTargetData.loaded);
        Hud.unlock(17);
        Hud.open(play, 5);
        Scene popups = play.game().mapState;
        play.until("the daily targets", 10, () -> GameStep.find(popups, DailyTargetScene.class) != null);
        DailyTargetScene targets = GameStep.find(popups, DailyTargetScene.class);
        play.until("the panel to take taps", 10, () -> targets.interactive);
        // The bar (node 7) fills the first tier's third of its width and a quarter of the next:
        // 30 points, tiers at 20 and 60.
        int third = targets.bounds.width / 3;
        assertEquals(third + third / 4, targets.sprite.boundsFor(7).width);
        play.tap(targets.sprite, 4);
        play.until("the reward message and the server's answer", 10,
                () -> GameStep.find(popups, MenuPanel.class) != null && play.idle());

        assertEquals(gold + 500, role.values[GameServer.GOLD]);
        assertEquals(crystals + 50, role.values[7]);
        assertEquals(20, role.tables.getJSONObject("myDailyTarget").getInt("rewardProgress"));
        assertEquals(gold + 500, play.game().player.resources.getValue(3));
        assertEquals(20, play.game().dailyTargetData.rewardProgress);

        // The tier is claimed: a second press pays nothing more.
        play.tap(targets.sprite, 4);
        play.frames(5);
        play.until("the server's answer", 10, () -> play.idle());
        assertEquals(gold + 500, role.values[GameServer.GOLD]);

        Hud.pastMidnight(play);
        Hud.newDay(play);
        JSONObject today = role.tables.getJSONObject("myDailyTarget");
        ActivityManager mine = play.game().dailyTargetData;
        assertEquals(0, today.getInt("rewardProgress"));
        assertEquals(0, mine.rewardProgress);
        for (int i = 0; i < mine.doneSlots.items.size(); i++) {
            TaskSlot slot = (TaskSlot) mine.doneSlots.get(i);
            assertEquals(slot.keyName.toString(), 0, today.optInt(slot.keyName.toString(), 0));
            assertEquals(slot.keyName.toString(), 0, slot.progress);
        }
        for (int i = 0; i < mine.taskSlots.items.size(); i++) {
            assertEquals(0, ((UpgradeGroup) mine.taskSlots.get(i)).count);
        }
    }
}
