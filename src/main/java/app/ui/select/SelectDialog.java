/*
 * A dialog scene that draws its panel layout and then its child sprites, and reads the panel's
 * input on each update. Picks arrive through choose and closes through close, both from outside or
 * from panel button 2. After the first close, both return at once, so any later pick or close is
 * ignored.
 */
package app.ui.select;

import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.map2.MapCell;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * The choice of one reward on a treasure-board cell (layout 117, frame 35): the offered rewards
 * scroll in list, inside the panel's area 20. Picking one stores it in chosen, tells callback
 * (with the SelectItem) and closes the dialog; button 2 of the panel, or a row's close button,
 * closes it without a pick.
 */
public final class SelectDialog extends Scene {
    public FinishHandler callback;
    public MapCell cell;
    public PageList layouts;
    public AnimationCursor panel;
    public ScrollableList list;
    public SelectItem chosen;
    /**
     * Set by the first close and never cleared, so the fade-out and removal start only once.
     */
    private boolean closing;

    public SelectDialog() {
        this.layouts = this.game.buildRenderInfo();
    }

    public final void choose(SelectItem item) {
        if (this.closing) {
            return;
        }
        // Set before the callback runs, so the callback can already read chosen.
        this.chosen = item;
        if (this.callback != null) {
            this.callback.detach(item);
        }
        this.close();
    }

    public final void close() {
        if (this.closing) {
            return;
        }
        this.closing = true;
        MoveAnimation fade = new MoveAnimation();
        MoveAnimation.start(fade, this, true, 6, 255, 0);
        // The parent removes the dialog through the fade animation rather than at once.
        this.parent.removeSprite(this, fade);
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return this.panel.boundsFor(index);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        // Recomputed on every draw so the panel follows the dialog's global position and current
        // alpha.
        this.panel.offsetX = (short) Sprite.getGlobalX(this);
        this.panel.offsetY = (short) Sprite.getGlobalY(this);
        this.panel.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.panel.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // Only panel button 2 is handled here; rewards are picked through the rows' buttons, which
        // call choose or close.
        if (this.panel.processInput() == 2) {
            this.game.playerStats.playSound(0);
            this.close();
        }
        Scene.handleInput(this);
    }

    @Override
    public final void update() {
        // The dialog owns its layouts, so it clears them before resetting its sprites.
        this.layouts.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
