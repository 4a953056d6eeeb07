/*
 * Draws a copy of the battle's bottom board centred on the bound action's screen position, then
 * paints node 21's picture over that node's rectangle, clipped to a width derived from the
 * action's progress. canAct reads the battle through the bound action, so tickMove must run first.
 * update clears the active flag and drops the panel.
 */
package app.city;

import app.layout.AnimationCursor;
import app.layout.ImageDrawNode;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.state.walk.UnitAction;

/** Panel with a progress bar drawn centered on the object's position. */
public final class DialogOverlay extends StageTask {
    /**
     * Taken from bottomBoard.copy(); its offsets are rewritten on every draw to follow the object.
     */
    public AnimationCursor panel;
    public Picture image;
    public Rect2 rect;

    public DialogOverlay() {
        this.type = 5;
        this.active = false;
    }

    @Override
    public final void canAct() {
        this.active = true;
        this.panel = this.context.battle.bottomBoard.copy();
        this.panel.refreshSize();
        ImageDrawNode listElement = (ImageDrawNode)this.context.battle.bottomBoard.nodeAt(21);
        this.image = listElement.image;
        // Bar rectangle of node 21, relative to the panel's offsets.
        this.rect = this.panel.boundsFor(21);
    }

    @Override
    public final void tickMove(UnitAction stageTaskItem) {
        this.context = stageTaskItem;
    }

    @Override
    public final void draw(Painter graphics) {
        if (!this.active) {
            return;
        }

        int px = this.context.battle.camera.toScreenX(this.context.originX);
        int py = this.context.battle.camera.toScreenY(this.context.originY);
        this.panel.offsetX = (short)(px - this.panel.width / 2);
        this.panel.offsetY = (short)(py - this.panel.height / 2);
        this.panel.draw(graphics);
        int elapsed = this.context.progress;
        int barWidth = this.rect.width;
        // The action's progress, given with the range 0 to 100 and the bar width, is passed to
        // Arrays.interpolate to get the visible bar width.
        int width = Arrays.interpolate(elapsed, 0, 0, 100, barWidth);
        graphics.saveClip();
        int tlx = this.panel.offsetX + this.rect.x;
        int tly = this.panel.offsetY + this.rect.y;
        int rw = width;
        int rh = this.rect.height;
        graphics.intersectClip(tlx, tly, rw, rh);
        // The nine-slice centre is taken at the picture's middle with a 2 by 2 stretch area, and
        // the picture spans the full bar, so only the clip decides how much shows.
        int hx = (this.image.getWidth() - 2) / 2;
        int hy = (this.image.getHeight() - 2) / 2;
        int rw2 = this.rect.width;
        int rh2 = this.rect.height;
        graphics.drawPictureNineSlice(this.image, hx, hy, 2, 2, tlx, tly, rw2, rh2, -1);
        // Restoring the clip stops later drawing from being cut to the bar.
        graphics.restoreClip();
    }

    @Override
    public final boolean hitTest(Rect2 rect) {
        if (!this.active) {
            return true;
        }

        // Returns false when a visible panel overlaps a rectangle at the origin sized like the
        // argument, and true otherwise; the panel offsets used are those set by the last draw.
        Rect2 boundsBox = new Rect2();
        boundsBox.x = 0;
        boundsBox.y = 0;
        boundsBox.width = rect.width;
        boundsBox.height = rect.height;
        AnimationCursor panel = this.panel;
        if (panel.visible && panel.offsetX < boundsBox.x + boundsBox.width && panel.offsetX + panel.width > boundsBox.x
                && panel.offsetY < boundsBox.y + boundsBox.height && panel.offsetY + panel.height > boundsBox.y) {
            return false;
        }
        return true;
    }

    @Override
    public final void update() {
        this.active = false;
        this.panel = null;
    }
}
