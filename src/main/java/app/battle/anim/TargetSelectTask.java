/*
 * Guides the player to farm NPC 3008, through pop-up menu item 21 and into tradeForm, and removes
 * itself once tradeForm closes. updateTree commits pending states from userFlags, checks each
 * state's exit condition and gates input to the rectangle buildStep returns; draw highlights that
 * rectangle via missionData. State 0 centres the farm view on the NPC and waits for mapState to
 * empty. State 1 confirms the menu belongs to the NPC's land, and states 2 to 4 follow tradeForm.
 */
package app.battle.anim;

import app.city.ManorScene;
import app.object.MapObject;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class TargetSelectTask
extends Sprite {
    public GameState world = (GameState) current;
    public int stepTicks;
    /**
     * Handler passed in by FightStarter; update() calls its detach(null).
     */
    public FinishHandler owner;

    /**
     * Returns null while a state change is pending, while the sprite is being removed, while
     * mapState is busy or while saveBase has children. Otherwise it returns the NPC's own view in
     * state 1 and fixed pop-up menu or tradeForm view ids in states 2 to 4.
     */
    private Rect2 buildStep() {
        Rect2 rect = null;
        if (this.userFlags < 0 && !this.removing && !this.world.mapState.isBusy() && !Sprite.hasChildren(this.world.saveBase)) {
            switch (this.userData) {
                case 1: {
                    MapObject npc = this.world.farmNpcs.findById(3008);
                    // If NPC 3008 is not on the farm, state 1 highlights nothing.
                    if (npc == null) break;
                    return Scene.findView(this.world.saveBase, this.world.farmWorldView, npc.objectId);
                }
                case 2: {
                    return Scene.findView(this.world.mapState, this.world.popMenu, 21);
                }
                case 3: {
                    return Scene.findView(this.world.mapState, this.world.tradeForm, 4);
                }
                case 4: {
                    return Scene.findView(this.world.mapState, this.world.tradeForm, 1);
                }
            }
        }
        return rect;
    }

    public TargetSelectTask() {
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
        return Sprite.hasChildren(this);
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

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            this.stepTicks = 0;
            switch (this.userData) {
                case 0: {
                    // Entering state 0 centres ManorScene on the NPC. Without the NPC the task
                    // asks its parent to remove it, and the state 0 check below still runs this
                    // tick.
                    MapObject npc = this.world.farmNpcs.findById(3008);
                    if (npc != null) {
                        ManorScene manor = (ManorScene) Scene.findSprite(this.world.saveBase, this.world.farmWorldView, true);
                        manor.centerOn(npc.x, npc.y);
                        break;
                    }
                    this.parent.removeSprite(this, null);
                }
            }
        }
        switch (this.userData) {
            case 0: {
                // Waits at least three ticks, then for mapState to be empty; clearLists flushes it
                // once at tick 30.
                if (this.stepTicks <= 2) break;
                if (this.world.mapState.sprites.size() > 0) {
                    if (this.stepTicks == 30) {
                        this.world.clearLists();
                    }
                    break;
                }
                this.userFlags = 1;
                break;
            }
            case 1: {
                Sprite sprite = this.world.mapState.findChild(this.world.popMenu, true);
                if (sprite == null) break;
                ManorScene manor = (ManorScene) Scene.findSprite(this.world.saveBase, this.world.farmWorldView, true);
                // The land under the menu's centre decides the next state: index 3008 goes on to
                // state 2, and anything else, or no land, goes back to state 0.
                MapObject land = manor.getLandAt(sprite.posX + sprite.screenWidth / 2, sprite.posY + sprite.screenHeight / 2);
                if (land == null) {
                    this.userFlags = 0;
                    break;
                }
                switch (land.config.index) {
                    case 3008: {
                        this.userFlags = 2;
                        break;
                    }
                    default: {
                        this.userFlags = 0;
                    }
                }
                break;
            }
            case 2: {
                Sprite sprite = this.world.mapState.findChild(this.world.tradeForm, true);
                if (sprite == null) break;
                this.userFlags = 3;
                break;
            }
            case 3: {
                // While tradeData.stage is still 0, the task ends when tradeForm closes. Any other
                // stage moves on to state 4, which ends the same way.
                if (this.world.tradeData.stage == 0) {
                    if (this.world.mapState.findChild(this.world.tradeForm, true) != null) break;
                    this.parent.removeSprite(this, null);
                    break;
                }
                this.userFlags = 4;
                break;
            }
            case 4: {
                Sprite sprite = this.world.mapState.findChild(this.world.tradeForm, true);
                if (sprite != null) break;
                this.parent.removeSprite(this, null);
                break;
            }
            default: {
                break;
            }
        }
        ++this.stepTicks;
        Rect2 rect = this.buildStep();
        // disable() is called unless a rectangle exists and the pointer is still and inside it.
        if (rect != null && !app.platform.GameState.isMoved()) {
            if (!(app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) || app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height))) {
                app.platform.GameState.disable();
            }
        } else {
            app.platform.GameState.disable();
        }
    }
}
