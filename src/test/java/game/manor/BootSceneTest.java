package game.manor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.state.main.MainState;

import cn.solvario.sdk.LoginActivity;
import cn.solvario.server.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class BootSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 4: the login scene (kind 2) opens the SDK's login view (event 83); signing up there comes
     * back as event 99 with the account's user id, and the game goes on to server select (kind 13).
     */
    @Test
    public void sdkSignUpLeadsToServerSelect() throws Exception {
        play = new Play();
        play.start();
        play.untilKind(2, 30);

        play.signUp("boot_hero", "secret1");

        play.untilKind(13, 10);
        AccountServer.Account account = play.accounts.account("boot_hero");
        assertNotNull("the account server keeps the new account", account);
        assertTrue(play.game().accountState.isLoggedIn());
        assertEquals(account.userId, play.game().sdkConfig.appId.value);
        assertEquals(1, play.game().zoneOffset);
        assertEquals(2, play.game().flowStage);
    }

    /**
     * Job 4: the login scene's button 2 drops the SDK login and opens the SDK's login view again;
     * the game stays on the login scene.
     */
    @Test
    public void logoutButtonOpensTheLoginViewAgain() throws Exception {
        play = new Play();
        play.start();
        play.untilKind(2, 30);
        play.until("the SDK login view", 20,
                () -> shadowOf(play.controller.get()).peekNextStartedActivity() != null);
        shadowOf(play.controller.get()).getNextStartedActivity();
        play.frames(5);
        assertNull(shadowOf(play.controller.get()).peekNextStartedActivity());
        BootScene boot = (BootScene) play.current();
        MainState screen = (MainState) boot.sprites.get(0);

        play.tap(screen.cursor, 2);

        play.until("the login view again", 10,
                () -> shadowOf(play.controller.get()).peekNextStartedActivity() != null);
        Intent again = shadowOf(play.controller.get()).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(play.game().accountState.isLoggedIn());
        assertEquals(2, play.scenes().currentKind);
    }
}
