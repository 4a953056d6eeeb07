/*
 * Boot scene that, on its first updateTree, stops sound, resets the session's nameThree and adds a
 * MainState child whose cursor is the view of page 2 stretched over the whole screen. After that
 * it only updates its children and routes input to them. update tears the sprites down and pops
 * the pak pushed at start, and isBusy stays true while any child remains.
 */
package game.manor;

import app.platform.Rect2;
import app.platform.Text;

import app.GameSession;
import app.stats.PlayerStats;
import app.platform.Painter;
import app.platform.Sound;
import app.state.main.MainState;
import sprite.Scene;
import sprite.Actor;
import sprite.Sprite;

public final class BootScene extends app.engine.Scene {

    public boolean started;

    @Override
    public Sprite findChild(Text name, boolean recursive) { return Scene.findSprite(this, name, recursive); }

    @Override
    public Rect2 getImage(int id) { return null; }

    @Override
    public void update() {
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public void addChild(Actor action) { Sprite.addPending(this, action); }

    @Override
    public void addSprite(Sprite sprite, Actor parent) { Scene.addSprite(this, sprite, parent); }

    @Override
    public void draw(Painter g) { Scene.drawScene(this, g); }

    @Override
    public void updateTree() {
        // started makes the setup run only once, and the pushPak here is balanced by the popPak in
        // update.
        if (!started) {
            started = true;
            game.serverLogic.pushPak();

            PlayerStats data = game.playerStats;
            Sound.stopSound();
            GameSession.getInstance().nameThree = new Text();
            MainState state = new MainState();
            // The MainState keeps a link back to this scene through boot and gets no finish
            // handler.
            state.boot = this;
            state.finishHandler = null;
            state.pages.load(2, -1);
            state.cursor = state.pages.createView(2);
            state.cursor.frameIndex = 0;
            state.cursor.setBounds(0, 0, state.screenWidth, state.screenHeight);
            Scene.addSprite(this, state, null);
        }
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public void removeSprite(Sprite sprite, Actor parent) { Scene.removeSprite(this, sprite, parent); }

    @Override
    public boolean isBusy() { return Sprite.hasChildren(this); }
}
