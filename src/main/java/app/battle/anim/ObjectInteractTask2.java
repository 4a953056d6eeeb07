/*
 * Guides the player to the map object on the cell that farmNpcs finds for tileIndex, and finishes
 * once the popup ring opens. updateTree runs the shared step scheme: a non-negative userFlags
 * becomes the current step in userData, ticks resets, and any entry action runs before the step is
 * polled. Step 0 centers the farm camera on the cell and waits for the map state to empty. Step 1
 * highlights the object until a RingLayout named popMenu appears under the map state.
 */
package app.battle.anim;

import app.city.ManorScene;
import app.object.MapObject;
import app.GameState;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Text;
import app.village.ring.RingLayout;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ObjectInteractTask2 extends Sprite {

    /**
     * Passed to farmNpcs.findPosition to locate the cell; ClickStarter sets it from its level.
     */
    public int tileIndex;

    public FinishHandler callback;

    /**
     * Updates since the current step was entered; reset on each step change.
     */
    public int ticks;

    public app.GameState client = (app.GameState) current;

    public ObjectInteractTask2() {
        locked = true;
        client = app.GameState.getInstance();
        userFlags = 0;
    }

    // Area to highlight for the current step, or null when nothing is shown.
    private Rect2 checkState() {
        Rect2 spec = null;
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !hasChildren(client.saveBase)) {
            switch (userData) {
                case 1: {
                    // The cell and the object on it are resolved again on every call; if either is
                    // gone, no area is shown.
                    Position cellCoords = client.farmNpcs.findPosition(tileIndex);
                    if (cellCoords != null) {
                        MapObject landObj = client.farmNpcs.findObjectAt(cellCoords.x, cellCoords.y);
                        if (landObj != null) {
                            spec = Scene.findView(client.saveBase, client.farmWorldView, landObj.objectId);
                        }
                    }
                    break;
                }
            }
        }
        return spec;
    }

    @Override
    public final void update() {
        if (callback != null) {
            callback.detach(null);
        }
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
    public final void draw(Painter painter) {
        Rect2 spec = this.checkState();
        if (spec != null) {
            int alpha = Painter.multiplyColor(zOrder, this.alpha);
            client.missionData.drawCentered(painter, spec.x, spec.y, spec.width, spec.height, alpha);
        }
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            ticks = 0;
            switch (userData) {
                case 0: {
                    // The task removes itself if no cell is found for tileIndex or no object
                    // stands on it; otherwise the camera is centered on the cell before waiting.
                    Position cellCoords = client.farmNpcs.findPosition(tileIndex);
                    if (cellCoords != null) {
                        ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                        farmScene.centerOn(cellCoords.x, cellCoords.y);
                        MapObject landObj = client.farmNpcs.findObjectAt(cellCoords.x, cellCoords.y);
                        if (landObj == null) {
                            parent.removeSprite(this, null);
                        }
                    } else {
                        parent.removeSprite(this, null);
                    }
                    break;
                }
            }
        }
        switch (userData) {
            case 0: {
                // From the fourth update, clears the client lists once at tick 30 while map
                // sprites remain, and moves to step 1 once the map state is empty.
                if (ticks > 2) {
                    if (client.mapState.sprites.size() > 0) {
                        if (ticks == 30) {
                            client.clearLists();
                        }
                    } else {
                        userFlags = 1;
                    }
                }
                break;
            }
            case 1: {
                // The ring's presence alone ends the task; the object under it is not inspected.
                RingLayout farmRing = (RingLayout) client.mapState.findChild(client.popMenu, true);
                if (farmRing != null) {
                    parent.removeSprite(this, null);
                }
                break;
            }
        }
        ticks++;
        Rect2 spec = checkState();
        // && binds tighter than ||, so disable is skipped only when an area exists, the pointer
        // has not moved, and it hits the area.
        if (spec == null || app.platform.GameState.isMoved()
                || !app.platform.GameState.isPointerHit(spec.x, spec.y, spec.width, spec.height)
                && !app.platform.GameState.isHit(spec.x, spec.y, spec.width, spec.height)) {
            app.platform.GameState.disable();
        }
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }
}
