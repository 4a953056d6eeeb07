/*
 * Runs a step-by-step guided interaction on the farm object with objectId, drawing a highlight
 * over whichever on-screen control the current step expects. userFlags holds a step waiting to be
 * entered, or -1 when none is queued, and userData holds the step being run. Each updateTree
 * enters a queued step, polls the screen for the condition that queues the next one, then tests
 * the input against the rectangle from buildTarget. The same rectangle is what draw highlights.
 * The task removes itself when the object is missing or has live pets, or when habitatForm closes
 * in the last step.
 */
package app.battle.anim;

import app.city.ManorScene;
import app.object.MapObject;
import app.farm.PetItem;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class AttackTargetTask extends Sprite {
    public app.GameState client = (app.GameState) Sprite.current;
    public int objectId;
    /**
     * Handler that update() notifies through detach(null); set by whoever creates the task.
     */
    public FinishHandler target;
    /**
     * Frames since the current step was entered; reset to 0 on every step entry and raised once
     * per updateTree.
     */
    public int counter;

    /**
     * Starting with userFlags at 0 makes the first updateTree enter step 0.
     */
    public AttackTargetTask() {
        locked = true;
        client = app.GameState.getInstance();
        userFlags = 0;
    }

    /**
     * Returns null while a step change is still queued, while the task is being removed, while
     * mapState is busy or while saveBase has children; step 0 and unlisted steps also give null.
     */
    private Rect2 buildTarget() {
        Rect2 rect = null;
        if ((userFlags < 0) && (!removing) && (!this.client.mapState.isBusy()) && (!Sprite.hasChildren(this.client.saveBase))) {
            switch (userData) {
                case 1:
                    // Step 1 highlights the object's own view in the farm world; the result is
                    // null if farmNpcs no longer holds the object.
                    MapObject mapObject = this.client.farmNpcs.findById(this.objectId);
                    if (mapObject != null) {
                        rect = Scene.findView(this.client.saveBase, this.client.farmWorldView, mapObject.objectId);
                    }
                    break;
                // Steps 2 to 5 point at fixed view ids inside popMenu, habitatForm or
                // selectorForm.
                case 2:
                    rect = Scene.findView(this.client.mapState, this.client.popMenu, 13);
                    break;
                case 3:
                    rect = Scene.findView(this.client.mapState, this.client.habitatForm, 1000);
                    break;
                case 4:
                    rect = Scene.findView(this.client.mapState, this.client.selectorForm, 1000);
                    break;
                case 5:
                    rect = Scene.findView(this.client.mapState, this.client.habitatForm, 0x0001);
                    break;
            }
        }
        return rect;
    }

    @Override
    public final void draw(Painter painter) {
        // The rectangle is rebuilt on each draw, so the highlight follows the current step and
        // disappears whenever buildTarget gives null.
        Rect2 rect = buildTarget();
        if (rect != null) {
            int i = Painter.multiplyColor(alpha, this.zOrder);
            this.client.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, i);
        }
    }

    @Override
    public final void updateTree() {
        // Children are updated before the step logic runs.
        Sprite.updateChildren(this);
        // A non-negative userFlags is a queued step: it becomes userData, the queue is cleared to
        // -1, counter restarts and that step's entry action runs once.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            counter = 0;
            switch (userData) {
                case 0:
                    // Entry to step 0 recentres the farm view on the pet; the task carries on only
                    // if the pet exists and has no live pets, otherwise it removes itself. Step 1
                    // can queue step 0 again, which repeats this check.
                    PetItem pet = (PetItem) this.client.farmNpcs.findById(this.objectId);
                    if (pet != null) {
                        ((ManorScene) Scene.findSprite(this.client.saveBase, this.client.farmWorldView, true)).centerOn(pet.x, pet.y);
                        if (pet.livePets.size() <= 0) {
                            break;
                        }
                    }
                    this.parent.removeSprite(this, null);
            }
        }
        // Per-frame polling; each branch only queues the next step in userFlags, which takes
        // effect on the following updateTree.
        switch (userData) {
            case 0:
                // Waits for mapState to have no sprites, checking from counter 3, the fourth
                // update of the step. If sprites remain at counter 30, clearLists runs once, and
                // the wait goes on until the list is empty, which queues step 1.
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
                // Once popMenu is open, the land under its centre is looked up. For example, a
                // menu at (100, 60) that is 40 by 20 is tested at (120, 70). No land, or land
                // whose config index differs from objectId, queues step 0 again; the matching land
                // queues step 2.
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
                    if (land.config.index != this.objectId) {
                        this.userFlags = 0;
                    } else {
                        this.userFlags = 2;
                    }
                }
                break;
            case 2:
                // Step 2 waits for habitatForm. Step 3 then moves to step 4 if selectorForm opens,
                // or to step 5 if infoBox opens, with selectorForm checked first.
                if (this.client.mapState.findChild(this.client.habitatForm, true) != null) {
                    this.userFlags = 3;
                }
                break;
            case 3:
                if (this.client.mapState.findChild(this.client.selectorForm, true) != null) {
                    this.userFlags = 4;
                } else if (this.client.mapState.findChild(this.client.infoBox, true) != null) {
                    this.userFlags = 5;
                }
                break;
            case 4:
                // Step 4 moves on to step 5 when selectorForm closes, and step 5 ends the task
                // when habitatForm closes.
                if (this.client.mapState.findChild(this.client.selectorForm, true) == null) {
                    this.userFlags = 5;
                }
                break;
            case 5:
                if (this.client.mapState.findChild(this.client.habitatForm, true) == null) {
                    this.parent.removeSprite(this, null);
                }
                break;
        }


        // counter is raised after the polling, so a step sees 0 in its first frame.
        this.counter += 1;
        // GameState.disable() is skipped only when a highlight exists, the pointer has not moved
        // and a press or hit lands inside the rectangle.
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
        // Busy for as long as any child sprite is attached.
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
        // Passes completion on to target; does nothing when target is null.
        if (this.target != null) {
            this.target.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }
}
