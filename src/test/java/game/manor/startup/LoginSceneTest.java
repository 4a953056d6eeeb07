package game.manor.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import app.GameSession;
import app.server.ServerSelectState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class LoginSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 7: the game login (kind 14) syncs the SDK account with the chosen server
     * (syncLoginInsId, 14: the server makes the role and hands out its token), reads the role's
     * base info and friend limit (getMyUserBaseInfo, 15) and, the device's location on, goes
     * straight on to the data load (kind 3).
     */
    @Test
    public void gameLoginMakesTheRoleAndLoadsItsBaseInfo() throws Exception {
        play = new Play();
        play.server.setMaxFriends(30);
        ServerSelectState select = play.toServerSelect();
        play.tap(select.cursor, 6);

        play.untilKind(3, 20);
        assertNull(play.dialogBox());

        assertEquals(1, play.server.roles().size());
        GameServer.Role role = play.server.roles().get(0);
        assertEquals(1, role.serverId);
        assertEquals(role.uid, play.game().player.uid);
        assertEquals(role.auth, GameSession.getInstance().nameTwo.value);
        assertEquals(30, GameSession.getInstance().resources.maxFriends);
        assertNotNull(GameSession.getInstance().config);
    }

    /**
     * Job 7: with the device's location off, the game login explains GPS after the base info
     * ("GPS说明"); its OK goes on to the data load (kind 3).
     */
    @Test
    public void withLocationOffTheLoginExplainsGps() throws Exception {
        play = new Play();
        play.start();
        LocationManager location = (LocationManager) play.controller.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ServerSelectState select = play.toServerSelect();
        play.tap(select.cursor, 6);

        play.until("the GPS explanation", 20, () -> play.dialogBox() != null);
        assertEquals(14, play.scenes().currentKind);
        assertEquals(1, play.server.callCount("user/base/getMyUserBaseInfo"));
        assertTrue(play.dialogText(), play.dialogText().startsWith("本游戏需要GPS支持"));
        play.tapDialog(3);

        play.untilKind(3, 20);
    }

    /**
     * Job 7: when the server went into maintenance after the choice, the sync is refused; the
     * dialog shows the server's message and its OK goes back to server select (kind 13).
     */
    @Test
    public void refusedSyncGoesBackToServerSelect() throws Exception {
        play = new Play();
        ServerSelectState select = play.toServerSelect();
        play.server.putServer(1, 1, "一服", 3);
        play.tap(select.cursor, 6);

        play.until("the sync failure dialog", 20, () -> play.dialogBox() != null);
        assertEquals("该服务器正在维护中。", play.dialogText());
        assertEquals(14, play.scenes().currentKind);
        play.tapDialog(3);

        play.untilKind(13, 10);
        assertEquals(0, play.server.roles().size());
    }
}
