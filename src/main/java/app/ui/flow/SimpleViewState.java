package app.ui.flow;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.stage.DungeonStage;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/** Simple view state for dungeon stage items; minimal layout management. */
public final class SimpleViewState extends GridItem {

    /**
     * Only the template built in ScreenController.startSession loads a layout. Copies from
     * createItem leave it null.
     */
    public PageList layout;
    public AnimationCursor scene;
    public DungeonStage model;

    /* searches children by ID */
    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    /* items have no child bounds */
    @Override
    public final Rect2 getImage(int n) {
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

    /* binds dungeon stage data as the model */
    @Override
    public final void bindData(BaseState data) {
        // Throws ClassCastException unless the grid binds a DungeonStage.
        model = (DungeonStage) data;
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

    /* sets initial animation cursor and reads size from it */
    public final void setCursor(AnimationCursor cursor) {
        scene = cursor;
        // Set before refreshSize so the size comes from frame 37, the unselected frame that
        // updateTree also uses.
        scene.frameIndex = 37;
        scene.refreshSize();
        screenWidth = scene.width;
        screenHeight = scene.height;
    }

    /* renders animation at current position and size */
    @Override
    public final void draw(Painter canvas) {
        // Narrowed to short, so values outside its range wrap. Size is pushed too, because the
        // cursor's own width and height may differ from the item's.
        scene.offsetX = (short) getGlobalX(this);
        scene.offsetY = (short) getGlobalY(this);
        scene.width = (short) screenWidth;
        scene.height = (short) screenHeight;
        scene.scale = Painter.multiplyColor(zOrder, alpha);
        scene.draw(canvas);
    }

    /* re-renders animation and swaps frame based on selection */
    @Override
    public final void updateTree() {
        scene.processInput();
        if (selected) {
            // Frame 38 shows a selected item, 37 an unselected one.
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

    /* returns the bound dungeon stage model */
    @Override
    public final BaseState getItemData() {
        return model;
    }

    /* copies the animation cursor into a new instance */
    @Override
    public final GridItem createItem() {
        // The copy starts with no layout and no model. bindData must run before onShown reads
        // model.dunId.
        AnimationCursor cur = scene.copy();
        SimpleViewState copy = new SimpleViewState();
        copy.setCursor(cur);
        return copy;
    }

    /* marks the view as hidden */
    @Override
    public final void onHidden() {
        active = false;
    }

    /* marks the view as visible and binds the dungeon ID from the model */
    @Override
    public final void onShown() {
        active = true;
        // Node 8 must be a ButtonView, or the cast throws. The label is the raw dunId.
        ButtonView b = (ButtonView) scene.nodeAt(8);
        b.text = model.dunId;
    }
}
