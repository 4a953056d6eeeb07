package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.layout.GameLayer;
import app.map5.GameScreen;
import app.pet.PetPlay;
import app.tip.TipPopup;
import app.village5.VillageReward;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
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
        assertTrue(GameStep.find(play, MapScreen.class, m -> m.target.value == 29) == null);
        GameServer.Role role = play.server.roles().get(0);
        play.server.addReward(role.uid, "gold:20", "在线奖励");
        // Five minutes later the next heartbeat is due.
        play.game().nextHeartbeat = 0;
        play.until("the rewards entry", 15, () -> GameStep.find(play, MapScreen.class, m -> m.target.value == 29) != null);
        Hud.open(play, 29);
        play.until("the reward page", 10, () -> GameStep.find(play, VillageReward.class) != null);
        play.until("the server's reward on the page", 10, () -> play.game().myRewards.tasks.size() == 1);
        assertEquals("在线奖励", GameStep.find(play, VillageReward.class).reward.description.value);
    }

    /**
     * Job 66: the HUD regenerates strength (value 4) by the seed's ManaRegen (a point each 600 s)
     * since the role's last credit (manaTime), up to its cap (value 19), and reports it
     * (villagecp/user/manaFree 1090): an hour on, 97 of 100 rises to the cap on both sides.
     */
    @Test
    public void strengthRegeneratesUpToItsCap() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            r.values[GameServer.STRENGTH] = 97;
            r.manaTime -= 3600;
        });
        int balls = role.values[GameServer.MANA];
        play.until("the strength credited", 15,
                () -> play.server.callCount("villagecp/user/manaFree") == 1 && play.idle());
        assertEquals(100, role.values[GameServer.STRENGTH]);
        assertEquals(100, play.game().player.resources.getValue(GameServer.STRENGTH));
        assertEquals(balls, play.game().player.resources.getValue(GameServer.MANA));
    }

    /**
     * Job 66, the menu hub and the build catalog (ui24): a tap on the HUD's menu button (node 13)
     * opens its two popups (layout 21 frames 4 and 3) with the menu's entries; a tap on the build
     * entry (5) opens the catalog over the world, its four tabs over the first tab's templates.
     */
    @Test
    public void menuButtonOpensTheBuildCatalog() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        Hud.menu(play, 5);
        play.until("the catalog", 10, () -> {
            GameScreen catalog = GameStep.find(play, GameScreen.class);
            return catalog != null && catalog.interactive && !sprite.Sprite.hasChildren(play.game().mapState);
        });
        play.frames(5);
        GameScreen catalog = GameStep.find(play, GameScreen.class);
        assertTrue(catalog.activeTarget == catalog.slotOne);
        assertEquals(4, catalog.player.sprites.size());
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
}
