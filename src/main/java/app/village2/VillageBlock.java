/*
 * A layout-backed scene block that draws its AnimationCursor and then its children, and closes
 * itself when the layout reports action 1. On each tick it sizes the owner sprite to layout region
 * 6, placed at point. owner comes from the static current at construction, and scene is built when
 * the fields are initialised.
 */
package app.village2;

import app.dialog.ScrollableList;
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

public final class VillageBlock extends Scene {

    public AnimationCursor node;
    public FinishHandler listener;
    public ScrollableList parent2;
    /**
     * Top-left corner used for owner's bounds; it must be set before updateTree runs while owner
     * is non-null.
     */
    public Rect2 point;
    public Sprite owner = (Sprite) current;
    public PageList scene = game.buildRenderInfo();

    @Override
    public final Sprite findChild(Text nameText, boolean recursive) {
        return Scene.findSprite(this, nameText, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        // Updates the attached list first, then clears the render info and children and notifies
        // the listener with null.
        if (this.parent2 != null) {
            this.parent2.update();
        }

        this.scene.clear();
        Scene.resetSprites(this);
        if (this.listener != null) {
            this.listener.detach(null);
        }

    }

    @Override
    public final void addChild(Actor sprite) {
        Sprite.addPending(this, sprite);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor animation) {
        Scene.addSprite(this, sprite, animation);
    }

    @Override
    public final void draw(Painter g) {
        int scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.node.offsetX = (short) Sprite.getGlobalX(this);
        this.node.offsetY = (short) Sprite.getGlobalY(this);
        this.node.scale = scale;
        this.node.draw(g);
        Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        int action = this.node.processInput();
        switch (action) {
            case 1:
                game.playerStats.playSound(0);
                // Removes this block from its parent, passing a MoveAnimation started on it.
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);
                break;
        }

        // Keeps owner at point, with the width and height of region 6, on every tick.
        if (this.owner != null) {
            Rect2 area = this.node.boundsFor(6);
            Sprite.setBounds(this.owner, this.point.x, this.point.y, area.width, area.height);
        }

        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor animation) {
        Scene.removeSprite(this, sprite, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
