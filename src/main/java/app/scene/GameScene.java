/*
 * Draws one grid item through an AnimationCursor, using frame 1 when selected and 0 otherwise, and
 * binds a Sprite as the item's data. createItem makes a new scene with its own copy of the cursor,
 * so setCursor must have been called on the template first; most other overrides hand off to the
 * shared Scene and Sprite helpers.
 */
package app.scene;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class GameScene extends GridItem {
    public PageList overlay;
    public AnimationCursor screen;
    /**
     * Starts as the static current value cast to Sprite; bindData replaces it and getItemData
     * returns it.
     */
    public Sprite stage = (Sprite) GameScene.current;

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
        // overlay may be null, so it is cleared only when set.
        if (overlay != null) {
            overlay.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
    }

    @Override
    public final void bindData(BaseState data) {
        this.stage = (Sprite) data;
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
        // Frame 1 marks the selected item.
        if (this.selected) {
            this.screen.frameIndex = 1;
        } else {
            this.screen.frameIndex = 0;
        }
        // Global position and scene size are pushed into the cursor on each draw; sizes are cast
        // to short.
        this.screen.offsetX = (short) Sprite.getGlobalX(this);
        this.screen.offsetY = (short) Sprite.getGlobalY(this);
        this.screen.width = (short) this.screenWidth;
        this.screen.height = (short) this.screenHeight;
        // scale combines zOrder with alpha via Painter.multiplyColor.
        this.screen.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.screen.draw(painter);
    }

    public final void setCursor(AnimationCursor cursor) {
        this.screen = cursor;
        this.screen.frameIndex = 0;
        this.screen.refreshSize();
        // The scene takes its size from the cursor after refreshSize.
        this.screenWidth = this.screen.width;
        this.screenHeight = this.screen.height;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.stage;
    }

    @Override
    public final GridItem createItem() {
        // The copy keeps items from sharing one cursor's frame and offsets; stage is not copied
        // and starts from current again.
        AnimationCursor copy = this.screen.copy();
        GameScene scene = new GameScene();
        scene.setCursor(copy);
        return scene;
    }
}
