package app.ui.menu;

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

/** View state for a single dungeon stage item in the menu; binds stage name and handles selection visuals. */
public final class MenuState extends GridItem {

    /**
     * Never set in this class, so it stays null unless assigned from outside. update checks it
     * before clearing.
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

    /* renders animation at current position and size */
    @Override
    public final void draw(Painter canvas) {
        // Narrowed to short, so positions beyond the short range wrap. Size is reapplied each draw
        // so changes to screenWidth or screenHeight take effect.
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
        // Set before refreshSize so width and height are read from frame 37, the unselected frame.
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
            // Frame 38 marks the selected item and 37 the rest, matching setCursor's start frame.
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
        // The copy starts without layout or model. bindData must run before onShown reads
        // model.dunId.
        AnimationCursor cur = scene.copy();
        MenuState copy = new MenuState();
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
        // Node 8 must be a ButtonView, or the cast throws.
        ButtonView b = (ButtonView) scene.nodeAt(8);
        b.text = model.dunId;
    }
}
