package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dialog.ScrollableList;
import app.layout.GameLayer;
import app.pet.scene.PetScene;
import app.social2.SocialPlay;
import app.tip.TipPopup;
import app.village5.VillageReward;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class VillageSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 66: the world's HUD polls the server (village/heartbeat/newmsg 2502); when the server
     * holds a reward for the player, the HUD's activity list gains the "my rewards" entry (29),
     * and tapping it opens the reward page with the server's reward.
     */
    @Test
    public void heartbeatRewardShowsTheRewardsEntry() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        Hud.hud(play);
        assertTrue(Hud.find(play, MapScreen.class, m -> m.target.value == 29) == null);
        GameServer.Role role = play.server.roles().get(0);
        play.server.addReward(role.uid, "gold:20", "在线奖励");
        // Five minutes later the next heartbeat is due.
        play.game().nextHeartbeat = 0;
        play.until("the rewards entry", 15, () -> Hud.find(play, MapScreen.class, m -> m.target.value == 29) != null);
        Hud.open(play, 29);
        play.until("the reward page", 10, () -> Hud.find(play, VillageReward.class) != null);
        play.until("the server's reward on the page", 10, () -> play.game().signData.tasks.size() == 1);
        assertEquals("在线奖励", Hud.find(play, VillageReward.class).reward.description.value);
    }

    /**
     * Job 66, the menu hub: a tap on the HUD's menu button (node 13) opens its two popups (layout
     * 21 frames 4 and 3) with the menu's entries; a tap on the pet bag's entry (14) opens the pet
     * bag (app.pet.scene.PetScene).
     */
    @Test
    public void menuButtonOpensItsEntries() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        VillageScene hud = Hud.hud(play);
        play.tap(hud.viewTemplate, 13);
        play.until("the menu's entries", 10, () -> hud.topPopup != null && hud.topPopup.interactive && entry(hud.topPopup.pageCache, 14) != null
                && SocialPlay.resting(hud.topPopup.pageCache, entry(hud.topPopup.pageCache, 14)));
        SocialPlay.tap(play, entry(hud.topPopup.pageCache, 14));
        play.until("the pet bag", 10, () -> Hud.find(play, PetScene.class) != null);
    }

    /**
     * Job 66: the HUD's food label (25) and event button (29) take their own taps, clear of the
     * activity list: the food tip (app.tip.TipPopup) and the event notice (screen.event.EventScreen).
     */
    @Test
    public void foodLabelAndEventButtonTakeTheirTaps() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        VillageScene hud = Hud.hud(play);
        play.tap(hud.viewTemplate, 25);
        play.until("the food tip", 10, () -> tip(play) != null);
        assertEquals("食物：" + play.game().player.resources.getValue(2), tip(play));
        play.tap(hud.viewTemplate, 29);
        play.until("the event notice", 10, () -> play.messageText() != null);
        assertTrue(play.messageText(), play.messageText().startsWith("活动"));
    }

    /** The text of the tip popup on the UI's root, or null. */
    private static String tip(Play play) {
        for (int i = 0; i < play.game().uiEngine.sprites.size(); i++) {
            if (play.game().uiEngine.sprites.get(i) instanceof TipPopup) {
                TipPopup tip = (TipPopup) play.game().uiEngine.sprites.get(i);
                return ((GameLayer) tip.canvas.nodeAt(9)).text.value;
            }
        }
        return null;
    }

    private static PageScreen entry(ScrollableList list, int value) {
        for (int i = 0; i < list.sprites.size(); i++) {
            PageScreen row = (PageScreen) list.sprites.get(i);
            if (row != null && row.target != null && row.target.value == value) {
                return row;
            }
        }
        return null;
    }
}
