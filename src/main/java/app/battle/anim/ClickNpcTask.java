/*
 * Guides a capture flow. It first highlights a control on the map view while no messageBox is
 * open, then waits for radarForm to report a captured monster. Next it highlights one of two
 * radarForm controls depending on resource 5, and it repeats while monsters remain. Steps follow
 * the package pattern, userFlags queuing a step and userData running it, but this task starts at
 * step 1 and has no entry actions or step timer. The buildTarget rectangle is both drawn as the
 * highlight and used to test input at the end of updateTree.
 */
package app.battle.anim;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;
import app.platform.Painter;
import app.pet4.PetCaptureScene;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ClickNpcTask extends Sprite {
    public app.GameState client = (app.GameState) Sprite.current;
    /**
     * When true, the task ends as soon as radarForm opens instead of going on into the capture
     * steps.
     */
    public boolean stopOnFail;
    public int counter;
    public FinishHandler target;

    public ClickNpcTask() {
        locked = true;
        client = app.GameState.getInstance();
        // Starting at step 1 skips the step 0 settle-wait that the other tasks use.
        userFlags = 1;
    }

    private Rect2 buildTarget() {
        Rect2 rect = null;
        // Null while a step is queued, during removal, while mapState is busy or while saveBase
        // has children; steps 2, 5 and 6 use radarForm views, and step 7 has no highlight.
        if ((userFlags < 0) && (!removing) && (!this.client.mapState.isBusy()) && (!Sprite.hasChildren(this.client.saveBase))) {
            switch (userData) {
                case 1:
                    // Step 1 offers view 14 of the map view only while no messageBox is open.
                    if (this.client.mapState.findChild(this.client.messageBox, true) == null) {
                        rect = Scene.findView(this.client.saveBase, this.client.mapView, 14);
                    }
                    break;
                case 2:
                    rect = Scene.findView(this.client.mapState, this.client.radarForm, 1000);
                    break;
                case 5:
                    rect = Scene.findView(this.client.mapState, this.client.radarForm, 0x0006);
                    break;
                case 6:
                    rect = Scene.findView(this.client.mapState, this.client.radarForm, 0x0007);
                    break;
            }
        }
        return rect;
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 rect = buildTarget();
        if (rect != null) {
            int i = Painter.multiplyColor(alpha, this.zOrder);
            this.client.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, i);
        }
    }

    @Override
    public final void updateTree() {
        PetCaptureScene form;
        Sprite.updateChildren(this);
        // Entering a step only copies it into userData; nothing else is reset or run.
        if (userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
        }
        switch (this.userData) {
            case 1:
                // While a messageBox is open the method returns at once, so neither the highlight
                // test nor GameState.disable() runs that frame.
                if (this.client.mapState.findChild(this.client.messageBox, true) == null) {
                    form = (PetCaptureScene) this.client.mapState.findChild(this.client.radarForm, true);
                    if (form != null) {
                        if (this.stopOnFail) {
                            this.parent.removeSprite(this, null);
                        } else {
                            this.userFlags = 2;
                        }
                    }
                } else {
                    return;
                }
                break;
            case 2:
                form = (PetCaptureScene) this.client.mapState.findChild(this.client.radarForm, true);

                // Waits for radarForm to hold a captured monster. It then picks step 5 when
                // resource 5 is above zero, and step 6 otherwise; a value of 0 queues step 6.
                if ((form != null) && (form.captured != null)) {
                    if (this.client.player.resources.getValue(5) > 0) {
                        this.userFlags = 5;
                    } else {
                        this.userFlags = 6;
                    }
                }
                break;
            case 5:
                // Steps 5 and 6 differ only in the radarForm control they highlight; both move to
                // step 7 once infoBox appears.
                if (this.client.mapState.findChild(this.client.infoBox, true) != null) {
                    this.userFlags = 7;
                }
                break;
            case 6:
                if (this.client.mapState.findChild(this.client.infoBox, true) != null) {
                    this.userFlags = 7;
                }
                break;
            case 7:
                // Once the state machine has no outstanding requests, the flow loops back to step
                // 2 while radarForm still lists monsters. It ends otherwise, including when
                // radarForm has closed.
                if (this.client.stateMachine.requestCount <= 0) {
                    form = (PetCaptureScene) this.client.mapState.findChild(this.client.radarForm, true);

                    if ((form != null) && (form.monsterList.size() > 0)) {
                        this.userFlags = 2;
                    } else {
                        this.parent.removeSprite(this, null);
                    }
                }
                break;
        }
        // GameState.disable() is skipped only when a highlight exists, the pointer has not moved
        // and a press or hit lands inside it.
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
