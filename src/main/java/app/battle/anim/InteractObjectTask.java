/*
 * Guides the player to the selectable unit at map position (x, y). The view is centred there, and
 * the object's enlarged outline is highlighted until popMenu opens. One popMenu entry is then
 * highlighted until the menu closes. It uses the package's step scheme, with userFlags queuing a
 * step and userData holding the running one, and the same settle-wait in step 0. The task removes
 * itself when no selectable unit in state 1 is at the position, or once popMenu closes.
 */
package app.battle.anim;

import app.city.ManorScene;
import app.object.MapObject;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.state.walk.UnitAction;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class InteractObjectTask extends Sprite {
    public app.GameState client = (app.GameState) Sprite.current;
    /**
     * Map position used to centre the view, to find the selectable unit and to find the object to
     * highlight.
     */
    public int x;
    public int y;
    public FinishHandler target;
    public int counter;

    public InteractObjectTask() {
        locked = true;
        client = app.GameState.getInstance();
        userFlags = 0;
    }

    private Rect2 buildTarget() {
        Rect2 rect = null;
        // Null while a step is queued, during removal, while mapState is busy or while saveBase
        // has children.
        if ((userFlags < 0) && (!removing) && (!this.client.mapState.isBusy()) && (!Sprite.hasChildren(this.client.saveBase))) {
            switch (userData) {
                case 1:
                    // The object is looked up by position on every call, so the highlight follows
                    // whatever farmNpcs holds at (x, y).
                    MapObject mapObject = this.client.farmNpcs.findObjectAt(this.x, this.y);
                    if (mapObject != null) {
                        rect = Scene.findView(this.client.saveBase, this.client.farmWorldView, mapObject.objectId);
                        // Enlarge the highlight to twice the object's size around its centre
                        rect.x -= rect.width / 2;
                        rect.y -= rect.height / 2;
                        // For a 40 by 20 view at (100, 50), the shift gives (80, 40) and the
                        // scaling gives 80 by 40.
                        rect.width *= 2;
                        rect.height *= 2;
                    }
                    break;
                case 2:
                    // Step 2 highlights popMenu view 6.
                    rect = Scene.findView(this.client.mapState, this.client.popMenu, 6);
                    break;
            }
        }
        return rect;
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 rect = buildTarget();
        if (rect != null) {
            int i = Painter.multiplyColor(alpha, this.zOrder);
            this.client.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, i);
        }
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            counter = 0;
            switch (userData) {
                case 0:
                    UnitAction unit;
                    // Step 0 entry centres on (x, y) and ends the task unless a selectable unit is
                    // there with state 1.
                    ManorScene scene = (ManorScene) Scene.findSprite(this.client.saveBase, this.client.farmWorldView, true);
                    scene.centerOn(this.x, this.y);
                    unit = scene.getSelectableAt(this.x, this.y);
                    if (unit == null) {
                        this.parent.removeSprite(this, null);
                    } else if (unit.state != 1) {
                        this.parent.removeSprite(this, null);
                    }
                    break;
            }
        }
        switch (userData) {
            case 0:
                // From counter 3, waits for an empty mapState sprite list, calling clearLists once
                // at counter 30, then queues step 1.
                if (counter > 2) {
                    if (this.client.mapState.sprites.size() > 0) {
                        if (counter == 30) {
                            this.client.clearLists();
                        }
                    } else {
                        userFlags = 1;
                    }
                }
                break;
            case 1:
                // Step 1 only waits for popMenu to appear; it does not check which object the menu
                // belongs to.
                Sprite popup = this.client.mapState.findChild(this.client.popMenu, true);
                if (popup != null) {
                    userFlags = 2;
                }
                break;
            case 2:
                // Step 2 ends the task once popMenu closes, whatever entry was chosen.
                if (client.mapState.findChild(client.popMenu, true) == null) {
                    parent.removeSprite(this, null);
                }
                break;
        }


        this.counter += 1;
        // GameState.disable() is skipped only for a stationary press or hit inside the current
        // highlight.
        Rect2 rect = buildTarget();
        if ((rect != null) &&
                (!app.platform.GameState.isMoved()) &&
                ((app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height)) || (app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height)))) {
            return;
        }
        app.platform.GameState.disable();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final Rect2 getImage(int i) {
        return null;
    }

    @Override
    public final Sprite findChild(Text text, boolean deep) {
        return null;
    }

    @Override
    public final void update() {
        // Passes completion on to target when one is set.
        if (this.target != null) {

            this.target.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }
}
