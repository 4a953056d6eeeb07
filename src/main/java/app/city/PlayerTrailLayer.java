/*
 * Draws the bound ScriptedAction's effect sprite centred on each frame box of the action's sprite,
 * then advances the effect's loop once per draw. The layer starts inactive. While inactive, each
 * draw checks the CropItem data and switches itself on once its crop is non-null, so drawing
 * starts on the next call.
 */
package app.city;

import app.farm.CropItem;
import app.platform.Painter;
import app.platform.Rect2;
import app.sprite.Box;
import app.state.walk.ScriptedAction;
import app.state.walk.UnitAction;

/** Draws the action's effect on every frame box of the object's sprite;
 *  activates itself once the crop item has a crop. */
public final class PlayerTrailLayer extends StageTask {
    public PlayerTrailLayer() {
        this.type = 0;
        this.active = false;
    }

    @Override
    public final void canAct() {
        this.active = true;
    }

    @Override
    public final void tickMove(UnitAction stageTaskItem) {
        this.context = stageTaskItem;
    }

    @Override
    public final void draw(Painter graphics) {
        if (!this.active) {
            // Needs tickMove to have bound an action whose data is a CropItem, or this cast fails.
            CropItem cropItem = (CropItem) this.context.data;
            if (cropItem.crop != null) {
                this.active = true;
            }
            return;
        }

        // The bound action must also be a ScriptedAction; drawing waits for its sprite model to
        // finish and skips a null effect.
        ScriptedAction action = (ScriptedAction) this.context;
        if (!this.context.sprite.model.isDone() || action.effect == null) {
            return;
        }

        int frameCount = this.context.sprite.frames.size();
        // Frame 0 is skipped; with five frames, the effect is drawn four times, at the centres of
        // frames 1 to 4.
        for (int i = 1; i < frameCount; i++) {
            Box bounds = (Box) this.context.sprite.frames.get(i);
            int px = this.context.originX + bounds.x + bounds.width / 2;
            int py = this.context.originY + bounds.y + bounds.height / 2;
            int depth = this.context.sprite.cellDepth;
            action.effect.setPosition(px, py, depth);
            int scrollX = this.context.battle.camera.worldX - this.context.battle.camera.offsetX;
            int scrollY = this.context.battle.camera.worldY - this.context.battle.camera.offsetY;
            action.effect.drawWithOffset(graphics, this.context.battle.camera.originX2, this.context.battle.camera.originY2, scrollX, scrollY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
        }

        // Advancing once after the loop keeps every copy on the same animation frame and moves the
        // loop one step per draw.
        action.effect.advanceLooped();
    }

    @Override
    public final boolean hitTest(Rect2 rect) {
        return !this.active ? true : VillageRenderer.isOffscreen(this.context.sprite, rect);
    }

    @Override
    public final void update() {
        this.active = false;
    }
}
