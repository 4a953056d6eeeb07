/*
 * A scene that pushes a resource pack and builds its render resource list on construction; update
 * clears the list, resets the sprites and pops the pack. Each frame, updateTree forwards input to
 * the renderer and leaves through its parent when the renderer answers 10. draw places the
 * renderer at the scene's global position, starts the layer images once loaded, then draws the
 * renderer and the sprites.
 */
package app.mine2;

import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.Sprite;
import sprite.Scene;

public final class MineScene extends Scene {

    public app.layout.Sprite boardLayer;
    public app.layout.Sprite markLayer;
    public app.layout.Sprite flagLayer;
    public app.layout.Sprite infoLayer;
    public AnimationCursor renderer;
    public PageList resources;

    public MineScene() {
        GameState state = GameState.getInstance();
        state.serverLogic.pushPak();
        resources = state.buildRenderInfo();
    }

    @Override
    public final void update() {
        resources.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public final boolean isBusy() {
        // The scene reports itself busy while it still has child sprites.
        return Sprite.hasChildren(this);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        int resp = renderer.processInput();
        switch (resp) {
            case 10:
                MoveAnimation anim = new MoveAnimation();
                // Response 10 starts a MoveAnimation and asks the parent to remove this scene with
                // it; other responses are ignored.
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
        renderer.offsetX = (short) Sprite.getGlobalX(this);
        renderer.offsetY = (short) Sprite.getGlobalY(this);
        // The renderer's scale field receives the colour computed from zOrder and alpha.
        int color = Painter.multiplyColor(zOrder, alpha);
        renderer.scale = color;
        // Start the layer animations once their resource is loaded.
        if (!boardLayer.loaded && boardLayer.image.model.isDone()) {
            boardLayer.image.setColumn(0);
            boardLayer.loaded = true;
            markLayer.image.setColumn(1);
            markLayer.loaded = true;
            flagLayer.image.setColumn(2);
            flagLayer.loaded = true;
            infoLayer.image.setColumn(3);
            infoLayer.loaded = true;
        }
        renderer.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void addSprite(Sprite child, Actor position) {
        Scene.addSprite(this, child, position);
    }

    @Override
    public final Rect2 getImage(int maxRange) {
        return renderer.boundsFor(maxRange);
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void removeSprite(Sprite child, Actor position) {
        Scene.removeSprite(this, child, position);
    }

    @Override
    public final Sprite findChild(Text name, boolean param2) {
        return null;
    }
}
