/*
 * Guides the player through acting on one CropItem. The view centres on the item with objectId,
 * and its outline is highlighted until popMenu opens over that same land. After that, a popMenu
 * entry and then the cropListForm entry for cropId are highlighted. The step scheme matches the
 * rest of the package: userFlags queues a step or holds -1, userData is the running step, and
 * updateTree enters queued steps, polls for the next one and tests input against the buildTarget
 * rectangle. The task removes itself when the item is missing or already has a crop, or when
 * cropListForm closes.
 */
package app.battle.anim;

import app.city.ManorScene;
import app.farm.CropItem;
import app.object.MapObject;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class WalkToTargetTask extends Sprite {
    public app.GameState client = (app.GameState) Sprite.current;
    public int objectId;
    /**
     * Id whose cropListForm entry step 3 highlights; ids count from 8001, so 8001 maps to view
     * 1000.
     */
    public int cropId;
    public FinishHandler target;
    public int counter;

    public WalkToTargetTask() {
        locked = true;
        client = app.GameState.getInstance();
        userFlags = 0;
    }

    private Rect2 buildTarget() {
        Rect2 rect = null;
        // Null while a step is queued, during removal, while mapState is busy or while saveBase
        // has children.
        if ((userFlags < 0) && (!removing) && (!this.client.mapState.isBusy()) && (!Sprite.hasChildren(this.client.saveBase))) {
            switch (userData) {
                case 1:
                    MapObject mapObject = this.client.farmNpcs.findById(this.objectId);
                    if (mapObject != null) {
                        rect = Scene.findView(this.client.saveBase, this.client.farmWorldView, mapObject.objectId);
                    }
                    break;
                case 2:
                    // Step 2 highlights popMenu view 11.
                    rect = Scene.findView(this.client.mapState, this.client.popMenu, 11);
                    break;
                case 3:
                    // For example, cropId 8004 gives view id 1000 + 3 = 1003.
                    rect = Scene.findView(this.client.mapState, this.client.cropListForm, 1000 + (this.cropId - 8001));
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
            counter = 0;

            switch (this.userData) {
                case 0:
                    // Step 0 entry centres on the CropItem and carries on only when it exists and
                    // its crop is null; otherwise the task removes itself. Step 1 can queue step 0
                    // again, which repeats this check.
                    CropItem item = (CropItem) this.client.farmNpcs.findById(this.objectId);
                    if (item != null) {
                        ((ManorScene) Scene.findSprite(this.client.saveBase, this.client.farmWorldView, true)).centerOn(item.x, item.y);
                        if (item.crop == null) {
                            break;
                        }
                    }
                    parent.removeSprite(this, null);
            }
        }
        int i;
        switch (this.userData) {
            case 0:
                // From counter 3, waits for an empty mapState sprite list, calling clearLists once
                // at counter 30, then queues step 1.
                if (this.counter > 2) {
                    if (this.client.mapState.sprites.size() > 0) {
                        if (this.counter == 30) {
                            this.client.clearLists();
                        }
                    } else {
                        userFlags = 1;
                    }
                }
                break;
            case 1:
                ManorScene scene;
                MapObject land;
                // The land under the centre of popMenu must have config index objectId. Other
                // land, or none, queues step 0 again; the matching land queues step 2.
                Sprite popup = this.client.mapState.findChild(this.client.popMenu, true);
                if (popup != null) {
                    scene = (ManorScene) Scene.findSprite(this.client.saveBase, this.client.farmWorldView, true);
                    i = popup.posX + popup.screenWidth / 2;
                    int j = popup.posY + popup.screenHeight / 2;
                    land = scene.getLandAt(i, j);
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
                // Step 2 waits for cropListForm to open, and step 3 ends the task when it closes.
                if (this.client.mapState.findChild(this.client.cropListForm, true) != null) {
                    this.userFlags = 3;
                }
                break;
            case 3:
                if (this.client.mapState.findChild(this.client.cropListForm, true) == null) {
                    this.parent.removeSprite(this, null);
                }
                break;
        }


        // counter is raised after polling. GameState.disable() is then skipped only for a
        // stationary press or hit inside the current highlight.
        this.counter += 1;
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
    public final Rect2 getImage(int i) {
        return null;
    }

    @Override
    public final Sprite findChild(Text text, boolean deep) {
        return null;
    }

    @Override
    public final void update() {
        // Passes completion on to target when one is set.
        if (this.target != null) {

            this.target.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }
}
