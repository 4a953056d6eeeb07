package app.battle8;

import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import game.animation.MoveAnimation;
import sprite.Scene;

/**
 * A window of the magic tower and the map editor: it holds a pak level of its own while open
 * (pushed here, popped when it is released) and draws one layout form (form()) under its sprites.
 * Each window keeps its own fields and names them through form() and pages().
 */
public abstract class FormWindow extends Scene {

    protected FormWindow() {
        game.serverLogic.pushPak();
    }

    /** The form the window draws under its sprites. */
    protected abstract AnimationCursor form();

    /** The layout pages the window loaded; cleared when it is released. */
    protected abstract PageList pages();

    /** Runs once the window is released (its pages cleared, its pak level popped). */
    protected void closed() {
    }

    /** Closes the window at once. */
    public void close() {
        if (!removing) {
            this.parent.removeSprite(this, null);
        }
    }

    /** Closes the window with a fade. */
    protected final void fadeOut() {
        if (removing) return;
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);
    }

    @Override
    public final void draw(Painter painter) {
        AnimationCursor view = form();
        view.offsetX = (short) getGlobalX(this);
        view.offsetY = (short) getGlobalY(this);
        view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        view.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void update() {
        pages().clear();
        resetSprites(this);
        game.serverLogic.popPak();
        closed();
    }

    @Override
    public final Rect2 getImage(int index) {
        return form().boundsFor(index);
    }
}
