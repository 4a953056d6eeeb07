package app.mine2;

import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.GameState;
import app.layout.AnimationCursor;
import engine.layout.Layer;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import scene.Node;
import sprite.Scene;

public final class MineScene extends Scene {

    public Layer boardLayer;
    public Layer markLayer;
    public Layer flagLayer;
    public Layer infoLayer;
    public AnimationCursor renderer;
    public PageList resources;

    /**
     * Begins the server logic that update() ends; resources holds the render info built here and
     * is cleared in update().
     */
    public MineScene() {
        GameState state = GameState.getInstance();
        state.serverLogic.begin();
        resources = state.buildRenderInfo();
    }

    @Override
    public final void update() {
        resources.clear();
        Scene.resetSprites(this);
        game.serverLogic.end();
    }

    @Override
    public final boolean isBusy() {
        return Node.checkBusy(this);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // A render result of 10 starts a MoveAnimation and removes this scene from its parent with
        // it. Every other result is ignored.
        int resp = renderer.render();
        switch (resp) {
            case 10:
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                parent.removeSprite(this, anim);
                break;
            default:
                break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        // Global coordinates are narrowed to short, so positions outside the short range wrap.
        renderer.offsetX = (short) Node.getGlobalX(this);
        renderer.offsetY = (short) Node.getGlobalY(this);
        int color = Painter.multiplyColor(zOrder, alpha);
        renderer.scale = color;
        // Start the layer animations once their resource is loaded.
        if (!boardLayer.playing && boardLayer.animation.resource.isLoaded()) {
            // The playing flags keep this from restarting the animations every frame. Only
            // boardLayer's resource is checked before all four layers start on animations 0 to 3.
            boardLayer.animation.play(0);
            boardLayer.playing = true;
            markLayer.animation.play(1);
            markLayer.playing = true;
            flagLayer.animation.play(2);
            flagLayer.playing = true;
            infoLayer.animation.play(3);
            infoLayer.playing = true;
        }
        renderer.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void addSprite(Node child, Actor position) {
        Scene.addScene(this, child, position);
    }

    @Override
    public final Rect2 getImage(int maxRange) {
        return renderer.boundsFor(maxRange);
    }

    @Override
    public final void addChild(Actor animation) {
        Node.addPending(this, animation);
    }

    @Override
    public final void removeSprite(Node child, Actor position) {
        Scene.removeScene(this, child, position);
    }

    /**
     * Always returns null, so no child is ever found by name here.
     */
    @Override
    public final Node findChild(Text name, boolean param2) {
        return null;
    }
}
