package zenlavia.wom.cmge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.GameState;
import app.base.BaseState;
import app.base.GameContext;
import app.base.GameController;
import app.engine.SceneManager;
import app.platform.Metrics;
import app.state.login.LoginState;

import cn.solvario.sdk.util.ApiClient;
import cn.solvario.server.AccountServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.gl.StandInGL10;
import standin.server.GameServer;

/**
 * Jobs 1 and 2: the start (MainActivity -> GameView -> GameController.init -> MainState.startGame,
 * first frame) and the splash (LoginState, kind 0) that hands over to the title (kind 1). Robolectric
 * starts no GL surface, so the test plays the GL thread's part with the stand-in GL10; the game
 * thread that GameView starts (GameContext.enabled is false) steps the game between frames.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private GameServer server;
    private AccountServer accounts;
    private ActivityController<MainActivity> controller;
    private GameView view;
    private final StandInGL10 gl = new StandInGL10();
    /** Plays GLSurfaceView's GL thread: every renderer call runs on it, each with a bounded wait. */
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "glthread");
        t.setDaemon(true);
        return t;
    });

    @Before
    public void setUp() throws Exception {
        // A fresh game for each test, dropped as the program drops it on a forced re-login.
        GameController.state = null;
        GameContext.handler = null;
        Metrics.getStore().setSize(2);
        Metrics.getStore().setAt(0, (BaseState) null);
        server = new GameServer();
        server.start();
        server.pointClient();
        accounts = new AccountServer();
        ApiClient.setServerUrl(accounts.start());
    }

    @After
    public void tearDown() throws Exception {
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
    private void gl(Runnable call) throws Exception {
        Future<?> done = glThread.submit(call);
        try {
            done.get(20, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            StringBuilder where = new StringBuilder("GL thread stuck:");
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("glthread".equals(t.getName())) {
                    for (StackTraceElement frame : t.getStackTrace()) {
                        where.append("\n  at ").append(frame);
                    }
                }
            }
            fail(where.toString());
        }
    }

    /** Starts the activity and makes the GL surface, as GLSurfaceView's GL thread would. */
    private GameRenderer start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = (GameView) GameContext.getGLSurfaceView();
        assertNotNull(view);
        assertSame(view, GameContext.frameLayout.getChildAt(0));
        assertTrue(view.gameThread.isAlive());
        GameRenderer renderer = view.renderer;
        gl(() -> renderer.onSurfaceCreated(gl, null));
        gl(() -> renderer.onSurfaceChanged(gl, 480, 800));
        return renderer;
    }

    /** Job 1: the start runs GameController.init on the first frame, which opens kind 0. */
    @Test
    public void startDrawsFirstFrame() throws Exception {
        GameRenderer renderer = start();
        assertFalse(GameController.isInitialized());
        int before = gl.calls;

        gl(() -> renderer.onDrawFrame(gl));

        assertFalse(renderer.firstFrame);
        assertTrue(GameController.isInitialized());
        assertSame(GameController.state, GameContext.handler.getState());
        GameState game = GameController.state.game;
        assertSame(GameState.getInstance(), game);
        SceneManager scenes = game.saveBase;
        assertEquals(0, scenes.currentKind);
        assertTrue(scenes.sprites.get(0) instanceof LoginState);
        assertTrue("the frame made GL calls", gl.calls > before);
        assertTrue(gl.enabled.contains(GL10.GL_TEXTURE_2D));
    }

    /** Job 2: the splash (kind 0, layout 133) steps its frames and opens the title, kind 1. */
    @Test
    public void splashOpensTitle() throws Exception {
        GameRenderer renderer = start();
        gl(() -> renderer.onDrawFrame(gl));
        SceneManager scenes = GameController.state.game.saveBase;
        LoginState splash = (LoginState) scenes.sprites.get(0);

        long end = System.currentTimeMillis() + 30000;
        while (scenes.currentKind == 0) {
            if (System.currentTimeMillis() > end) {
                fail("splash still up after 30 s, tick " + splash.tick + " level " + splash.level);
            }
            gl(() -> renderer.onDrawFrame(gl));
        }
        assertTrue(splash.started);
        assertNotNull(splash.pages);
        assertEquals(splash.maxLevel, splash.level);
        assertEquals(1, scenes.currentKind);
        assertEquals(0, scenes.history.get(0));
        assertNull(GameController.state.game.errorMessage);
    }
}
