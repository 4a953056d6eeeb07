/*
 * Leads the player through one farm object: centre on it, open its pop-up menu over the right
 * tile, pick an entry, then close the message box that follows. updateTree runs a state machine in
 * the inherited userData (current) and userFlags (pending, -1 when none), with entry actions for
 * state 0 and per-frame polling that sets the next state. computeCommand gives the rectangle for
 * states 1 to 3 and draw highlights it. The task removes itself when no object is found, when the
 * object's action is neither waiting nor moving, or once the message box closes.
 */
package app.battle.anim;

import app.GameState;
import app.city.ManorScene;
import app.dialog.DialogBox;
import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.state.walk.UnitAction;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class HarvestTask
        extends Sprite {
    public GameState game = (GameState) HarvestTask.current;
    public int objectId;
    public FinishHandler callback;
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
     * Null during a pending state change, during removal, while mapState is busy or saveBase has
     * children, and in state 0; each later state maps to one view id.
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
                        10);
                break;
            }
            case 3: {
                r = Scene.findView(game.mapState,
                        game.messageBox,
                        3);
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

        // Promotes a pending userFlags to the current state, clears it to -1 and restarts ticks,
        // so the state 0 entry code runs once per entry.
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
                // Runs from the fourth frame of the state. While sprites remain on mapState it
                // waits and clears the game's lists once at tick 30; otherwise it moves to state
                // 1.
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
                    ManorScene  manor;
                    UnitAction obj;
                    manor = (ManorScene) Scene.findSprite(game.saveBase,
                                                          game.farmWorldView,
                                                          true);
                    if (manor != null) {
                        obj = manor.getBuildingById(objectId);
                        if (obj != null) {
                            // A waiting action calls disable and returns early, which also skips
                            // the tick count and the rectangle test. An action that is neither
                            // waiting nor moving removes the task, though the menu check below
                            // still runs this frame.
                            if (obj.isWaiting()) {
                                app.platform.GameState.disable();
                                return;
                            } else if (!obj.isMoving())
                                super.parent.removeSprite(this, null);
                        }
                        Sprite menu;
                        menu = game.mapState.findChild(game.popMenu,
                                                       true);
                        if (menu != null) {
                            MapObject pos;

                            // The pop-up's centre is mapped back to the land under it. Only a tile
                            // whose config index equals objectId advances to state 2; any other
                            // tile, or none, restarts at state 0 so the view recentres. Example: a
                            // 100×60 menu at (200,300) samples (250,330).
                            pos = manor.getLandAt(menu.posX + menu.screenWidth / 2, menu.posY + menu.screenHeight / 2);
                            if (pos != null) {
                                if (pos.config.index == objectId)
                                    super.userFlags = 2;
                                else
                                    super.userFlags = 0;
                            } else
                                super.userFlags = 0;
                        }
                    }
                    break;
            }

            case 2: {
                    ManorScene  manor;
                    UnitAction obj;
                    manor = (ManorScene) Scene.findSprite(game.saveBase,
                                                          game.farmWorldView,
                                                          true);
                    if (manor != null) {
                        obj = manor.getBuildingById(objectId);
                        if (obj != null) {
                            if (obj.isWaiting()) {
                                app.platform.GameState.disable();
                                return;
                            } else if (!obj.isMoving())
                                super.parent.removeSprite(this, null);
                        }
                        // Closing the pop-up menu moves on to the message box in state 3.
                        if (game.mapState.findChild(game.popMenu, true) ==
                            null)
                            super.userFlags = 3;
                    }
                    break;
            }

            case 3: {
                DialogBox                    dlg;
                dlg = (DialogBox) game.mapState.findChild(game.messageBox,
                                                          true);
                // The task ends when the message box is dismissed.
                if (dlg == null)
                    super.parent.removeSprite(this, null);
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
     * userFlags 0 makes the first updateTree enter state 0.
     */
    public HarvestTask() {
        super.locked = true;
        game = GameState.getInstance();
        super.userFlags = 0;
    }
}
