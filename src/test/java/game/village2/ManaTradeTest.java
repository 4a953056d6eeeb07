package game.village2;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.dialog.ScrollableList;
import app.menu.DailyTargetInfoScene;
import app.menu.DailyTargetScene;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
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
     * Opens the strength trade as a player does: the daily targets (HUD entry 5, offered once
     * they are unlocked: feature 17, as its mission's reward does), dragged until the strength
     * trade's row (slot 14) lies inside the list, and a tap on the row.
     */
    private VillageScene open() throws Exception {
        Hud.unlock(17);
        play.until("the daily targets to run", 10, () -> play.game().dailyTargetData.activeCount > 0);
        Hud.open(play, 5);
        play.until("the daily targets", 10, () -> GameStep.find(play, DailyTargetScene.class) != null
                && GameStep.find(play, DailyTargetScene.class).interactive);
        ScrollableList list = GameStep.find(play, DailyTargetScene.class).rewardDialog;
        DailyTargetInfoScene row = GameStep.find(list, DailyTargetInfoScene.class, r -> r.target.index == 14);
        int x = Sprite.getGlobalX(list) + list.screenWidth / 2;
        int top = Sprite.getGlobalY(list);
        play.until("the trade's row inside the list", 20, () -> {
            if (list.velocity != 0 || list.scrollOffset > 0
                    || list.scrollOffset < (list.screenHeight - list.contentSize) * 100) {
                return false;
            }
            int y = Sprite.getGlobalY(row);
            if (y >= top && y + row.screenHeight <= top + list.screenHeight) {
                return true;
            }
            // A drag of more than a tap's 8 px, held still before the release: the list stays put.
            int from = top + list.screenHeight / 2;
            int to = from - Math.min(y + row.screenHeight - top - list.screenHeight + 12, list.screenHeight / 2);
            try {
                play.press(x, from);
                play.frames(3);
                play.move(x, to);
                play.frames(3);
                play.release(x, to);
                play.frames(3);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return false;
        });
        SocialPlay.tap(play, row);
        play.until("the trade popup", 10, () -> GameStep.find(play, VillageScene.class) != null
                && GameStep.find(play, VillageScene.class).interactive);
        return GameStep.find(play, VillageScene.class);
    }

    /**
     * Job 58 (trades): strength bought with diamonds (the daily targets' slot 14 opens
     * game.village2.VillageScene): the first trade of the day costs 20 diamonds for 40 strength,
     * on the client and on the server (villagecp/user/manaTrade), and counts as today's first.
     */
    @Test
    public void strengthIsBoughtWithDiamonds() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        VillageScene scene = open();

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
        VillageScene scene = open();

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
