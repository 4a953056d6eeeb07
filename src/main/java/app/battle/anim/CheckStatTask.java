/*
 * Guides the player to open a menu on one fixed farm object, id 0x0BBC, then open techForm from
 * it, then wait until player resource 7 changes, highlighting the control that each step expects.
 * It uses the same step scheme as the other tasks in this package: userFlags queues a step or
 * holds -1, and userData is the running step. updateTree enters queued steps, polls for the next
 * one and then tests input against the buildTarget rectangle. startStat must be set by the creator
 * before step 3 is reached. The task removes itself when the object is missing, or when techForm
 * closes in step 4.
 */
package app.battle.anim;

import app.city.ManorScene;
import app.object.MapObject;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village6.VillageScreen;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class CheckStatTask extends Sprite {
    public app.GameState client = (app.GameState) Sprite.current;
    public FinishHandler callback;
    /**
     * Value of resource 7 when the task was started; step 3 advances only once the current value
     * differs from it.
     */
    public int startStat;
    /**
     * Frames since the current step was entered; reset on entry and raised once per updateTree.
     */
    public int ticks;

    public CheckStatTask() {
        locked = true;
        client = app.GameState.getInstance();
        userFlags = 0;
    }

    /**
     * Null while a step change is queued, during removal, while mapState is busy or while saveBase
     * has children; otherwise the rectangle for steps 1 to 4, and null for any other step.
     */
    private Rect2 buildTarget() {
        Rect2 rect = null;
        if ((userFlags < 0) && (!removing) && (!this.client.mapState.isBusy()) && (!Sprite.hasChildren(this.client.saveBase))) {
            switch (userData) {
                case 1:
                    MapObject mapObject = this.client.farmNpcs.findById(0x0BBC);
                    if (mapObject != null) {
                        rect = Scene.findView(this.client.saveBase, this.client.farmWorldView, mapObject.objectId);
                    }
                    break;
                case 2:
                    // Steps 2 to 4 highlight fixed view ids in popMenu and techForm.
                    rect = Scene.findView(this.client.mapState, this.client.popMenu, 22);
                    break;
                case 3:
                    rect = Scene.findView(this.client.mapState, this.client.techForm, 0x0002);
                    break;
                case 4:
                    rect = Scene.findView(this.client.mapState, this.client.techForm, 0x0001);
                    break;
            }
        }
        return rect;
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 rect = buildTarget();
        if (rect != null) {
            int i = Painter.multiplyColor(this.zOrder, alpha);
            this.client.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, i);
        }
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            ticks = 0;
            switch (userData) {
                case 0:
                    // Step 0 entry centres the farm view on the fixed object, or removes the task
                    // if farmNpcs does not hold it.
                    MapObject mapObject = this.client.farmNpcs.findById(0x0BBC);
                    if (mapObject != null) {
                        ((ManorScene) Scene.findSprite(this.client.saveBase, this.client.farmWorldView, true)).centerOn(mapObject.x, mapObject.y);
                    } else {
                        this.parent.removeSprite(this, null);
                    }
                    break;
            }
        }
        switch (userData) {
            case 0:
                // Same settle-wait as the other tasks: from ticks 3 it waits for an empty mapState
                // sprite list, calls clearLists once at ticks 30, and queues step 1 once the list
                // is empty.
                if (ticks > 2) {
                    if (this.client.mapState.sprites.size() > 0) {
                        if (ticks == 30) {
                            this.client.clearLists();
                        }
                    } else {
                        userFlags = 1;
                    }
                }
                break;
            case 1:
                // The land under the centre of popMenu must be the fixed object. Other land, or
                // none, queues step 0 again, which recentres the view and checks the object again.
                Sprite popup = this.client.mapState.findChild(this.client.popMenu, true);
                if (popup != null) {
                    ManorScene scene = (ManorScene) Scene.findSprite(this.client.saveBase, this.client.farmWorldView, true);
                    int i = popup.posX + popup.screenWidth / 2;
                    int j = popup.posY + popup.screenHeight / 2;
                    MapObject land = scene.getLandAt(i, j);
                    if (land == null) {
                        this.userFlags = 0;
                        break;
                    }
                    if (land.config.index != 0x0BBC) {
                        this.userFlags = 0;
                    } else {
                        this.userFlags = 2;
                    }
                }
                break;
            case 2:
                // Step 2 only waits for techForm to open.
                if (this.client.mapState.findChild(this.client.techForm, true) != null) {
                    this.userFlags = 3;
                }
                break;
            case 3:
                int i;
                // Any change in resource 7, up or down, queues step 4; for example, a startStat of
                // 5 and a current value of 6.
                i = this.client.player.resources.getValue(7);
                if (this.startStat != i) {
                    this.userFlags = 4;
                }
                break;
            case 4:
                // The task ends as soon as techForm is no longer open.
                VillageScreen screen = (VillageScreen) this.client.mapState.findChild(this.client.techForm, true);

                if (screen == null) {
                    this.parent.removeSprite(this, null);
                }
                break;
        }


        // ticks is raised after polling. The input test below skips GameState.disable() only for a
        // stationary press or hit inside the current highlight.
        this.ticks += 1;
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
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final Sprite findChild(Text text, boolean deep) {
        return null;
    }

    @Override
    public final void update() {
        // Forwards completion to callback with detach(null) when a callback is set.
        if (this.callback != null) {

            this.callback.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }
}
