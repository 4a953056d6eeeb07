/*
 * Highlights one view under the UI engine after a countdown and removes itself when that view is
 * tapped. The view is found by the name destination and the index destX. There is no step state:
 * updateTree counts destY down, then checks the pointer against the area from checkState.
 */
package app.battle.anim;

import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class MoveTask extends Sprite {

    /**
     * View index passed to Scene.findView together with destination.
     */
    public int destX;
    // counts down before the target is highlighted
    public int destY;
    public Text destination;
    public app.GameState client = (app.GameState) current;
    public FinishHandler callback;

    public MoveTask() {
        locked = true;
        client = app.GameState.getInstance();
    }

    private Rect2 checkState() {
        // Returns null until destY reaches 0, while removing, or while the map state is busy or
        // the save base has children.
        if (!removing && !client.mapState.isBusy() && !hasChildren(client.saveBase) && destY <= 0) {
            return Scene.findView(client.uiEngine, destination, destX);
        }
        return null;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final void addChild(Actor actor) {
        addPending(this, actor);
    }

    @Override
    public final void update() {
        if (callback != null) {
            callback.detach(null);
        }
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 checkState = this.checkState();
        if (checkState != null) {
            int alpha = Painter.multiplyColor(zOrder, this.alpha);
            client.missionData.drawCentered(painter, checkState.x, checkState.y, checkState.width, checkState.height, alpha);
        }
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        // e.g. destY 3 reaches 0 on the third update, the first update whose checkState can return
        // an area.
        if (destY > 0) {
            --destY;
        }
        Rect2 checkState = this.checkState();
        // A pointer hit on the area ends the task, and an isHit on it returns early without
        // disabling. Every other case, including pointer movement or no area, reaches disable.
        if (checkState != null && !app.platform.GameState.isMoved()) {
            if (app.platform.GameState.isPointerHit(checkState.x, checkState.y, checkState.width, checkState.height)) {
                parent.removeSprite(this, null);
                return;
            } else if (app.platform.GameState.isHit(checkState.x, checkState.y, checkState.width, checkState.height)) {
                return;
            }
        }
        app.platform.GameState.disable();
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }
}
