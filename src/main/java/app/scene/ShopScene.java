/*
 * Lays out a paged scroll area above a bottom list and keeps them in sync: each update sizes both,
 * marks the page whose centre is on screen as the list's selection, and when the scroll is at rest
 * eases the scroll position onto that page.
 */
package app.scene;

import app.platform.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.dialog.ScrollBar;
import app.dialog.ScrollableList;
import app.platform.Arrays;
import app.platform.Painter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ShopScene extends Scene {
    public ScrollBar owner;
    public ScrollableList target;
    public int margin = 4;

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int i) {
        return null;
    }

    @Override
    public final void update() {
        Scene.resetSprites(this);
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
    public final void draw(Painter painter) {
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // isMoved is sampled before handleInput runs, and that value decides the easing below.
        boolean moving = GameState.isMoved();
        Scene.handleInput(this);
        this.owner.screenWidth = this.screenWidth;
        // owner gets the height left above target and the margin, e.g. 320 - 40 - 4 = 276.
        this.owner.screenHeight = this.screenHeight - this.target.screenHeight - this.margin;
        this.target.posY = this.screenHeight - this.target.screenHeight;
        this.target.resizeToContent();
        // target is centred after resizeToContent has set its width.
        this.target.posX = (this.screenWidth - this.target.screenWidth) / 2;
        int count = this.owner.sprites.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Sprite child = (Sprite) this.owner.sprites.get(i);
                child.screenWidth = this.screenWidth;
                // A page counts as current when its centre lies within the screen; if several do,
                // the last one wins.
                int center = child.posX + (this.screenWidth / 2);
                if (center >= 0 && center < this.screenWidth) {
                    this.target.selectedIndex = i;
                }
            }
            // Once the list is at rest, ease it towards the selected page.
            if (this.owner.flingVelocity == 0 && !moving) {
                // The goal is in width × 100 units: page 2 of a 240-wide screen gives -48000.
                int goal = 0 - (this.target.selectedIndex * this.screenWidth * 100);
                if (goal != this.owner.scrollPos) {
                    int limit = this.screenWidth * 100;
                    this.owner.scrollPos = Arrays.approach(this.owner.scrollPos, goal, 50, limit, 100);
                }
            }
        }
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
