package zenlavia.wom.cmge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.GameState;
import app.base.GameContext;
import app.base.GameController;
import app.engine.SceneManager;
import app.state.login.LoginState;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 and 2: the start (MainActivity -> GameView -> GameController.init -> MainState.startGame,
 * first frame) and the splash (LoginState, kind 0) that hands over to the title (kind 1). Robolectric
 * starts no GL surface, so the test plays the GL thread's part with the stand-in GL10 (through Play);
 * the game thread that GameView starts (GameContext.enabled is false) steps the game between frames.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the activity and makes the GL surface (Play.start), and checks the view it made. */
    private static GameRenderer start(Play play) throws Exception {
        GameRenderer renderer = play.start();
        assertSame(play.view, GameContext.frameLayout.getChildAt(0));
        assertTrue(play.view.gameThread.isAlive());
        return renderer;
    }

    /** Job 1: the start runs GameController.init on the first frame, which opens kind 0. */
    @Test
    public void startDrawsFirstFrame() throws Exception {
        Play play = new Play();
        try {
            GameRenderer renderer = start(play);
            assertFalse(GameController.isInitialized());
            int before = play.gl.calls;

            play.gl(() -> renderer.onDrawFrame(play.gl));

            assertFalse(renderer.firstFrame);
            assertTrue(GameController.isInitialized());
            assertSame(GameController.state, GameContext.handler.getState());
            GameState game = GameController.state.game;
            assertSame(GameState.getInstance(), game);
            SceneManager scenes = game.saveBase;
            assertEquals(0, scenes.currentKind);
            assertTrue(scenes.sprites.get(0) instanceof LoginState);
            assertTrue("the frame made GL calls", play.gl.calls > before);
            assertTrue(play.gl.enabled.contains(GL10.GL_TEXTURE_2D));
        } finally {
            play.stop();
        }
    }

    /** Job 2: the splash (kind 0, layout 133) steps its frames and opens the title, kind 1. */
    @Test
    public void splashOpensTitle() throws Exception {
        Play play = new Play();
        try {
            GameRenderer renderer = start(play);
            play.gl(() -> renderer.onDrawFrame(play.gl));
            SceneManager scenes = GameController.state.game.saveBase;
            LoginState splash = (LoginState) scenes.sprites.get(0);

            long end = System.currentTimeMillis() + 30000;
            while (scenes.currentKind == 0) {
                if (System.currentTimeMillis() > end) {
                    fail("splash still up after 30 s, tick " + splash.tick + " level " + splash.level);
                }
                play.gl(() -> renderer.onDrawFrame(play.gl));
            }
            assertTrue(splash.started);
            assertNotNull(splash.pages);
            assertEquals(splash.maxLevel, splash.level);
            assertEquals(1, scenes.currentKind);
            assertEquals(0, scenes.history.get(0));
            assertNull(GameController.state.game.errorMessage);
        } finally {
            play.stop();
        }
    }
}
