package app.battle8.ui.result;

import app.dialog.ScrollGridView;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * The magic tower's floor list (layout 137, frame 32): a grid of the tower's maps in which picking
 * one enters it (ResultTopPopup); any button of the panel closes it. menu, when set, runs once the
 * panel is gone.
 */
public final class ResultScene extends Scene {
    public FinishHandler menu;
    public PageList pages;
    public AnimationCursor cursor;
    public ScrollGridView grid;

    public ResultScene() {
        game.serverLogic.pushPak();
        pages = game.buildRenderInfo();
        menu = null;
        grid = null;
    }

    /** Closes the panel with a fade. */
    public final void close() {
        if (removing) return;
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);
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
        if (cursor.processInput() > 0) {
            game.playerStats.playSound(0);
            close();
        }
        handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        cursor.offsetX = (short) Sprite.getGlobalX(this);
        cursor.offsetY = (short) Sprite.getGlobalY(this);
        cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        cursor.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void update() {
        pages.clear();
        resetSprites(this);
        game.serverLogic.popPak();
        if (menu != null) {
            FinishHandler h = menu;
            menu = null;
            h.detach(null);
        }
    }

    @Override
    public final Rect2 getImage(int index) {
        return cursor.boundsFor(index);
    }
}
