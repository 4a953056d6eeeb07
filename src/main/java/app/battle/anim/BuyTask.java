/*
 * Walks the player through a fixed sequence of screens for one tile. Each frame updateTree runs a
 * small state machine held in the inherited userData (current state) and userFlags (pending state,
 * -1 when none). computeCommand maps the current state to the rectangle of the control to press,
 * and draw highlights it. State 0 centres the farm view, states 1 to 4 follow a menu, the building
 * list and a pop-up, and in state 5 the task removes itself once the pop-up closes.
 */
package app.battle.anim;

import app.GameState;
import app.city.ManorScene;
import app.map5.GameScreen;
import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class BuyTask
        extends Sprite {
    public GameState game = (GameState) BuyTask.current;
    public int tileId;
    public FinishHandler callback;
    public int targetX;
    public int targetY;
    /**
     * Frames spent in the current state; reset to 0 on every state entry.
     */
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
     * Yields null while a state change is pending, while removing, while mapState is busy or
     * saveBase has children, and in state 0; otherwise finds the view rectangle of the control for
     * the current state.
     */
    private Rect2 computeCommand() {
        Rect2 r = null;
        if (super.userFlags >= 0) return r;
        if (super.removing) return r;
        if (game.mapState.isBusy()) return r;
        if (Sprite.hasChildren(game.saveBase)) return r;
        int index     = 0;
        switch (super.userData) {
            case 1: {
                 r = Scene.findView(game.saveBase,
                                                               game.menuView,
                                                               13);
                break;
            }
            case 2: {
                 r = Scene.findView(game.saveBase, game.menuButtonGroupHView, 5);
                break;
            }
            case 3: {
 index = GameScreen.zoneFor(
                        tileId) +
                        1000;
                r = Scene.findView(game.mapState,
                                                        game.buildingListForm,
                                                        index);
                break;
            }
            case 4: {
                // Item ids are offset by 1999: tileId 3012 gives 12 + 1999 = 2011.
                index = (tileId % 1000);
                index += 1999;
                r = Scene.findView(game.mapState,
                                                        game.buildingListForm,
                                                        index);
                break;
            }
            case 5: {
                r = Scene.findView(game.mapState,
                                                        game.popMenu,
                                                        1);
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

    /**
     * After the children are updated, a pending userFlags value becomes userData, is cleared to -1
     * and restarts ticks, so each entry action runs once. The second switch then polls the UI and
     * writes the next state into userFlags for the following frame.
     */
    @Override
    public final void updateTree() {
        super.updateChildren(this);

        if (super.userFlags >= 0) {
            super.userData = super.userFlags;
            super.userFlags = -1;
            ticks           = 0;
            switch (super.userData) {
                case 0: {
                    MapObject building = game.farmNpcs.findByConfigId(tileId);
                    ManorScene city;

                    // If the configured object exists, the view centres on it and the task leaves
                    // its parent at once; otherwise it centres on targetX and targetY.
                    if (building != null) {
                        city = (ManorScene) Scene.findSprite(game.saveBase,
                                game.farmWorldView,
                                true);

                        city.centerOn(building.x, building.y);
                        super.parent.removeSprite(this, null);
                    } else {
                        city = (ManorScene) Scene.findSprite(game.saveBase,
                                game.farmWorldView,
                                true);

                        city.centerOn(targetX, targetY);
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
                // First true on the fourth frame of the state. While mapState still holds sprites
                // the task waits, asking the game to clear its lists once at tick 30; when
                // mapState is empty it moves on to state 1.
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
                Sprite group;
                group = Scene.findSprite(game.saveBase,
                                                              game.menuButtonGroupHView,
                                                              true);
                if (group != null)
                    super.userFlags = 2;
                break;
            }
            case 2: {
                Sprite list;
                list = game.mapState.findChild(game.
                        buildingListForm,
                        true);
                if (list != null)
                    super.userFlags = 3;
                break;
            }
            case 3: {
                GameScreen     list;
                list = (GameScreen) game.mapState.findChild(game.
                        buildingListForm,
                        true);
                if (list != null) {
                    // Advances only once the list shows the tile's zone, the same zone
                    // computeCommand used for the tab id. If the list has closed, the task returns
                    // to state 0 and recentres.
                    int player     = GameScreen.zoneFor(
                            tileId);
                    if (list.player.selectedIndex == player)
                        super.userFlags = 4;
                } else
                    super.userFlags = 0;
                break;
            }
            case 4: {
                Sprite menu;
                menu = game.mapState.findChild(game.
                        popMenu,
                        true);
                if (menu != null)
                    super.userFlags = 5;
                break;
            }
            case 5: {
                Sprite menu;
                menu = game.mapState.findChild(game.
                        popMenu,
                        true);
                if (menu == null)
                    super.parent.removeSprite(this, null);
                break;
            }

        }
        ticks++;
        // Computed after the state update, so on a frame that set userFlags it is null and disable
        // is always reached.
        Rect2 r = computeCommand();
        // Skips the disable call only while the pointer is unmoved and on the highlighted
        // rectangle by either hit test.
        if (r != null &&
                (!app.platform.GameState.isMoved() &&
                (app.platform.GameState.isPointerHit(r.x, r.y, r.width,
                                                       r.height) ||
                (app.platform.GameState.isHit(r.x, r.y, r.width,
                                                  r.height))))) return;
        app.platform.GameState.disable();
    }

    /**
     * userFlags 0 makes the first updateTree enter state 0; game is replaced by the singleton.
     */
    public BuyTask() {
        super.locked = true;
        game = GameState.getInstance();
        super.userFlags = 0;
    }
}
