/*
 * Draws one cell of the market grid for a bound CounterHolder. The cell chooses a frame of its
 * canvas from the item's state: 8 for no item, 7 for a zero value, and otherwise 5 when normal or
 * 6 when selected. For the last two it fills the icon and count nodes of that frame. The icon
 * image is assigned immediately but is placed only in draw, once its model reports done. setCanvas
 * must run before use because it fixes the cell's size, and createItem builds further cells from
 * this one's canvas.
 */
package app.shop3;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.stats.CounterHolder;
import app.dialog.GridItem;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ItemDetailScene extends GridItem {
    public AnimationCursor canvas;
    public app.layout.Sprite iconView;
    public CounterHolder item;
    public boolean wasSelected;
    public PageList layer;
    public CounterHolder selectedItem;

    public final void setCanvas(AnimationCursor animationCursor) {
        this.canvas = animationCursor;
        // The cell size is taken from frame 5, so every cell keeps that size whatever frame it
        // later shows.
        this.canvas.frameIndex = 5;
        this.canvas.refreshSize();
        this.screenWidth = this.canvas.width;
        this.screenHeight = this.canvas.height;
    }

    @Override
    public final void update() {
        if (layer != null) {
            layer.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState c) {
        item = (CounterHolder) c;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void addChild(Actor elem) {
        addPending(this, elem);
    }

    @Override
    public final void addSprite(Sprite elem, Actor anchor) {
        addSprite(this, elem, anchor);
    }

    @Override
    public final void removeSprite(Sprite elem, Actor anchor) {
        removeSprite(this, elem, anchor);
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    @Override
    public final Sprite findChild(Text targetName, boolean recursive) {
        return findSprite(this, targetName, recursive);
    }

    @Override
    public final void draw(Painter g) {
        Scene.drawScene(this, g);
        canvas.offsetX = (short) Sprite.getGlobalX(this);
        canvas.offsetY = (short) Sprite.getGlobalY(this);
        canvas.width = (short) screenWidth;
        canvas.height = (short) screenHeight;
        canvas.scale = Painter.multiplyColor(zOrder, alpha);
        // Runs once per icon: loaded is reset to false whenever a new image is assigned and set
        // true here. The icon is centered in node 2's bounds, or in node 7's when node 2 has none,
        // as with the icon node used by frame 6.
        if (iconView != null && !iconView.loaded && iconView.image.model.isDone()) {
            Rect2 r = canvas.boundsFor(2);
            if (r == null) {
                r = canvas.boundsFor(7);
            }
            GameState.adjustViewCentered(iconView, r, 3);
            iconView.loaded = true;
        }
        canvas.draw(g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        canvas.processInput();
        // When the grid rebinds this cell to another item, the normal layout is rebuilt at once;
        // onShown records the new item so this fires only once.
        if (selectedItem != item) {
            onShown();
        }
        // Acts only when selected changes, not on every frame.
        if (wasSelected != selected) {
            wasSelected = selected;
            if (wasSelected) {
                // Same as onShown except that it uses frame 6 with icon node 7 and count node 8.
                selectedItem = item;
                if (item == null) {
                    canvas.frameIndex = 8;
                    iconView = null;
                } else {
                    int value = item.getValue();
                    // A zero value shows frame 7 with no icon; for example a value of 3 shows
                    // frame 6 with the text 3.
                    if (value == 0) {
                        canvas.frameIndex = 7;
                        iconView = null;
                    } else {
                        canvas.frameIndex = 6;
                        iconView = (app.layout.Sprite) canvas.nodeAt(7);
                        ((ButtonView) canvas.nodeAt(8)).text = Text.fromInt(value);
                        Text slotText = Text.fromInt(item.slot);
                        iconView.image = game.serverLogic.getPak(slotText, null);
                        iconView.loaded = false;
                    }
                }
            } else {
                // On deselection the cell returns to the normal frame 5 layout.
                onShown();
            }
        }
        Scene.handleInput(this);
    }

    @Override
    public final BaseState getItemData() {
        return item;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        // Recording the item stops the comparison in updateTree from firing again for it.
        selectedItem = item;
        if (item == null) {
            canvas.frameIndex = 8;
            iconView = null;
        } else {
            int value = item.getValue();
            if (value == 0) {
                canvas.frameIndex = 7;
                iconView = null;
            } else {
                canvas.frameIndex = 5;
                iconView = (app.layout.Sprite) canvas.nodeAt(2);
                ((ButtonView) canvas.nodeAt(3)).text = Text.fromInt(value);
                Text slotText = Text.fromInt(item.slot);
                iconView.image = game.serverLogic.getPak(slotText, null);
                iconView.loaded = false;
            }
        }
    }

    @Override
    public final GridItem createItem() {
        // Each new cell is built from canvas.copy() and sized by setCanvas, rather than sharing
        // this cell's canvas field.
        AnimationCursor animationCursor = this.canvas.copy();
        ItemDetailScene itemScene = new ItemDetailScene();
        itemScene.setCanvas(animationCursor);
        return itemScene;
    }
}
