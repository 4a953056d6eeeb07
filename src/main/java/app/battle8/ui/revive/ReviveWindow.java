package app.battle8.ui.revive;

import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * The map editor's event window for a dialogue cell (type 12): stageList lists the script's event
 * keys (the dialogue), optionList the event kinds. Picking a key shows it in layer; picking a kind
 * then hands [dialogue, event] to callback and closes the window (ReviveWindowHandler).
 */
public final class ReviveWindow extends Scene {
    public FinishHandler callback;
    public PageList loader;
    public AnimationCursor view;
    public GameLayer layer;
    public ScrollableList stageList;
    public ScrollableList optionList;
    /** The event key picked in stageList, or null. */
    public Text dialogue;

    public ReviveWindow() {
        game.serverLogic.pushPak();
        loader = game.buildRenderInfo();
        callback = null;
        dialogue = null;
    }

    /** Closes the window. */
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
        if (view.processInput() > 0) {
            // Any button of the window itself cancels it.
            close();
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
