package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.layout.AnchoredNode;
import app.layout.GameLayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ServerSelectStateTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 5: a new account's role list (getallmyroles, 20) has no role, so the screen offers a
     * server with the "recommended" status 2 over one in maintenance, shows it as "no role yet",
     * and "enter game" (node 6) applies its hosts and opens the game login (kind 14).
     */
    @Test
    public void newAccountEntersTheRecommendedServer() throws Exception {
        play = new Play();
        play.server.putServer(2, 1, "二服", 3);
        ServerSelectState select = play.toServerSelect();

        assertEquals(1, select.userData);
        assertEquals(1, select.selected.serverId);
        String label = ((GameLayer) select.cursor.nodeAt(4)).text.value;
        assertTrue(label, label.startsWith("一服") && label.endsWith("未建角色"));

        play.tap(select.cursor, 6);

        play.untilKind(14, 10);
        assertEquals("1", play.game().player.serverId.value);
        assertTrue(play.game().stateMachine.baseHost.value.endsWith("/s1/do.php"));
        assertTrue(play.game().stateMachine.apiHost.value.endsWith("/w1/do.php"));
    }

    /** Job 5: a server in maintenance (status 3) is refused with a notice; the screen stays. */
    @Test
    public void serverInMaintenanceIsRefused() throws Exception {
        play = new Play();
        play.server.putServer(1, 1, "一服", 3);
        ServerSelectState select = play.toServerSelect();
        assertEquals(3, select.selected.status);

        play.tap(select.cursor, 6);

        play.until("the maintenance notice", 5, () -> play.messagePanel() != null);
        assertEquals("该服务器正在维护中。", play.messageText());
        assertEquals(13, play.scenes().currentKind);
    }

    /** Job 5: a client older than the server's minimum version gets the update page and its link. */
    @Test
    public void oldClientGetsTheUpdatePage() throws Exception {
        play = new Play();
        play.server.setMinClientVersion(12, "http://download.game.example/wom.apk");
        ServerSelectState select = play.toServerSelect();

        assertEquals(3, select.userData);
        assertEquals(5, select.cursor.frameIndex);
        assertEquals("http://download.game.example/wom.apk", select.url.value);
        assertTrue(((AnchoredNode) select.cursor.nodeAt(15)).visible);
    }
}
