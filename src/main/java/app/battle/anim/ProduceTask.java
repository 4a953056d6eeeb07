/*
 * Guides the player from a farm tile through a pop-up menu into two sub-screens. updateTree runs a
 * state machine in the inherited userData (current state) and userFlags (pending state, -1 when
 * none). State 0 centres on the tile found by targetId, 1 waits for the pop-up over that tile, 2
 * for it to close, 3 for the area sub-screen to open, 4 for that screen to close or for a reward
 * entry with positive x, and 7 for the map sub-screen. State 8 removes the task once that screen
 * closes; computeCommand picks each state's rectangle and draw highlights it.
 */
package app.battle.anim;

import app.GameState;
import game.logic.buff.BuffRules;
import app.battle6.LootTable;
import app.battle6.PointPair;
import app.battle6.SpiritUpgrade;
import app.city.ManorScene;
import app.object.MapObject;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Text;
import game.stage.MapInfo;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ProduceTask
        extends Sprite {
    public GameState game = (GameState) ProduceTask.current;
    public int targetId;
    public FinishHandler callback;
    public int ticks;
    /**
     * Stage id used in state 4. 0 means not chosen yet, and -1 records that no key was available,
     * so the choice is not repeated.
     */
    public int itemId;

    @Override
    public final Sprite findChild(Text Text, boolean bl) {
        return null;
    }

    @Override
    public final Rect2 getImage(int n) {
        return null;
    }

    /**
     * Null while a state change is pending, while removing, while mapState is busy or saveBase has
     * children, and in state 0; otherwise one view id per state.
     */
    private Rect2 computeCommand() {
        Rect2 r = null;
        if (super.userFlags >= 0) return r;
        if (super.removing) return r;
        if (game.mapState.isBusy()) return r;
        if (Sprite.hasChildren(game.saveBase)) return r;
        switch (super.userData) {
            case 1: {
                // Resolves targetId to a grid position, then to the object standing there, whose
                // own id names the view.
                Position point  = game.farmNpcs.findPosition(
                        this.
                        targetId);
                if (point != null) {
                    MapObject building = game.farmNpcs.findObjectAt(point.x, point.y);

                    if (building != null) {
                        r = Scene.findView(game.saveBase,
                                game.farmWorldView,
                                building.objectId);
                    }
                }
                break;
            }
            case 2: {
                r = Scene.findView(game.mapState,
                        game.popMenu,
                        23);
                break;
            }
            case 3: {
                r = Scene.findView(game.saveBase,
                        game.subscreenFuBenMap,
                        1000);
                break;
            }
            case 4: {
                r = Scene.findView(game.saveBase,
                        game.subscreenFuBenArea,
                        1000);
                break;
            }
            case 7: {
                r = Scene.findView(game.saveBase,
                        game.subscreenFuBenArea,
                        1);
                break;
            }
            case 8: {
                r = Scene.findView(game.saveBase,
                        game.subscreenFuBenMap,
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

    @Override
    public final void updateTree() {
        super.updateChildren(this);

        // A pending userFlags becomes the current state, is reset to -1 and restarts ticks, so
        // state 0's entry code runs once per entry.
        if (super.userFlags >= 0) {
            super.userData = super.userFlags;
            super.userFlags = -1;
            ticks           = 0;
            switch (super.userData) {
                case 0: {
                    Position position = game.farmNpcs.findPosition(targetId);
                    // The task survives entry only if targetId has a position and an object stands
                    // on it; otherwise it leaves its parent. The view is centred whenever a
                    // position exists.
                    if (position != null) {
                        ManorScene city;

                        city = (ManorScene) Scene.findSprite(game.saveBase,
                                game.farmWorldView,
                                true);

                        city.centerOn(position.x, position.y);
                        MapObject building = game.farmNpcs.findObjectAt(position.x, position.y);
                        if (building != null)
                            break;
                    }
                    super.parent.removeSprite(this, null);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        switch (super.userData) {
            case 0:
                // Evaluated from the fourth frame of the state. While mapState has sprites it
                // waits, clearing the game's lists once at tick 30; an empty mapState moves on to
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
                    Sprite         menu;
                    menu = game.mapState.findChild(game.popMenu,
                                                   true);
                    if (menu != null) {
                        ManorScene  manor;
                        manor = (ManorScene) Scene.findSprite(game.
                                saveBase,
                                game.
                                farmWorldView,
                                true);
                        MapObject pos;

                        // The land under the pop-up's centre must have config index targetId to
                        // reach state 2; any other land, or none, restarts at state 0 so the view
                        // recentres. Example: a 100×60 menu at (200,300) samples (250,330).
                        pos = manor.getLandAt(menu.posX + menu.screenWidth / 2, menu.posY + menu.screenHeight / 2);
                        if (pos != null) {
                            if (pos.config.index == this.targetId)
                                super.userFlags = 2;
                            else
                                super.userFlags = 0;
                        } else
                            super.userFlags = 0;
                    }
                    break;
            }

            case 2: {
                Sprite menu;
                menu = game.mapState.findChild(game.
                        popMenu,
                        true);
                if (menu == null)
                    super.userFlags = 3;
                break;
            }

            case 3: {
                Sprite
                        List;

                List = Scene.findSprite(game.saveBase,
                                                  game.subscreenFuBenArea,
                                                  true);
                if (List != null)
                    super.userFlags = 4;
                break;
            }

            case 4: {
                Sprite win;
                win = Scene.findSprite(game.saveBase,
                                                         game.subscreenFuBenArea,
                                                         true);
                if (win == null)
                    super.userFlags = 7;
                // Chosen once: the enemy table keys are sorted by BuffRules.sortKeys and the first
                // is parsed, or -1 when the table is empty.
                if (itemId == 0) {
                    ObjectList Vec;
                    Vec = game.dungeonEnemies.table.keys();
                    BuffRules.sortKeys(Vec, true);
                    itemId = (Vec.size() > 0 ?
                                       ((Text) Vec.get(0)).toInt() :
                                       -1);
                }
                PointPair arr;
                int id;
                LootTable list;
                SpiritUpgrade upgrade;
                upgrade = game.dungeonData;
                id = this.itemId;
                 // Reward tables are grouped by id / 100. Stage 1203 looks up extras entry 12 and
                 // then key 1203, in rareRewards when MapInfo.isHardStage(id) is true and in
                 // normalRewards otherwise.
                 list = (LootTable)upgrade.
                        extras.getEntry(Text.fromInt(id / 100));
                if (list != null) {
                    Text key = Text.fromInt(id);
                    if (MapInfo.isHardStage(id))
                        arr = (PointPair) list.rareRewards.
                                 getEntry(key);
                    else
                        arr = (PointPair) list.normalRewards.getEntry(
                                key);
                } else
                    arr = null;
                // A reward entry with positive x moves straight to state 7, as does closing the
                // area screen.
                if (arr != null && arr.x > 0)
                    super.userFlags = 7;
                break;
            }

            case 7: {
                Sprite list;
                list = Scene.findSprite(game.saveBase,
                                                          game.subscreenFuBenMap,
                                                          true);
                // Once the map sub-screen appears the task moves to state 8. While neither screen
                // is open it returns early, skipping the tick count and the disable call; with the
                // area screen still open the frame ends normally.
                if (list != null) {
                    super.userFlags = 8;
                    break;
                }
                Sprite win;
                win = Scene.findSprite(game.saveBase,
                                                         game.subscreenFuBenArea,
                                                         true);
                if (win == null) return;
                break;
            }

            case 8: {
                Sprite win;
                win = Scene.findSprite(game.saveBase,
                                                         game.subscreenFuBenMap,
                                                         true);
                // The task ends when the map sub-screen closes.
                if (win == null)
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
    public ProduceTask() {
        super.locked = true;
        game = GameState.getInstance();
        super.userFlags = 0;
    }
}
