/*
 * Positions the game's nullDb sprite at the bound action's origin and draws it with the battle
 * camera's scroll, origin and zoom. It starts inactive, so nothing shows until canAct runs.
 */
package app.city;

import app.platform.Painter;
import app.platform.Rect2;
import app.state.walk.UnitAction;

/** Draws the game's shared sprite at the object's position. */
public final class MinimapLayer extends StageTask {
    public MinimapLayer() {
        this.type = 11;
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
            return;
        }

        // This moves the game-wide nullDb object itself, not a copy owned by this layer.
        this.context.battle.game.nullDb.setCellPosition(this.context.originX, this.context.originY);
        int scrollX = this.context.battle.camera.worldX - this.context.battle.camera.offsetX;
        int scrollY = this.context.battle.camera.worldY - this.context.battle.camera.offsetY;
        this.context.battle.game.nullDb.drawWithOffset(graphics, this.context.battle.camera.originX2, this.context.battle.camera.originY2, scrollX, scrollY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
    }

    @Override
    public final boolean hitTest(Rect2 rect) {
        // Returns true in every state, so this layer never calls VillageRenderer.isOffscreen.
        return true;
    }

    @Override
    public final void update() {
        this.active = false;
    }
}
