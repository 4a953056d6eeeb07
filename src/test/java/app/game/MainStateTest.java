package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.model.SessionInfo;
import app.platform.ObjectList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MainStateTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** The clock copy processMessages makes on every game step; a new object each step. */
    private Object stepMark() {
        return play.game().mapHolder2;
    }

    /**
     * The step mark once the game has stopped stepping: a step the game thread began before the
     * hold may end after it (the frame drawn next lets it go on), so the mark is taken once three
     * frames have gone by without a step.
     */
    private Object quietMark() throws Exception {
        Object[] last = { stepMark() };
        int[] quiet = { 0 };
        play.until("the step begun before the hold to end", 5, () -> {
            quiet[0] = last[0] == stepMark() ? quiet[0] + 1 : 0;
            last[0] = stepMark();
            return quiet[0] >= 3;
        });
        return last[0];
    }

    private boolean queued(int event) {
        ObjectList events = play.game().emptyText2;
        for (int i = 0; i < events.size(); i++) {
            if (((SessionInfo) events.get(i)).code == event) {
                return true;
            }
        }
        return false;
    }

    /**
     * Job 11: the Back key pauses the game (event 18) and asks "您确定要退出游戏？"; while it asks
     * the game does not step, and "否" goes back to the game (event 19), which steps again.
     */
    @Test
    public void backKeyAsksBeforeQuittingAndNoGoesOn() throws Exception {
        play = new Play();
        play.start();
        play.untilKind(2, 30);

        play.view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.frames(2);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("您确定要退出游戏？", shadowOf(ask).getMessage().toString());
        assertTrue(play.view.quitDialogShown);
        Object mark = quietMark();
        play.frames(5);
        assertSame("no game step while the quit question shows", mark, stepMark());

        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        play.until("the game to step again", 5, () -> !play.view.quitDialogShown && stepMark() != mark);
        assertFalse(ask.isShowing());
        assertEquals(2, play.scenes().currentKind);
    }

    /**
     * Job 11: leaving the app (onPause) stops the game's steps and queues event 18 for the game;
     * coming back (onResume) queues event 19 and the game steps on, taking both events.
     */
    @Test
    public void pauseHoldsTheGameUntilResume() throws Exception {
        play = new Play();
        play.start();
        play.untilKind(2, 30);

        play.controller.pause();
        play.until("the pause event held in the queue", 5, () -> play.view.paused && queued(18));
        Object mark = quietMark();
        play.frames(5);
        assertSame("no game step while paused", mark, stepMark());

        play.controller.resume();

        play.until("the game to take the pause and resume events", 5,
                () -> stepMark() != mark && !queued(18) && !queued(19));
        assertFalse(play.view.paused);
        assertNotSame(mark, stepMark());
    }
}
