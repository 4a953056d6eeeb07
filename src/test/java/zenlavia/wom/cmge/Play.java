package zenlavia.wom.cmge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import app.GameState;
import app.base.BaseState;
import app.base.GameContext;
import app.base.GameController;
import app.engine.SceneManager;
import app.layout.AnimationCursor;
import app.platform.Metrics;
import app.platform.Rect2;
import app.platform.Screen;

import cn.solvario.sdk.LoginActivity;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.server.AccountServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.gl.StandInGL10;
import standin.server.GameServer;

/**
 * Test helper: plays the program from its start as the device would. Robolectric starts no GL
 * surface, so this plays the GL thread's part with the stand-in GL10 (each renderer call on a
 * "glthread" thread with a bounded wait); the game thread that GameView starts steps the game
 * between frames. Taps go through the activity's TouchLayout as the screen's touches would.
 */
public final class Play {

    public final GameServer server = new GameServer();
    public final AccountServer accounts = new AccountServer();
    public final StandInGL10 gl = new StandInGL10();
    public ActivityController<MainActivity> controller;
    public GameView view;
    public GameRenderer renderer;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "glthread");
        t.setDaemon(true);
        return t;
    });

    /** Starts both stand-in servers and points the client at them; a fresh game as on re-login. */
    public Play() throws Exception {
        // The file loader is one per process: its worker starts again with an empty queue, so no
        // download of an earlier test runs on into this one's game.
        app.net.FileLoader.getInstance().clear();
        app.net.FileLoader.getInstance().start();
        GameController.state = null;
        GameContext.handler = null;
        Metrics.getStore().setSize(2);
        Metrics.getStore().setAt(0, (BaseState) null);
        cn.solvario.sdk.Sdk.reset();
        // The input class is static: no touch or switch of an earlier test carries over.
        app.platform.GameState.reset();
        app.platform.GameState.setEnabled(true);
        // The location search is one per process: each test starts with none, as a new process does.
        java.lang.reflect.Field gps = app.map.GpsLocator.class.getDeclaredField("instance");
        gps.setAccessible(true);
        gps.set(null, null);
        server.start();
        server.pointClient();
        ApiClient.setServerUrl(accounts.start());
        // No bind-phone reminder after signing in: the login hands its result straight back.
        accounts.setBindReminder(false, 7);
    }

    public void stop() throws Exception {
        if (view != null) {
            // Ends runLoop: the flag, then a wake-up in case the thread waits for the renderer.
            view.stopped = true;
            synchronized (view.renderer.lock) {
                view.renderer.frameIdle = true;
                view.renderer.lock.notifyAll();
            }
            view.gameThread.join(5000);
            assertFalse("game thread still running", view.gameThread.isAlive());
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        glThread.shutdownNow();
        ApiClient.setServerUrl(null);
        accounts.stop();
        server.stop();
    }

    /** Runs one renderer call on the GL thread; fails if it does not return within 20 s. */
    public void gl(Runnable call) throws Exception {
        Future<?> done = glThread.submit(call);
        try {
            done.get(60, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            if (gameThreadError != null) {
                throw new AssertionError("the game thread died", gameThreadError);
            }
            fail("GL thread stuck:" + stackOf("glthread"));
        }
    }

    private static String stackOf(String name) {
        StringBuilder where = new StringBuilder();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (name.equals(t.getName())) {
                for (StackTraceElement frame : t.getStackTrace()) {
                    where.append("\n  at ").append(frame);
                }
            }
        }
        return where.toString();
    }

    /** Starts the activity and makes the GL surface, as GLSurfaceView's GL thread would. */
    public GameRenderer start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = (GameView) GameContext.getGLSurfaceView();
        assertNotNull(view);
        renderer = view.renderer;
        view.gameThread.setUncaughtExceptionHandler((thread, error) -> {
            gameThreadError = error;
            error.printStackTrace();
        });
        gl(() -> renderer.onSurfaceCreated(gl, null));
        gl(() -> renderer.onSurfaceChanged(gl, 480, 800));
        return renderer;
    }

    /** What ended the game thread, if it died. */
    public volatile Throwable gameThreadError;

    /** Draws one frame and runs what the game posted to the main thread. */
    public void frame() throws Exception {
        if (gameThreadError != null) {
            throw new AssertionError("the game thread died", gameThreadError);
        }
        gl(() -> renderer.onDrawFrame(gl));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    public GameState game() {
        return GameController.state.game;
    }

    public SceneManager scenes() {
        return game().saveBase;
    }

    /** The scene that createScene opened last (it joins the manager's children at the end). */
    public sprite.Scene current() {
        app.platform.ObjectList children = scenes().sprites;
        int last = children.size() - 1;
        return last < 0 ? null : (sprite.Scene) children.get(last);
    }

    /** Draws frames until the condition holds; fails after the given seconds. */
    public void until(String what, int seconds, BooleanSupplier condition) throws Exception {
        // Three times the given time: a busy machine (two test forks) runs the game slower.
        long end = System.currentTimeMillis() + seconds * 3000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited " + seconds + " s for " + what + "; scene kind "
                        + (GameController.state == null ? "none" : String.valueOf(scenes().currentKind))
                        + ", game message " + (GameController.state == null ? null : game().errorMessage)
                        + stackOf("glthread"));
            }
            frame();
        }
    }

    /** Draws frames until the scene manager shows the kind. */
    public void untilKind(int kind, int seconds) throws Exception {
        until("scene kind " + kind, seconds, () -> GameController.state != null
                && GameController.state.game != null && scenes().currentKind == kind);
    }

    /** Draws the given number of frames. */
    public void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * Signs up on the SDK's login screen that the game opened (event 83) with a new account, as a
     * player would, and draws frames until the game has left the login scene (kind 2).
     */
    public void signUp(String name, String password) throws Exception {
        until("the SDK login screen", 20,
                () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(100)).setText(name);
        ((EditText) login.findViewById(102)).setText(password);
        login.findViewById(101).performClick();
        until("the game to leave the login scene", 20, () -> scenes().currentKind != 2);
    }

    private void touch(int action, int x, int y) {
        // Logical units back to pixels; TouchLayout scales them down again.
        float px = x * (float) Screen.getWidth() / Screen.getCellCount();
        float py = y * (float) Screen.getHeight() / Screen.getTileSize();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
        GameContext.frameLayout.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts a finger down at a point in the game's logical units (no frame drawn). */
    public void press(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    /** Moves the finger that is down to a point (no frame drawn). */
    public void move(int x, int y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    /** Lifts the finger at a point (no frame drawn). */
    public void release(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Presses and releases at a point in the game's logical units, a few frames each. */
    public void tap(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(3);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    /** Taps the middle of a layout node of the cursor's current screen. */
    public void tap(AnimationCursor cursor, int id) throws Exception {
        Rect2 bounds = cursor.boundsFor(id);
        assertNotNull("no node " + id + " on the screen", bounds);
        tap(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    private static int accountsMade;

    /**
     * Plays from the start to the world as a new player does: the splash and the title, the SDK
     * login the login scene opens (a fresh account), the server select screen (kind 13: "enter
     * game", node 6, on the server it offers), the game login (kind 14) and the data load (kind 3)
     * to the world (kind 4). Ends when the world has drawn a few frames with no request pending.
     */
    public void toWorld() throws Exception {
        if (controller == null) {
            start();
        }
        app.server.ServerSelectState select = toServerSelect();
        until("the server offered", 20, () -> select.selected != null || scenes().currentKind != 13);
        if (scenes().currentKind == 13) {
            assertNotNull("no server offered", select.selected);
            tap(select.cursor, 6);
        }
        untilKind(4, 30);
        // createScene sets the kind before it adds the scene: wait for the world itself too.
        until("the world scene", 20, () -> current() instanceof app.city.LevelScene);
        app.city.LevelScene world = (app.city.LevelScene) current();
        until("the world's island and its requests", 20, () -> world.session != null && idle());
        // The fade from the data load ends before the world takes input.
        until("the world to take input", 10,
                () -> world.interactive && !sprite.Sprite.hasChildren(scenes()));
        frames(3);
    }

    /**
     * Plays from the start through the SDK sign-up (a fresh account) to the server select screen
     * (kind 13) and waits until it shows its choice (state 1) or the update page (state 3), or has
     * gone on by itself.
     */
    public app.server.ServerSelectState toServerSelect() throws Exception {
        if (controller == null) {
            start();
        }
        untilKind(2, 30);
        signUp("hero" + System.nanoTime() % 100000 + "_" + (++accountsMade), "secret" + accountsMade);
        untilKind(13, 20);
        // createScene sets the kind before it adds the scene: wait for the scene itself too.
        until("the server select scene", 20, () -> current() instanceof app.server.ServerSelectState);
        app.server.ServerSelectState select = (app.server.ServerSelectState) current();
        until("the server choice", 20,
                () -> select.userData == 1 || select.userData == 3 || scenes().currentKind != 13);
        return select;
    }

    /** The message panel (app.dialog.MenuPanel) the popup layer shows, or null. */
    public app.dialog.MenuPanel messagePanel() {
        // A restarting game has no state for a moment: no panel then.
        GameState game = game();
        if (game == null || game.mapState == null) {
            return null;
        }
        app.platform.ObjectList popups = game.mapState.sprites;
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i) instanceof app.dialog.MenuPanel) {
                return (app.dialog.MenuPanel) popups.get(i);
            }
        }
        return null;
    }

    /** Closes the message on the popup layer with a tap, as the player does. */
    public void closeMessage() throws Exception {
        until("the message", 10, () -> messagePanel() != null);
        frames(3);
        tap(400, 240);
        until("the message to go", 10, () -> messagePanel() == null);
    }

    /** The text of the message panel the popup layer shows, or null. */
    public String messageText() {
        app.dialog.MenuPanel panel = messagePanel();
        return panel == null ? null : ((app.layout.GameLayer) panel.cursor.nodeAt(1)).text.value;
    }

    /**
     * The dialog box (app.dialog.DialogBox) on top, or null: on the root (the network retry
     * question) or on the popup layer.
     */
    public app.dialog.DialogBox dialogBox() {
        GameState game = game();
        if (game == null || game.uiEngine == null || game.mapState == null) {
            return null;
        }
        app.platform.ObjectList[] layers = { game.uiEngine.sprites, game.mapState.sprites };
        for (app.platform.ObjectList popups : layers) {
            for (int i = popups.size() - 1; i >= 0; i--) {
                if (popups.get(i) instanceof app.dialog.DialogBox) {
                    return (app.dialog.DialogBox) popups.get(i);
                }
            }
        }
        return null;
    }

    /** The message of the dialog box the popup layer shows, or null. */
    public String dialogText() {
        app.dialog.DialogBox box = dialogBox();
        return box == null ? null : ((app.layout.GameLayer) box.panel.nodeAt(1)).text.value;
    }

    /**
     * Waits for the dialog box to stand still (its entry animation done), then taps its button:
     * 4 yes / 6 no when it asks, 3 OK when it informs (layout ui94).
     */
    public void tapDialog(int button) throws Exception {
        until("a dialog box", 10, () -> dialogBox() != null);
        app.dialog.DialogBox box = dialogBox();
        // The entry animation (MoveAnimation) keeps it from input until it has faded in.
        until("the dialog box to stand still", 5, () -> box.interactive);
        tap(box.panel, button);
    }

    /** True when the client waits for no reply. */
    public boolean idle() {
        app.protocol.ResponseRouter router = game().stateMachine;
        return router.pendingRequest == null && (router.outbox == null || router.outbox.size() == 0);
    }
}
