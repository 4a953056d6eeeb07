/*
 * Guides the player to open the pop-up menu on one farm object and pick an entry in it. updateTree
 * runs a three-state machine in the inherited userData (current) and userFlags (pending, -1 when
 * none). State 0 centres the farm view on the object found by config id, or removes the task if
 * none exists; state 1 waits for the pop-up over that object. State 2 removes the task once the
 * pop-up closes, and computeCommand supplies the rectangle that draw highlights.
 */
package app.battle.anim;

import app.GameState;
import app.city.ManorScene;
import app.village.ring.RingLayout;
import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class SmeltTask
        extends Sprite {
    public GameState game = (GameState) SmeltTask.current;

     public FinishHandler callback;
    /**
     * Frames in the current state; restarted at 0 on every state entry.
     */
    public int ticks;
    public int objectId;

    @Override
    public final Sprite findChild(Text Text, boolean bl) {
        return null;
    }

    @Override
    public final Rect2 getImage(int n) {
        return null;
    }

    /**
     * Null during a pending state change, during removal, while mapState is busy or saveBase has
     * children, and in state 0. State 1 targets the object's own view id and state 2 targets
     * pop-up item 9.
     */
    private Rect2 computeCommand() {
        Rect2 r = null;
        if (super.userFlags >= 0) return r;
        if (super.removing) return r;
        if (game.mapState.isBusy()) return r;
        if (Sprite.hasChildren(game.saveBase)) return r;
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
            case 2: {
                r = Scene.findView(game.mapState,
                        game.popMenu,
                        9);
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

        // Promotes a pending userFlags into userData, resets it to -1 and restarts ticks, so state
        // 0's entry code runs once per entry.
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
                // Runs from the fourth frame of the state. With sprites still on mapState it
                // waits, clearing the game's lists once at tick 30; an empty mapState advances to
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
                Sprite menu;
                menu = game.mapState.findChild(game.
                        popMenu,
                        true);
                if (menu != null) {
                    ManorScene  manor;
                    manor = (ManorScene) Scene.findSprite(game.
                            saveBase,
                            game.
                            farmWorldView,
                            true);
                    MapObject pos;

                    // Samples the land under the pop-up's centre: a tile whose config index is
                    // objectId advances to state 2, and anything else restarts at state 0 and
                    // recentres. Example: a 100×60 menu at (200,300) samples (250,330).
                    pos = manor.getLandAt(menu.posX + menu.screenWidth / 2, menu.posY + menu.screenHeight / 2);
                    if (pos != null) {
                        if (pos.config.index == objectId)
                            super.userFlags = 2;
                        else
                            super.userFlags = 0;
                    } else
                        super.userFlags = 0;
                }
                break;
            }
            case 2: {
                RingLayout menu;
                menu = (RingLayout) game.mapState.findChild(game.
                        popMenu,
                        true);
                if (menu == null)
                    super.parent.removeSprite(this, null);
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
     * userFlags 0 makes the first updateTree enter state 0.
     */
    public SmeltTask() {
        super.locked = true;
        game = GameState.getInstance();
        super.userFlags = 0;
    }
}
