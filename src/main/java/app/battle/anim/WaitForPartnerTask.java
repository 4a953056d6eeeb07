/*
 * Leads the player from the main menu through the pet list and pet details into trainForm. It ends
 * when an infoBox appears after the gold total has changed, or at once if one is already open in
 * state 5. The gold amount captured on entering state 0 is the baseline that state 5 compares
 * against. draw highlights each state's view and updateTree gates input to it; slotBase picks
 * which pet list entry is highlighted.
 */
package app.battle.anim;

import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class WaitForPartnerTask
extends Sprite {
    public GameState world = (GameState) current;
    /**
     * Set from SkillStarter.skillId; state 3 highlights petListForm view slotBase + 2000.
     */
    public int slotBase;
    public int stepTicks;
    public FinishHandler owner;
    /**
     * Gold at entry to state 0; state 5 watches for a change from it.
     */
    public int startMoney;

    /**
     * Returns null under the same gating as the sibling tasks. Otherwise it gives menuView 13,
     * menuButtonGroupHView 14, petListForm slotBase + 2000, petDetailsForm 2, then trainForm 20
     * and 2.
     */
    private Rect2 buildStep() {
        Rect2 rect = null;
        if (this.userFlags < 0 && !this.removing && !this.world.mapState.isBusy() && !Sprite.hasChildren(this.world.saveBase)) {
            switch (this.userData) {
                case 1: {
                    return Scene.findView(this.world.saveBase, this.world.menuView, 13);
                }
                case 2: {
                    return Scene.findView(this.world.saveBase, this.world.menuButtonGroupHView, 14);
                }
                case 3: {
                    return Scene.findView(this.world.mapState, this.world.petListForm, this.slotBase + 2000);
                }
                case 4: {
                    return Scene.findView(this.world.mapState, this.world.petDetailsForm, 2);
                }
                case 5: {
                    return Scene.findView(this.world.mapState, this.world.trainForm, 20);
                }
                case 6: {
                    return Scene.findView(this.world.mapState, this.world.trainForm, 2);
                }
            }
        }
        return rect;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        if (this.owner != null) {
            this.owner.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 rect = this.buildStep();
        if (rect != null) {
            int color = Painter.multiplyColor(this.zOrder, this.alpha);
            this.world.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, color);
        }
    }

    public WaitForPartnerTask() {
        this.locked = true;
        this.world = GameState.getInstance();
        this.userFlags = 0;
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            this.stepTicks = 0;
            switch (this.userData) {
                case 0: {
                    // Captured only on entry, so re-entering state 0 would refresh the baseline.
                    this.startMoney = this.world.getGold();
                }
            }
        }
        switch (this.userData) {
            case 0: {
                // Waits at least three ticks, then until mapState holds no sprites; at tick 30
                // clearLists flushes it once.
                if (this.stepTicks <= 2) break;
                if (this.world.mapState.sprites.size() <= 0) {
                    this.userFlags = 1;
                    break;
                }
                if (this.stepTicks != 30) break;
                this.world.clearLists();
                break;
            }
            case 1: {
                Sprite sprite = Scene.findSprite(this.world.saveBase, this.world.menuButtonGroupHView, true);
                if (sprite == null) break;
                this.userFlags = 2;
                break;
            }
            case 2: {
                Sprite sprite = this.world.mapState.findChild(this.world.petListForm, true);
                if (sprite == null) break;
                this.userFlags = 3;
                break;
            }
            case 3: {
                Sprite sprite = this.world.mapState.findChild(this.world.petDetailsForm, true);
                if (sprite == null) break;
                this.userFlags = 4;
                break;
            }
            case 4: {
                Sprite sprite = this.world.mapState.findChild(this.world.trainForm, true);
                if (sprite == null) break;
                this.userFlags = 5;
                break;
            }
            case 5: {
                Sprite sprite = this.world.mapState.findChild(this.world.infoBox, true);
                // An infoBox already open in state 5 ends the task at once. Otherwise any change
                // in gold from startMoney moves on to state 6, e.g. 500 at start and 450 now.
                if (sprite != null) {
                    this.parent.removeSprite(this, null);
                    break;
                }
                int roll = this.world.getGold();
                if (this.startMoney == roll) break;
                this.userFlags = 6;
                break;
            }
            case 6: {
                Sprite sprite = this.world.mapState.findChild(this.world.infoBox, true);
                // State 6 ends the task as soon as an infoBox appears.
                if (sprite == null) break;
                this.parent.removeSprite(this, null);
                break;
            }
            default: {
                break;
            }
        }
        ++this.stepTicks;
        Rect2 rect = this.buildStep();
        // disable() is called unless the pointer is still and inside the highlighted rectangle.
        if (rect != null && !app.platform.GameState.isMoved()) {
            if (!(app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) || app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height))) {
                app.platform.GameState.disable();
            }
        } else {
            app.platform.GameState.disable();
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
