/*
 * Draws a short text label, a fixed prefix followed by the pet item's state value, 50 units below
 * the bound action's origin, converted to screen space by the battle camera. tickMove binds the
 * action the label reads from, canAct turns the label on, and update turns it off until canAct
 * runs again.
 */
package app.city;

import app.farm.PetItem;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.state.walk.UnitAction;

/** Text label with the item's bonus value, drawn below the object. */
public final class BonusTextLayer extends StageTask {
    public BonusTextLayer() {
        this.type = 7;
        this.active = true;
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

        // The bound action's data must be a PetItem, or this cast fails.
        PetItem petItem = (PetItem) this.context.data;
        int bonus = petItem.getState();
        Text label = new Text("\u88ab\u52a0\u6210").appendInt(bonus);
        int labelX = this.context.originX;
        int labelY = this.context.originY + 50;
        int sx = this.context.battle.camera.toScreenX(labelX);
        int sy = this.context.battle.camera.toScreenY(labelY);
        Painter.setTextSize(11);
        graphics.drawTextAligned(label, -16777216, -1, sx, sy, 0, 0, 32768, 3);
    }

    @Override
    public final boolean hitTest(Rect2 rect) {
        // Inactive layers report true; active ones defer to VillageRenderer.isOffscreen on the
        // action's sprite.
        return !this.active ? true : VillageRenderer.isOffscreen(this.context.sprite, rect);
    }

    @Override
    public final void update() {
        this.active = false;
    }
}
