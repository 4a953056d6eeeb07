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
