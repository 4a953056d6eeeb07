package app.battle8;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * The map editor's teleport target window: shows the target cell (gridX, gridY). The ok button
 * (node 0x37) hands the cell as a Position to callback and closes; cancel (node 0x38) only closes.
 */
public final class ConfirmWindow extends Scene {
    public FinishHandler callback;
    public int gridX;
    public int gridY;
    public PageList loader;
    public AnimationCursor view;
    public ButtonView okButton;
    public ButtonView cancelButton;

    public ConfirmWindow() {
        game.serverLogic.pushPak();
        loader = game.buildRenderInfo();
        callback = null;
    }

    public final void close() {
        if (!removing) {
            this.parent.removeSprite(this, null);
        }
    }

    @Override
    public final Sprite findChild(Text text, boolean recursive) {
        return Scene.findSprite(this, text, recursive);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor command) {
        Scene.addSprite(this, sprite, command);
    }

    @Override
    public final void addChild(Actor sprite) {
        Sprite.addPending(this, sprite);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor command) {
        Scene.removeSprite(this, sprite, command);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        if (okButton != null) {
            okButton.text = Text.fromInt(gridX).concat(",").appendInt(gridY);
        }
        switch (view.processInput()) {
            case 0x37: {
                Position target = new Position();
                target.x = gridX;
                target.y = gridY;
                if (callback != null) {
                    callback.detach(target);
                }
                close();
                break;
            }
            case 0x38:
                close();
                break;
            default:
                break;
        }
        handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        view.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void update() {
        loader.clear();
        resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public final Rect2 getImage(int index) {
        return view.boundsFor(index);
    }
}
