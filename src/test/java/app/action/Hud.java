package app.action;

import static org.junit.Assert.assertNotNull;

import app.base.GameController;
import app.platform.IntHolder;
import app.platform.ObjectList;

import java.lang.reflect.Field;

import sprite.Scene;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

/**
 * Test helper for the Part E jobs: finds things in the running game's scene tree and opens a
 * screen the way the world's HUD does (its activity list's ActionHandler, branch 2), inside the
 * game's own lock so the game thread does not step at the same time.
 */
public final class Hud {

    private Hud() {
    }

    /** Runs a piece of game code under the lock that serialises the game's steps and draws. */
    public static void inGame(Runnable code) throws Exception {
        Field field = GameController.class.getDeclaredField("lock");
        field.setAccessible(true);
        synchronized (field.get(null)) {
            code.run();
        }
    }

    /** The classes of the scene tree, one a line, for failure messages. */
    public static String tree(Object node, String indent) {
        StringBuilder sb = new StringBuilder("\n").append(indent).append(node == null ? "null" : node.getClass().getName());
        if (node instanceof Scene && ((Scene) node).sprites != null && indent.length() < 16) {
            ObjectList children = ((Scene) node).sprites;
            for (int i = 0; i < children.size(); i++) {
                sb.append(tree(children.get(i), indent + "  "));
            }
        }
        return sb.toString();
    }

    /** The world's HUD (app.action.VillageScene). */
    public static VillageScene hud(Play play) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (GameStep.find(play, VillageScene.class) == null && System.currentTimeMillis() < end) {
            play.frame();
        }
        VillageScene hud = GameStep.find(play, VillageScene.class);
        assertNotNull("no HUD in the world:" + tree(play.scenes(), "") + " popups:" + tree(play.game().mapState, ""), hud);
        return hud;
    }

    /** Opens entry n of the HUD's activity list as a tap on it does (ActionHandler branch 2). */
    public static void open(Play play, int entry) throws Exception {
        VillageScene hud = hud(play);
        inGame(() -> {
            ActionHandler handler = new ActionHandler();
            handler.setState(hud, 2);
            IntHolder chosen = new IntHolder();
            chosen.value = entry;
            handler.detach(chosen);
        });
    }
}
