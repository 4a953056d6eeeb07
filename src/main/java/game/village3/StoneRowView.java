/*
 * Draws one digit wheel in the scene's slot list. The list calls createItem on a template instance
 * to get a copy with its own stage and binds a DigitSlot to it. draw renders the slot's high digit
 * shifted by its low part, and while the low part is non-zero it also draws the following digit
 * one item-height above. Item size comes from the stage's frame 5.
 */
package game.village3;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class StoneRowView extends GridItem {

    public PageList sprite;
    public AnimationCursor stage;
    public DigitSlot slot;

    @Override
    public final Sprite findChild(Text name, boolean synthetic) {
        return Scene.findSprite(this, name, synthetic);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite parent, Actor actor) {
        Scene.addSprite(this, parent, actor);
    }

    @Override
    public final void removeSprite(Sprite parent, Actor actor) {
        Scene.removeSprite(this, parent, actor);
    }

    @Override
    public final void updateTree() {
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.slot;
    }

    @Override
    public final Rect2 getImage(int slot) {
        return null;
    }

    @Override
    public final GridItem createItem() {
        // Copies the stage so each item positions and draws its own layout. The copy's sprite
        // stays null, so its update skips clearing it.
        AnimationCursor copiedStage = this.stage.copy();
        StoneRowView result = new StoneRowView();

        result.setStage(copiedStage);
        return result;
    }

    @Override
    public final void onShown() {
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void update() {
        // Only the template built in buildScene has a sprite set.
        if (this.sprite != null) {
            this.sprite.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.slot = (DigitSlot) data;
    }

    @Override
    public final void draw(Painter g) {
        int x = Sprite.getGlobalX(this);
        int y = Sprite.getGlobalY(this);

        this.stage.offsetX = (short) x;
        this.stage.offsetY = (short) y;
        // The stage is resized to the item on each frame before drawing.
        this.stage.width = (short) this.screenWidth;
        this.stage.height = (short) this.screenHeight;
        this.stage.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.stage.draw(g);

        int high = this.slot.getHigh();
        int low = this.slot.getLow();
        // The vertical shift grows with the low part, mapped against the item height by
        // Arrays.interpolate.
        int offset = y + Arrays.interpolate(low, 0, 0, 10000, this.screenHeight);

        Painter.setTextSize(24);
        g.drawTextAligned(Text.fromInt(high), -1, 0, x, offset, this.screenWidth, this.screenHeight, 0, 3);

        // While rolling, the next digit scrolls in from above
        if (low != 0) {
            int next = high + 1;

            // After 9 the wheel wraps to 0, matching MiningTask's wrap at 100000.
            if (next >= 10) {
                next = 0;
            }

            g.drawTextAligned(Text.fromInt(next), -1, 0, x, offset - this.screenHeight, this.screenWidth, this.screenHeight, 0, 3);
        }
    }

    public final void setStage(AnimationCursor stage) {
        this.stage = stage;
        // Frame 5 sets the stage size, which becomes the item's width and height.
        this.stage.frameIndex = 5;
        this.stage.refreshSize();
        this.screenWidth = this.stage.width;
        this.screenHeight = this.stage.height;
    }
}
