package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class NetworkRetryTest {

    private static final String HEARTBEAT = "village/heartbeat/newmsg";
    private static final String SEARCH = "user/friend/search";

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Makes the world's heartbeat (village/heartbeat/newmsg, 2502) due now, as after 5 minutes. */
    private void heartbeatDue() {
        play.game().nextHeartbeat = 0;
    }

    /**
     * Sends the friend search (user/friend/search, 517) as app.friend.search.FriendSearchScreen
     * does: a request the router resends when its connection is lost.
     */
    private void searchFriend(String name) {
        GameState game = play.game();
        ConfigNode config = new ConfigNode();
        config.put(new Text("name"), new Text(name));
        game.stateMachine.sendRequest(game.stateMachine.apiHost, new Text("user"), new Text("friend"),
                new Text("search"), 517, config, false, true, true, null);
    }

    /**
     * Job 10: a request whose connection is lost is sent again once without asking; lost again,
     * the game asks "网络断开，是否重试？", and "yes" sends it a third time, which the server answers.
     */
    @Test
    public void lostRequestIsResentThenRetriedOnYes() throws Exception {
        play = new Play();
        play.toWorld();
        play.server.dropNext(SEARCH, 2);

        searchFriend("玩家");

        play.until("the retry question", 20, () -> play.dialogBox() != null);
        assertEquals("网络断开，是否重试？", play.dialogText());
        assertEquals(2, play.server.dropped().size());
        assertEquals(0, play.server.callCount(SEARCH));

        play.tapDialog(4);

        play.until("the search's answer", 20, () -> play.server.callCount(SEARCH) == 1 && play.idle());
        assertEquals(0, play.game().stateMachine.requestCount);
        assertEquals(4, play.scenes().currentKind);
    }

    /**
     * Job 10: "no" to the retry question ends the session with "网络无响应，需要重新登录。"; the
     * game starts again and, still signed in, reloads the world.
     */
    @Test
    public void noToTheRetryQuestionReloadsTheGame() throws Exception {
        play = new Play();
        play.toWorld();
        GameState before = play.game();
        play.server.dropNext(SEARCH, 2);
        searchFriend("玩家");
        play.until("the retry question", 20, () -> play.dialogBox() != null);

        play.tapDialog(6);

        play.until("the re-login message", 20,
                () -> play.game() != before && "网络无响应，需要重新登录。".equals(play.messageText()));
        play.untilKind(4, 30);
        assertEquals(0, play.server.callCount(SEARCH));
    }

    /**
     * Job 10: a reply whose server time is more than 120 s off the game's clock ends the session
     * with "长时间未登录，需要重新登录"; the game starts again and, still signed in, reloads the
     * manor (kind 3) from the server, the seed from its cache, and reaches the world again.
     */
    @Test
    public void clockDriftReloadsTheGame() throws Exception {
        play = new Play();
        play.toWorld();
        GameState before = play.game();
        play.server.setClockOffset(600);
        heartbeatDue();

        play.until("the re-login message", 20,
                () -> play.game() != before && "长时间未登录，需要重新登录".equals(play.messageText()));
        play.untilKind(4, 30);

        assertNotSame(before, play.game());
        assertEquals(2, play.server.callCount("manor/index/"));
        assertEquals(1, play.server.callCount("manor/pet/allPet"));
    }

    /**
     * Job 10: a negative code (-1, the login is no longer valid on the server) ends the session
     * with the server's message and sends the player back to the title and the login scene.
     */
    @Test
    public void endedLoginGoesBackToTheTitle() throws Exception {
        play = new Play();
        play.toWorld();
        GameState before = play.game();
        play.server.endLogin(before.player.uid);
        heartbeatDue();

        play.until("the re-login message", 20,
                () -> play.game() != before && "登录已失效|需要重新登录。".equals(play.messageText()));
        play.untilKind(2, 30);
        // The new game has no SDK login result: the login scene asks for it again.
        play.until("the SDK login view", 20, () -> org.robolectric.Shadows.shadowOf(play.controller.get())
                .peekNextStartedActivity() != null);
    }
}
