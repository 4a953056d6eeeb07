/*
 * Inert unit action with no sprite and no data: it never accepts taps, its update and decision
 * hooks do nothing, and it always reports itself done, not waiting, not moving and not finishing.
 */
package app.state.walk;

import app.city.ManorScene;
import app.object.MapObject;
import app.platform.Text;
import app.sprite.Sprite;

public final class IdleTask extends UnitAction {
    @Override
    public final Sprite createSprite(MapObject mapObject) {
        return null;
    }

    /**
     * Unlike the other tasks, init creates no task list and leaves nextState untouched, so nothing
     * is scheduled.
     */
    @Override
    public final void init(ManorScene selectScene, MapObject object) {
        this.battle = selectScene;
        this.data = null;
    }

    @Override
    public final boolean canAct() {
        return false;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void initTasks() {
        UnitAction.addTasks(this);
    }

    @Override
    public final void decideNext() {
    }

    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public final Text getTarget() {
        return null;
    }

    @Override
    public final void requestRetreat() {
    }

    @Override
    public final void requestEnd() {
    }

    @Override
    public final boolean isWaiting() {
        return false;
    }

    @Override
    public final boolean isMoving() {
        return false;
    }

    @Override
    public final boolean isFinishing() {
        return false;
    }
}
