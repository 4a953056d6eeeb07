/*
 * Stage task that stores the action from tickMove and draws nothing. While active, its hit test
 * defers to VillageRenderer.isOffscreen on the action's sprite; while inactive, it returns true.
 */
package app.city;

import app.platform.Painter;
import app.platform.Rect2;
import app.state.walk.UnitAction;

/** Layer that draws nothing. */
public final class PassiveLayer extends StageTask {
    public PassiveLayer() {
        this.type = 3;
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
