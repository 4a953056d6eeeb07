/*
 * Guides the player to the farm NPC with config id 3001 and then into battle, as a small state
 * machine driven by updateTree. A non-negative userFlags is a requested step: it is copied into
 * userData, ticks is reset, any entry action runs, and then the current step is polled. checkState
 * picks the area for the current step. draw marks that area, and the end of updateTree uses it to
 * decide whether to call the platform disable. The task removes itself once a battle view appears,
 * or at the start if no farmer exists.
 */
package app.battle.anim;

import app.city.ManorScene;
import app.object.MapObject;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class AttackNpcTask extends Sprite {

    /**
     * Set by the starter that creates the task; update forwards to its detach with null when it is
     * set.
     */
    public FinishHandler callback;

    /**
     * Updates since the current step was entered; reset to 0 on each step change and incremented
     * at the end of updateTree.
     */
    public int ticks;

    public app.GameState client = (app.GameState) current;

    public AttackNpcTask() {
        locked = true;
        client = app.GameState.getInstance();
        // 0 requests step 0 on the first updateTree call.
        userFlags = 0;
    }

    // Area to highlight for the current step, or null when nothing is shown.
    private Rect2 checkState() {
        Rect2 spec = null;
        // No area is shown while a step change is pending (userFlags >= 0), while removing, or
        // while the map state is busy or the save base has children.
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !hasChildren(client.saveBase)) {
            switch (userData) {
                case 1: {
                    MapObject farmer = client.farmNpcs.findByConfigId(3001);
                    if (farmer != null) {
                        // The farmer's view is looked up again on every call, so a farmer that has
                        // gone simply hides the marker.
                        spec = Scene.findView(client.saveBase, client.farmWorldView, farmer.objectId);
                    }
                    break;
                }
                case 2: {
                    spec = Scene.findView(client.mapState, client.popMenu, 15);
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
                    // If a battle view already exists or no farmer is found, the task removes
                    // itself; otherwise the farm camera centers on the farmer and the task stays
                    // in step 0.
                    Sprite battleScene = Scene.findSprite(client.saveBase, client.battleView, true);
                    if (battleScene == null) {
                        MapObject farmer = client.farmNpcs.findByConfigId(3001);
                        if (farmer != null) {
                            ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                            farmScene.centerOn(farmer.x, farmer.y);
                            break;
                        }
                    }
                    parent.removeSprite(this, null);
                    break;
                }
            }
        }
        switch (userData) {
            case 0: {
                // From the fourth update of the step, the client lists are cleared once at tick 30
                // while map sprites remain, and the task moves to step 1 as soon as the map state
                // has none.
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
                // Once the popup ring opens, the land under its center decides the next step (e.g.
                // posX 100 with screenWidth 40 gives x 120). Kind 3001 advances to step 2; any
                // other object or empty land returns to step 0, which recenters the camera.
                Sprite farmRing = client.mapState.findChild(client.popMenu, true);
                if (farmRing != null) {
                    ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                    int angleStep = farmRing.posX + farmRing.screenWidth / 2;
                    int radius = farmRing.posY + farmRing.screenHeight / 2;
                    MapObject farmer = farmScene.getLandAt(angleStep, radius);
                    if (farmer != null) {
                        if (farmer.config.kind == 3001) {
                            userFlags = 2;
                        } else {
                            userFlags = 0;
                        }
                    } else {
                        userFlags = 0;
                    }
                }
                break;
            }
            case 2: {
                // Ends the task when the battle view appears.
                Sprite battleScene = Scene.findSprite(client.saveBase, client.battleView, true);
                if (battleScene != null) {
                    parent.removeSprite(this, null);
                }
                break;
            }
        }
        ticks++;
        Rect2 spec = checkState();
        // && binds tighter than ||, so disable is skipped only when an area exists, the pointer
        // has not moved, and isPointerHit or isHit reports the area.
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
