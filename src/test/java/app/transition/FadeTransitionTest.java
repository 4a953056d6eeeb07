package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.engine.SceneManager;
import app.pet.ui.PetListScreen;
import app.platform.Rect2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class FadeTransitionTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * The engine under every job that opens a scene (e.g. job 36), SceneManager.createScene with a
     * fade (mode 1) while another fade runs: a scene opened while the world is still darkening
     * (the profile, kind 15, not yet shown) takes the profile's place in that fade; opened while
     * the profile fades in, it fades the profile out. Either way the last one opened ends up
     * alone, taking input, and the history holds the world and the profile.
     */
    @Test
    public void sceneOpenedDuringAFadeReplacesTheOneOpenedLast() throws Exception {
        play = new Play();
        play.toWorld();
        SceneManager scenes = play.scenes();

        // The profile by the HUD's portrait (node 2). While a fade runs no scene takes input, so
        // the scenes opened during the fades below are opened by the scene manager's opener.
        Rect2 portrait = Hud.hud(play).viewTemplate.boundsFor(2);
        play.press(portrait.x + portrait.width / 2, portrait.y + portrait.height / 2);
        play.frames(3);
        play.release(portrait.x + portrait.width / 2, portrait.y + portrait.height / 2);
        play.until("the profile opened", 5, () -> scenes.currentKind == 15);
        assertEquals("the world still fading out", 2, scenes.sprites.size());
        GameStep.run(play, () -> play.game().saveBase.createScene(11, 1, false));
        untilAlone(PetListScreen.class, 11, 4, 15);

        GameStep.run(play, () -> play.game().saveBase.createScene(15, 1, false));
        play.until("the profile fading in", 10, () -> play.current() instanceof app.session.BattleScreen
                && play.current().active && scenes.sprites.size() == 1 && scenes.children.size() > 0);
        GameStep.run(play, () -> play.game().saveBase.createScene(4, 1, false));
        untilAlone(app.city.LevelScene.class, 4, 11, 15);
    }

    /** Waits until a scene of the type is the only one, taking input; checks the history's end. */
    private void untilAlone(Class<?> type, int kind, int before, int previous) throws Exception {
        SceneManager scenes = play.scenes();
        play.until("the " + type.getSimpleName() + " alone, taking input", 20, () -> scenes.sprites.size() == 1
                && scenes.children.size() == 0 && type.isInstance(play.current()) && play.current().interactive);
        assertEquals(kind, scenes.currentKind);
        int last = scenes.history.size() - 1;
        assertTrue("history " + scenes.history.size(), last >= 1);
        assertEquals(before, scenes.history.get(last - 1));
        assertEquals(previous, scenes.history.get(last));
    }
}
