/*
 * A stage task that stores the action handed to tickMove, paints nothing and answers false from
 * every hit test, whether active or not. canAct switches it on, update switches it off, and the
 * flag has no effect on drawing or hit tests.
 */
package app.city;

import app.platform.Painter;
import app.platform.Rect2;
import app.state.walk.UnitAction;

/** Layer that draws nothing and whose hit test always returns false. */
public final class BlockerLayer extends StageTask {
    public BlockerLayer() {
        this.type = 1;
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
    public final void draw(Painter graphics) {}

    @Override
    public final boolean hitTest(Rect2 rect) {
        return false;
    }

    @Override
    public final void update() {
        this.active = false;
    }
}
