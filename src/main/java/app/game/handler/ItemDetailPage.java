/*
 * Grid item that shows one Text value in a layout view and changes its frame and label colour with
 * selection. setView prepares a view: it fixes frame 31, takes node 14 as the label and remembers
 * that label's colour so draw can restore it when the item is deselected. createItem builds each
 * new item from a copy of the view, bindData stores the text, and onShown writes it into node 14.
 * draw places and sizes the view from the item's own position and dimensions every frame.
 */
package app.game.handler;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * 文本网格子项 - 网格中单个项（带选中高亮）
 * Text grid item - highlighted while selected
 */
public final class ItemDetailPage extends GridItem {
    public Text item;
    public AnimationCursor view;
    public PageList timer;
    /**
     * The label colour captured in setView. draw restores it whenever the item is not selected.
     */
    public int savedValue;

    public ButtonView label;

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int animIdx) {
        return null;
    }

    @Override
    public final void update() {
        if (timer != null) {
            timer.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.item = (Text) data;
    }

    @Override
    public final void addSprite(Sprite sprite, Actor name) {
        Scene.addSprite(this, sprite, name);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor name) {
        Scene.removeSprite(this, sprite, name);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void draw(Painter g) {
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        view.width = (short) screenWidth;
        view.height = (short) screenHeight;
        view.scale = Painter.multiplyColor(zOrder, alpha);
        // A selected item uses frame 30 and colour -1, and an unselected one uses frame 31 and the
        // saved colour, so toggling selection never loses the original label colour.
        if (selected) {
            view.frameIndex = 30;
            label.color = -1;
        } else {
            view.frameIndex = 31;
            label.color = savedValue;
        }
        view.draw(g);
    }

    public final void setView(AnimationCursor view) {
        this.view = view;
        this.view.frameIndex = 31;
        this.label = (ButtonView) this.view.nodeAt(14);
        // The colour has to be read here, before draw first overwrites it, or the unselected
        // colour would be lost.
        this.savedValue = label.color;
        this.view.refreshSize();
        // The item's screen size is copied from the view only after refreshSize has run.
        screenWidth = this.view.width;
        screenHeight = this.view.height;
    }

    @Override
    public final void updateTree() {
        view.processInput();
    }

    @Override
    public final BaseState getItemData() {
        return item;
    }

    @Override
    public final GridItem createItem() {
        // Each new item is built from a copy of this item's view and goes through setView, which
        // re-reads node 14 and its colour from that copy.
        AnimationCursor viewCopy = view.copy();
        ItemDetailPage item = new ItemDetailPage();
        item.setView(viewCopy);
        return item;
    }

    @Override
    public final void onHidden() {
    }

    /**
     * The shown text comes from item, so bindData must run before the item is shown.
     */
    @Override
    public final void onShown() {
        ((ButtonView) view.nodeAt(14)).text = item;
    }
}
