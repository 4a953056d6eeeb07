/*
 * Drives a multi-step sequence that waits for the menu, pet list, pet details and tianFuForm
 * screens to open in turn, and highlights the single view the current step expects. updateTree
 * does the work. It commits a pending step from userFlags into userData, checks that step's exit
 * condition, then asks buildStep for the rectangle to highlight and calls disable() unless the
 * pointer is on it. draw paints that same rectangle through missionData. The sequence ends by
 * removing itself from its parent: state 12 does so once the pet list has closed, and state 16
 * once the last upgrade is finished or an infoBox is shown.
 */
package app.battle.anim;

import app.pet5.PetScreen;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.logic.buff.BuffRules;
import game.role.Equipment;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FightSequence
        extends Sprite {
    public GameState world = (GameState) current;
    /**
     * Added to 2000 to form the petListForm view id highlighted in state 3, e.g. 5 gives 2005.
     */
    public int slotBase;
    /**
     * Pet info type that state 7 waits for; it is also added to 1000 to form the tianFuForm view
     * id highlighted in that state.
     */
    public int slotOffset;
    /**
     * Level an equipment must reach for the upgrade states 8, 14 and 16 to count as done.
     */
    public int targetIndex;
    public FinishHandler target;
    /**
     * Ticks since the current state was entered; reset on each state change.
     */
    public int stepTicks;
    /**
     * Second tick counter, reset together with stepTicks; state 0 reads this one, while state 1
     * reads stepTicks.
     */
    public int idleTicks;

    /**
     * Returns the view rectangle to highlight for the current state, or null. It only looks a view
     * up when no state change is pending (userFlags negative), the sprite is not being removed,
     * mapState is not busy and saveBase has no children, so nothing is highlighted during a
     * transition or while an overlay is up. State 0 and any state without a case give null.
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
                case 6: {
                    return Scene.findView(this.world.mapState, this.world.petDetailsForm, 31);
                }
                case 7: {
                    return Scene.findView(this.world.mapState, this.world.tianFuForm, this.slotOffset + 1000);
                }
                // States 8, 14 and 16 all wait for an upgrade to finish and share the same
                // tianFuForm view.
                case 14:
                case 16:
                case 8: {
                    return Scene.findView(this.world.mapState, this.world.tianFuForm, 4);
                }
                case 10: {
                    return Scene.findView(this.world.mapState, this.world.tianFuForm, 1);
                }
                case 11: {
                    return Scene.findView(this.world.mapState, this.world.petDetailsForm, 5);
                }
                case 12: {
                    return Scene.findView(this.world.mapState, this.world.petListForm, 1);
                }
                case 13: {
                    return Scene.findView(this.world.mapState, this.world.tianFuForm, 1002);
                }
                case 15: {
                    return Scene.findView(this.world.mapState, this.world.tianFuForm, 1003);
                }
            }
        }
        return rect;
    }

    public FightSequence() {
        // userFlags 0 queues state 0, which updateTree commits on its first call.
        this.locked = true;
        this.world = GameState.getInstance();
        this.userFlags = 0;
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
    public final boolean isBusy() {
        // Busy only while children are attached; findChild and getImage report nothing for this
        // sprite.
        return Sprite.hasChildren(this);
    }

    @Override
    public final void update() {
        // Forwards to the handler with detach(null) whenever one is set.
        if (this.target != null) {
            this.target.detach(null);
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

    @Override
    public final void updateTree() {
        PetScreen upgradeScreen;
        Equipment equipment;
        Sprite sprite;
        Sprite.updateChildren(this);
        // A non-negative userFlags is a requested state. It is moved into userData and userFlags
        // is set to -1 so the entry happens once, and both tick counters restart.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            this.stepTicks = 0;
            this.idleTicks = 0;
        }
        switch (this.userData) {
            case 0: {
                // State 0 waits at least three ticks, then for mapState to hold no sprites; if
                // sprites remain at tick 30, clearLists is called once to flush them.
                if (this.idleTicks <= 2) break;
                if (this.world.mapState.sprites.size() > 0) {
                    if (this.idleTicks == 30) {
                        this.world.clearLists();
                    }
                    break;
                }
                this.userFlags = 1;
                break;
            }
            case 1: {
                // Advances once menuButtonGroupHView exists under saveBase; the same tick-30 flush
                // applies while mapState still has sprites.
                if (Scene.findSprite(this.world.saveBase, this.world.menuButtonGroupHView, true) != null) {
                    this.userFlags = 2;
                    break;
                }
                if (this.world.mapState.sprites.size() <= 0 || this.stepTicks != 30) break;
                this.world.clearLists();
                break;
            }
            case 2: {
                sprite = this.world.mapState.findChild(this.world.petListForm, true);
                if (sprite == null) break;
                this.userFlags = 3;
                break;
            }
            case 3: {
                sprite = this.world.mapState.findChild(this.world.petDetailsForm, true);
                if (sprite == null) break;
                this.userFlags = 6;
                break;
            }
            case 6: {
                sprite = this.world.mapState.findChild(this.world.tianFuForm, true);
                if (sprite == null) break;
                this.userFlags = 7;
                break;
            }
            case 7: {
                upgradeScreen = (PetScreen) this.world.mapState.findChild(this.world.tianFuForm, true);
                // Stays in this state until the open PetScreen shows the pet info type given by
                // slotOffset.
                if (upgradeScreen.petInfo.type != this.slotOffset) break;
                this.userFlags = 8;
                break;
            }
            case 8: {
                upgradeScreen = (PetScreen) this.world.mapState.findChild(this.world.tianFuForm, true);
                // The equipment is looked up in the pet's gifts by the current info type. Any one
                // of three things ends the step: canUpgrade() returning true, the level reaching
                // targetIndex, or an infoBox appearing.
                equipment = (Equipment) BuffRules.lookup(upgradeScreen.petData.gifts, upgradeScreen.petInfo.type);
                if (upgradeScreen.costData.canUpgrade()) {
                    this.userFlags = 13;
                }
                if (equipment.level >= this.targetIndex) {
                    this.userFlags = 13;
                }
                sprite = this.world.mapState.findChild(this.world.infoBox, true);
                if (sprite != null) {
                    this.userFlags = 13;
                }
                break;
            }
            case 10: {
                // States 10 to 12 walk back out: each waits for its form to close, from tianFuForm
                // to petDetailsForm to petListForm, and then the sequence removes itself.
                sprite = this.world.mapState.findChild(this.world.tianFuForm, true);
                if (sprite != null) break;
                this.userFlags = 11;
                break;
            }
            case 11: {
                sprite = this.world.mapState.findChild(this.world.petDetailsForm, true);
                if (sprite != null) break;
                this.userFlags = 12;
                break;
            }
            case 12: {
                sprite = this.world.mapState.findChild(this.world.petListForm, true);
                if (sprite != null) break;
                this.parent.removeSprite(this, null);
                break;
            }
            case 13: {
                upgradeScreen = (PetScreen) this.world.mapState.findChild(this.world.tianFuForm, true);
                // Either type 2 or type 7 moves on to state 14.
                if (upgradeScreen.petInfo.type == 2) {
                    this.userFlags = 14;
                }
                if (upgradeScreen.petInfo.type != 7) break;
                this.userFlags = 14;
                break;
            }
            case 14: {
                upgradeScreen = (PetScreen) this.world.mapState.findChild(this.world.tianFuForm, true);
                equipment = (Equipment) BuffRules.lookup(upgradeScreen.petData.gifts, upgradeScreen.petInfo.type);
                if (upgradeScreen.costData.canUpgrade()) {
                    this.userFlags = 15;
                }
                if (equipment.level >= this.targetIndex) {
                    this.userFlags = 15;
                }
                sprite = this.world.mapState.findChild(this.world.infoBox, true);
                if (sprite != null) {
                    this.userFlags = 15;
                }
                break;
            }
            case 15: {
                upgradeScreen = (PetScreen) this.world.mapState.findChild(this.world.tianFuForm, true);
                if (upgradeScreen.petInfo.type != 3) break;
                this.userFlags = 16;
                break;
            }
            case 16: {
                upgradeScreen = (PetScreen) this.world.mapState.findChild(this.world.tianFuForm, true);
                equipment = (Equipment) BuffRules.lookup(upgradeScreen.petData.gifts, upgradeScreen.petInfo.type);
                // The non-short-circuit | evaluates both operands, so equipment.level is read even
                // when canUpgrade() is already true.
                boolean finished = upgradeScreen.costData.canUpgrade() | equipment.level >= this.targetIndex;
                sprite = this.world.mapState.findChild(this.world.infoBox, true);
                // Removal happens once the upgrade is finished or an infoBox is shown; with
                // neither, the state holds.
                if (sprite == null && !finished) break;
                this.parent.removeSprite(this, null);
            }
        }
        // Counters advance after the state logic, so a freshly entered state sees 0 on its first
        // check.
        ++this.stepTicks;
        ++this.idleTicks;
        // The rectangle is rebuilt after the state logic so the input check uses this tick's
        // target. disable() is called when there is no target, when the pointer has moved, or when
        // neither isPointerHit nor isHit reports the rectangle; only a still touch on the
        // highlighted view avoids it.
        Rect2 rect = this.buildStep();
        if (rect != null && !app.platform.GameState.isMoved()) {
            if (!(app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) || app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height))) {
                app.platform.GameState.disable();
            }
        } else {
            app.platform.GameState.disable();
        }
    }
}
