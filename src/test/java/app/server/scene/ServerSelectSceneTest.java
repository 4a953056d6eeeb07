package app.server.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.server.ServerSelectState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ServerSelectSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    private ServerSelectScene giftPopup() {
        app.platform.ObjectList popups = play.game().mapState.sprites;
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i) instanceof ServerSelectScene) {
                return (ServerSelectScene) popups.get(i);
            }
        }
        return null;
    }

    /** Picks the gift popup's first row and confirms the dialog it opens. */
    private ServerSelectScene pickFirstRole() throws Exception {
        play.until("the gift popup", 20, () -> giftPopup() != null && giftPopup().interactive);
        ServerSelectScene popup = giftPopup();
        play.tap(Sprite.getGlobalX(popup.dialog) + popup.dialog.screenWidth / 2, Sprite.getGlobalY(popup.dialog) + 20);
        play.tapDialog(4);
        return popup;
    }

    /**
     * Job 6: a gift bag kept for the app's own package is asked for under that package (iosbId,
     * app.platform.GameConfig.getPackageName) and received: the chosen role has its reward waiting.
     */
    @Test
    public void giftBagOfTheAppsPackageIsReceived() throws Exception {
        play = new Play();
        play.server.setGiftBag("zenlavia.wom.cmge", "diamond:50");
        ServerSelectState select = play.toServerSelect();
        play.tap(select.cursor, 6);
        pickFirstRole();

        play.untilKind(3, 20);
        String key = play.server.giftBags().keySet().iterator().next();
        assertTrue(key, key.startsWith("zenlavia.wom.cmge/"));
        GameServer.Role role = play.server.role(play.game().player.uid);
        assertEquals("diamond:50", role.rewards.getJSONObject(0).getString("reward"));
    }

    /**
     * Job 6: a gift bag kept for another package is offered (the role list cannot tell the
     * package) but not given: the server answers with a negative code, which leaves the popup
     * open (SceneReturnHandler); nothing is marked given and the role gets nothing.
     */
    @Test
    public void missingGiftBagIsNotGiven() throws Exception {
        play = new Play();
        play.server.setGiftBag("another.package", "diamond:50");
        ServerSelectState select = play.toServerSelect();
        play.tap(select.cursor, 6);
        ServerSelectScene popup = pickFirstRole();
        play.until("the refusal", 10, () -> play.server.callCount("giftbag/ios/receive") == 1
                && play.dialogBox() == null && popup.interactive);
        play.frames(5);

        assertTrue(giftPopup() == popup);
        assertTrue(play.server.giftBags().isEmpty());
        assertEquals(0, play.server.role(play.game().player.uid).rewards.length());
        // The refusal gives the busy count back: the popup's close (node 30) takes the tap.
        play.tap(popup.scene, 30);
        play.untilKind(3, 20);
    }

    /**
     * Job 6: with a gift bag waiting for the device (the role list's "giftBag") and no role
     * before, the game login offers the gift popup for the role it has just made; picking the row
     * and confirming sends giftbag/ios/receive (22), the server gives the bag to that role, the
     * popup closes and the login goes on to the data load (kind 3).
     */
    @Test
    public void giftBagGoesToTheChosenRole() throws Exception {
        play = new Play();
        play.server.setGiftBag("*", "diamond:50|gold:1000");
        ServerSelectState select = play.toServerSelect();
        play.tap(select.cursor, 6);

        play.until("the gift popup", 20, () -> giftPopup() != null && giftPopup().interactive);
        ServerSelectScene popup = giftPopup();
        int listX = Sprite.getGlobalX(popup.dialog);
        int listY = Sprite.getGlobalY(popup.dialog);
        play.tap(listX + popup.dialog.screenWidth / 2, listY + 20);
        play.until("the confirmation", 10, () -> play.dialogBox() != null);
        assertTrue(play.dialogText(), play.dialogText().startsWith("礼包将分配给“一服”的“未建角色”"));
        play.tapDialog(4);

        play.untilKind(3, 20);
        int uid = play.game().player.uid;
        assertEquals("1:" + uid, play.server.giftBags().values().iterator().next());
        assertEquals(1, play.server.giftBags().size());
        assertNull(play.game().pendingData);
    }
}
