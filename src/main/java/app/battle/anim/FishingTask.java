/*
 * Guides the player to tap one farm object. updateTree drives a two-state machine kept in the
 * inherited userData and userFlags. State 0 centres the farm view on the object found by its
 * config id, or removes the task if there is none, then waits for mapState to empty. State 1
 * highlights the object's view until the manor reports an action for it that is not finishing,
 * when the task removes itself; draw paints whatever rectangle computeCommand returns.
 */
package app.battle.anim;

import app.GameState;
import app.city.ManorScene;
import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.state.walk.UnitAction;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FishingTask
        extends Sprite {
    public GameState         game = (GameState) FishingTask.current;
    public int objectId;
    public FinishHandler      callback;
    public int ticks;

    @Override
    public final Sprite findChild(Text Text, boolean bl) {
        return null;
    }

    @Override
    public final Rect2 getImage(int n) {
        return null;
    }

    /**
     * Null while a new state is pending, while removing, while mapState is busy or saveBase has
     * children, and in state 0; in state 1 it is the object's view, found by the object's own id.
     */
    private Rect2 computeCommand() {
        Rect2 r = null;
        if (super.userFlags >= 0) return r;
        if (super.removing) return r;
        if (game.mapState.isBusy())
            return r;
        if (Sprite.hasChildren(game.saveBase))
            return r;
        switch (super.userData) {
            case 1: {
                MapObject building = game.farmNpcs.findByConfigId(objectId);

                if (building != null) {
                    r = Scene.findView(game.saveBase,
                            game.farmWorldView,
                            building.objectId);
                }
                break;
            }
        }
        return r;
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void draw(Painter g) {
        Rect2 r = computeCommand();
        if (r != null) {
            int n = Painter.multiplyColor(super.zOrder, super.alpha);
            game.missionData.drawCentered(g, r.x, r.y, r.width,
                    r.height, n);
        }
    }

    @Override
    public final void update() {
        if (callback != null) callback.detach(null);
    }

    @Override
    public final void updateTree() {
        super.updateChildren(this);

        // A pending userFlags value becomes the current state, userFlags returns to -1 and ticks
        // restarts, so the state 0 entry code runs once per entry.
        if (super.userFlags >= 0) {
            super.userData = super.userFlags;
            super.userFlags = -1;
            ticks           = 0;
            switch (super.userData) {
                case 0: {
                    MapObject building = game.farmNpcs.findByConfigId(objectId);
                    ManorScene city;

                    if (building != null) {
                        city = (ManorScene) Scene.findSprite(game.saveBase,
                                game.farmWorldView,
                                true);

                        if (city != null)
                            city.centerOn(building.x, building.y);
                    } else {
                        super.parent.removeSprite(this, null);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        switch (super.userData) {
            case 0:
                // Checked from the fourth frame of the state. At tick 30, with sprites still on
                // mapState, the game clears its lists once; an empty mapState moves the task to
                // state 1.
                if (ticks > 2) {
                    if (game.mapState.sprites.size() > 0) {
                        if (ticks == 30)
                            game.clearLists();
                        break;
                    }
                    super.userFlags = 1;
                }
                break;
            case 1: {
                    ManorScene         city;
                    UnitAction obj;
                    city = (ManorScene) Scene.findSprite(game.saveBase,
                                                   game.farmWorldView,
                                                   true);
                    if (city != null) {
                        // Looked up by config id; a missing action or one still finishing keeps
                        // the highlight up.
                        obj = city.getBuildingById(objectId);
                        if (obj != null &&
                            !obj.isFinishing())
                            super.parent.removeSprite(this, null);
                    }
                    break;
            }

        }
        ticks++;
        Rect2 r = computeCommand();
        // Only an unmoved pointer on the highlighted rectangle skips the disable call.
        if (r != null &&
                (!app.platform.GameState.isMoved() &&
                (app.platform.GameState.isPointerHit(r.x, r.y, r.width,
                                                       r.height) ||
                (app.platform.GameState.isHit(r.x, r.y, r.width,
                                                  r.height))))) return;
        app.platform.GameState.disable();
    }

    /**
     * Starting at userFlags 0 makes the first updateTree enter state 0.
     */
    public FishingTask() {
        super.locked = true;
        game = GameState.getInstance();
        super.userFlags = 0;
    }
}
