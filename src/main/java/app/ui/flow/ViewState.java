package app.ui.flow;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.stage.MapInfo;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/** Grid item bound to a MapInfo stage model; manages layout, animation, and item drawing. */
public final class ViewState extends GridItem {

    /**
     * Null on items made by createItem, so update checks it before clearing.
     */
    public PageList layout;
    public AnimationCursor scene;
    public MapInfo model;

    /* searches children by ID */
    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    /* items have no child bounds */
    @Override
    public final Rect2 getImage(int slot) {
        return null;
    }

    /* clears layout and registered children */
    @Override
    public final void update() {
        if (layout != null) {
            layout.clear();
        }
        Scene.resetSprites(this);
    }

    /* binds stage data as the model */
    @Override
    public final void bindData(BaseState data) {
        // Throws ClassCastException unless the grid binds a MapInfo.
        model = (MapInfo) data;
    }

    /* appends extra sprite */
    @Override
    public final void addChild(Actor s) {
        Sprite.addPending(this, s);
    }

    /* adds sprite to tree */
    @Override
    public final void addSprite(Sprite s, Actor a) {
        Scene.addSprite(this, s, a);
    }

    /* renders scene animation at current position and size */
    @Override
    public final void draw(Painter canvas) {
        // Narrowed to short, so values outside its range wrap. Pushed on every draw because the
        // item may have moved since setCursor.
        scene.offsetX = (short) getGlobalX(this);
        scene.offsetY = (short) getGlobalY(this);
        scene.width = (short) screenWidth;
        scene.height = (short) screenHeight;
        scene.scale = Painter.multiplyColor(zOrder, alpha);
        scene.draw(canvas);
    }

    /* sets initial animation cursor and reads size from it */
    public final void setCursor(AnimationCursor cursor) {
        scene = cursor;
        // Set before refreshSize so the item's size is taken from frame 37, the unselected frame.
        scene.frameIndex = 37;
        scene.refreshSize();
        screenWidth = scene.width;
        screenHeight = scene.height;
    }

    /* re-renders animation and swaps frame based on selection */
    @Override
    public final void updateTree() {
        scene.processInput();
        if (selected) {
            // Frame 38 marks a selected item, 37 an unselected one.
            scene.frameIndex = 38;
        } else {
            scene.frameIndex = 37;
        }
    }

    /* removes sprite from tree */
    @Override
    public final void removeSprite(Sprite s, Actor a) {
        Scene.removeSprite(this, s, a);
    }

    /* returns whether there are pending children */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /* returns the bound model */
    @Override
    public final BaseState getItemData() {
        return model;
    }

    /* copies the animation cursor into a new instance */
    @Override
    public final GridItem createItem() {
        // The copy gets the cursor returned by copy() and has no layout and no model until
        // bindData runs.
        AnimationCursor cur = scene.copy();
        ViewState copy = new ViewState();
        copy.setCursor(cur);
        return copy;
    }

    /* marks hidden */
    @Override
    public final void onHidden() {
        active = false;
    }

    /* marks visible and binds name from model */
    @Override
    public final void onShown() {
        active = true;
        // Node 8 must be a ButtonView and a model must already be bound, or this throws.
        ButtonView b = (ButtonView) scene.nodeAt(8);
        b.text = model.name.concatText(model.areaId);
    }
}
