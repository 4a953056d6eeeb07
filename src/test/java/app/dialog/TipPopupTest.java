package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.city.LevelScene;
import app.layout.GameLayer;
import app.tip.TipPopup;
import sprite.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class TipPopupTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 20: tapping the HUD's gold shows a tip popup with the gold the server keeps for the
     * player; the next press (on the clock, which does nothing else) closes it.
     */
    @Test
    public void goldTipShowsTheServersGoldAndClosesOnAPress() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        LevelScene world = (LevelScene) play.current();
        Scene popups = play.game().uiEngine;

        play.tap(world.controller.viewTemplate, 24);
        play.until("the tip popup", 10, () -> GameStep.find(popups, TipPopup.class) != null);
        TipPopup popup = GameStep.find(popups, TipPopup.class);
        assertEquals("金币：" + role.values[GameServer.GOLD], ((GameLayer) popup.canvas.nodeAt(9)).text.toString());

        play.tap(world.controller.viewTemplate, 1);
        play.until("the tip popup to close", 10, () -> GameStep.find(popups, TipPopup.class) == null);
    }
}
