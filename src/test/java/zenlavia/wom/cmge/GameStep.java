package zenlavia.wom.cmge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.city.LevelScene;
import app.platform.ObjectList;
import app.server.ServerSelectState;
import cn.solvario.sdk.LoginActivity;

import java.util.function.Predicate;

import org.robolectric.Robolectric;

import sprite.Sprite;

/**
 * Test helper (battle): runs an opener the program's own code calls (an ActionHandler case, a menu
 * entry) between two game steps, as the game thread would: it waits until the game thread has
 * stepped and sleeps until the next frame, then runs the call on the GL thread, where nothing else
 * touches the game until the next frame is drawn. Also finds sprites in the scene tree (find) and
 * on the popup layer (popup), and reloads the game in place (restart) or logs in again (relogin),
 * for every part's tests.
 */
public final class GameStep {

    private GameStep() {
    }

    public static void run(Play play, Runnable call) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Thread.State state = play.view.gameThread.getState();
            boolean stepped;
            synchronized (play.renderer.lock) {
                stepped = !play.renderer.frameIdle;
            }
            if (stepped && (state == Thread.State.WAITING || state == Thread.State.BLOCKED)) {
                break;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game thread did not come to rest: " + state);
            }
            Thread.sleep(2);
        }
        play.gl(call);
    }

    /** The first sprite of the type in the scene tree (the scene manager's, then the popup layer's). */
    public static <T> T find(Play play, Class<T> type) {
        return find(play, type, x -> true);
    }

    /** The first sprite of the type in the scene tree that the test accepts, or null. */
    public static <T> T find(Play play, Class<T> type, Predicate<T> which) {
        T found = find(play.scenes(), type, which);
        return found != null ? found : find(play.game().mapState, type, which);
    }

    /** The node itself or the first sprite of the type below it (depth first), or null. */
    public static <T> T find(Object node, Class<T> type) {
        return find(node, type, x -> true);
    }

    public static <T> T find(Object node, Class<T> type, Predicate<T> which) {
        if (type.isInstance(node) && which.test(type.cast(node))) {
            return type.cast(node);
        }
        if (node instanceof sprite.Scene) {
            ObjectList children = ((sprite.Scene) node).sprites;
            for (int i = 0; children != null && i < children.size(); i++) {
                T found = find(children.get(i), type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The topmost sprite of the type on the popup layer (game.mapState), or null. */
    public static <T> T popup(Play play, Class<T> type) {
        return popup(play, type, x -> true);
    }

    /** The topmost sprite of the type on the popup layer that the test accepts, or null. */
    public static <T> T popup(Play play, Class<T> type, Predicate<T> which) {
        for (int i = play.game().mapState.sprites.size() - 1; i >= 0; i--) {
            Object s = play.game().mapState.sprites.get(i);
            if (type.isInstance(s) && which.test(type.cast(s))) {
                return type.cast(s);
            }
        }
        return null;
    }

    /**
     * Restarts the game in place, as a reply with a drifted clock forces it: the server's clock is
     * moved 10 minutes and a friend search (as app.friend.search.FriendSearchScreen sends it) is
     * sent; back in the world, taking input.
     */
    public static void restart(Play play) throws Exception {
        app.GameState before = play.game();
        play.server.setClockOffset(600);
        app.action.Hud.inGame(() -> {
            app.config.ConfigNode config = new app.config.ConfigNode();
            config.put(new app.platform.Text("name"), new app.platform.Text("someone"));
            before.stateMachine.sendRequest(before.stateMachine.apiHost, new app.platform.Text("user"),
                    new app.platform.Text("friend"), new app.platform.Text("search"), 517, config, false, true, true, null);
        });
        play.until("the restart", 30, () -> isNew(play.game(), before, 4)
                && play.current() instanceof app.city.LevelScene && ((app.city.LevelScene) play.current()).interactive
                && play.idle());
    }

    /**
     * Logs in again as the player does once the server has ended the login (as a login on another
     * device would): the next heartbeat's refusal sends the game back to the login scene, the SDK's
     * login view signs the stored account in (its game account button, 105) and the server select
     * enters the same server (user/base/syncLoginInsId) to the world.
     */
    public static void relogin(Play play) throws Exception {
        app.GameState before = play.game();
        int logins = play.server.callCount("user/base/syncLoginInsId");
        play.server.endLogin(before.player.uid);
        // The heartbeat is due now, as 5 minutes later.
        before.nextHeartbeat = 0;
        play.until("the login scene again", 30, () -> isNew(play.game(), before, 2));
        play.until("the SDK login view", 20, () -> shadowOf(play.controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(play.controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, intent).setup().get().findViewById(105).performClick();
        play.until("the server select", 20, () -> play.current() instanceof ServerSelectState);
        ServerSelectState select = (ServerSelectState) play.current();
        play.until("the server offered", 20, () -> select.selected != null || play.scenes().currentKind != 13);
        if (play.scenes().currentKind == 13) {
            play.tap(select.cursor, 6);
        }
        play.until("the world again", 30, () -> play.server.callCount("user/base/syncLoginInsId") == logins + 1
                && play.current() instanceof LevelScene && ((LevelScene) play.current()).interactive
                && !Sprite.hasChildren(play.scenes()) && play.idle());
    }

    /** Whether the game state that the game thread may be replacing now is built and shows that scene kind. */
    private static boolean isNew(app.GameState game, app.GameState before, int kind) {
        return game != null && game != before && game.saveBase != null && game.saveBase.currentKind == kind;
    }
}
