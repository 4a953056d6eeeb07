package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.layout.AnchoredNode;
import app.game.handler.BattleScene;
import app.layout.GameLayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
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
        play.until("the server offered", 20, () -> select.selected != null);

        assertEquals(1, select.userData);
        assertEquals(1, select.selected.serverId);
        String label = ((GameLayer) select.cursor.nodeAt(4)).text.value;
        assertTrue(label, label.startsWith("一服") && label.endsWith("未建角色"));

        play.tap(select.cursor, 6);

        play.until("the game login", 10, () -> play.scenes().currentKind != 13);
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
        play.until("the server offered", 20, () -> select.selected != null);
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
    /**
     * Job 5: "choose server" (node 5) opens the picker with the servers of the world; the cell of
     * another server chooses it (the label follows) and "enter game" logs in there.
     */
    @Test
    public void pickerChoosesAnotherServer() throws Exception {
        play = new Play();
        play.server.putServer(2, 1, "二服", 1);
        ServerSelectState select = play.toServerSelect();
        play.until("the server offered", 20, () -> select.selected != null);
        assertEquals(1, select.selected.serverId);

        play.tap(select.cursor, 5);
        play.until("the server picker", 10, () -> picker() != null && picker().interactive
                && picker().currentPage != null && picker().currentPage.sprites.size() == 2);
        app.dialog.GridItem cell = null;
        for (int i = 0; i < 2; i++) {
            app.dialog.GridItem item = (app.dialog.GridItem) picker().currentPage.sprites.get(i);
            if (((ServerInfo) item.getItemData()).serverId == 2) {
                cell = item;
            }
        }
        play.tap(Sprite.getGlobalX(cell) + cell.screenWidth / 2, Sprite.getGlobalY(cell) + cell.screenHeight / 2);

        play.until("the picker to close", 10, () -> picker() == null);
        assertEquals(2, select.selected.serverId);
        String label = ((GameLayer) select.cursor.nodeAt(4)).text.value;
        assertTrue(label, label.startsWith("二服"));
        play.tap(select.cursor, 6);
        play.until("the game login", 10, () -> play.scenes().currentKind != 13);
        assertEquals("2", play.game().player.serverId.value);
    }

    private BattleScene picker() {
        app.platform.ObjectList popups = play.game().mapState.sprites;
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i) instanceof BattleScene) {
                return (BattleScene) popups.get(i);
            }
        }
        return null;
    }
}
