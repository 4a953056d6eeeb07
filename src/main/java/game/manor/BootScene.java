package game.manor;

import app.platform.Rect2;
import app.platform.Text;

import app.GameSession;
import app.stats.PlayerStats;
import app.platform.Painter;
import app.platform.Sound;
import app.state.main.MainState;
import scene.Scene;
import sprite.Actor;
import sprite.Sprite;
import sprite.SpriteTree;

/**
 * Entry scene. On its first tick it builds the main state and adds it as the only root sprite;
 * after that it just updates the sprite tree and passes input to it.
 */
public final class BootScene extends Scene {

    public boolean started;

    @Override
    public Sprite findChild(Text name, boolean recursive) { return SpriteTree.findSprite(this, name, recursive); }

    @Override
    public Rect2 getImage(int id) { return null; }

    @Override
    public void update() {
        SpriteTree.resetSprites(this);
        game.serverLogic.reset();
    }

    @Override
    public void addChild(Actor action) { Sprite.addPending(this, action); }

    @Override
    public void addSprite(Sprite sprite, Actor parent) { SpriteTree.addSprite(this, sprite, parent); }

    @Override
    public void draw(Painter g) { SpriteTree.drawScene(this, g); }

    @Override
    public void updateTree() {
        if (!started) {
            // Set before the setup runs, so the setup happens only once however many ticks follow.
            started = true;
            game.serverLogic.start();

            PlayerStats data = game.playerStats;
            Sound.stopSound();
            GameSession.getInstance().nameThree = new Text();
            MainState state = new MainState();
            state.owner = this;
            state.nextState = null;
            // Page set 2 is loaded, and its view starts at frame 0 and covers the full screen
            // before the state is attached with no parent.
            state.pages.load(2, -1);
            state.layer = state.pages.createView(2);
            state.layer.frameIndex = 0;
            state.layer.setBounds(0, 0, state.screenWidth, state.screenHeight);
            SpriteTree.addSprite(this, state, null);
        }
        SpriteTree.updateScene(this);
        SpriteTree.handleInput(this);
    }

    @Override
    public void removeSprite(Sprite sprite, Actor parent) { SpriteTree.removeSprite(this, sprite, parent); }

    @Override
    public boolean isBusy() { return Sprite.hasChildren(this); }
}
