/*
 * Guides the player through two steps. First it waits for the map state to empty, then it
 * highlights a menu entry until the farm sub screen contains a menuView child. The task starts
 * directly at step 1. updateTree copies a non-negative userFlags into userData and resets ticks,
 * with no entry actions, then polls the current step. checkState supplies the step 2 area, which
 * draw marks and the final pointer check in updateTree uses.
 */
package app.battle.anim;

import app.action.VillageScene;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.view.PlayScene;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class CastSpellTask extends Sprite {

    public FinishHandler callback;

    public int ticks;

    public app.GameState client = (app.GameState) current;

    public CastSpellTask() {
        locked = true;
        client = app.GameState.getInstance();
        // Starts at step 1; no step 0 exists here.
        userFlags = 1;
    }

    // Area to highlight for the current step, or null when nothing is shown.
    private Rect2 checkState() {
        Rect2 spec = null;
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !hasChildren(client.saveBase)) {
            // Only step 2 has an area. When the farm sub screen is open, image 13 of its
            // menuViewUserHome child is used; otherwise image 20 of the village scene under the
            // menu view.
            switch (userData) {
                case 2: {
                    Sprite farmActionScene1 = Scene.findSprite(client.saveBase, client.farmSubScreen, true);
                    if (farmActionScene1 != null) {
                        Sprite farmActionScene2 = farmActionScene1.findChild(client.menuViewUserHome, true);
                        if (farmActionScene2 != null) {
                            PlayScene playScene = (PlayScene) farmActionScene2;
                            spec = playScene.getImage(13);
                        }
                    } else {
                        VillageScene farmScene = (VillageScene) Scene.findSprite(client.saveBase, client.menuView, true);
                        if (farmScene != null) {
                            spec = farmScene.getImage(20);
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
        }
        switch (userData) {
            case 1: {
                // From the fourth update of the step, clears the client lists once at tick 30
                // while map sprites remain, and moves to step 2 once none are left.
                if (ticks > 2) {
                    if (client.mapState.sprites.size() > 0) {
                        if (ticks == 30) {
                            client.clearLists();
                        }
                    } else {
                        userFlags = 2;
                    }
                }
                break;
            }
            case 2: {
                // Ends the task once the farm sub screen holds a menuView child.
                Sprite farmActionScene1 = Scene.findSprite(client.saveBase, client.farmSubScreen, true);
                if (farmActionScene1 != null) {
                    Sprite farmActionScene2 = farmActionScene1.findChild(client.menuView, true);
                    if (farmActionScene2 != null) {
                        parent.removeSprite(this, null);
                    }
                }
                break;
            }
        }
        ticks++;
        Rect2 spec = checkState();
        // && binds tighter than ||: disable is skipped only for an existing area, an unmoved
        // pointer, and a pointer hit or hit on that area.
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
