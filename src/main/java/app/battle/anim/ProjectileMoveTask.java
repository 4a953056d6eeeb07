/*
 * Guides the player from farm NPC 3006 through its pop-up menu into buZhenForm, then waits for a
 * unit to be placed, animating a marker between two form slots. updateTree runs the states: state
 * 0 centres the farm view on the NPC, and state 1 checks that the pop-up menu was opened on the
 * NPC's land. State 2 waits for buZhenForm, states 3 and 4 follow the drag, and state 6 removes
 * the task once the form closes. buildStep picks the highlighted view for each state. In state 3
 * it also sets up the start and end rectangles and the per-frame step that draw uses for the
 * moving marker.
 */
package app.battle.anim;

import app.battle3.BattleScreen;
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

public final class ProjectileMoveTask
extends Sprite {
    public GameState world = (GameState) current;
    public int stepTicks;
    public FinishHandler owner;
    /**
     * Slot view 1000 of buZhenForm, where the marker starts each pass.
     */
    public Rect2 startPos;
    /**
     * Slot view 2004 of buZhenForm, resized to startPos's size around its own centre.
     */
    public Rect2 endPos;
    /**
     * Frames left in the current pass; -1 means the step sizes have not been computed yet.
     */
    public int remaining;
    /**
     * Frames per pass, 30 by default.
     */
    public int duration;
    /**
     * Per-frame movement in 1/64 pixel units from startPos toward endPos, on each axis.
     */
    public int stepX;
    public int stepY;

    private Rect2 buildStep() {
        Rect2 rect = null;
        if (this.userFlags < 0 && !this.removing && !this.world.mapState.isBusy() && !Sprite.hasChildren(this.world.saveBase)) {
            switch (this.userData) {
                case 1: {
                    MapObject npc = this.world.farmNpcs.findById(3006);
                    if (npc == null) break;
                    return Scene.findView(this.world.saveBase, this.world.farmWorldView, npc.objectId);
                }
                case 2: {
                    return Scene.findView(this.world.mapState, this.world.popMenu, 16);
                }
                case 3: {
                    this.startPos = Scene.findView(this.world.mapState, this.world.buZhenForm, 1000);
                    this.endPos = Scene.findView(this.world.mapState, this.world.buZhenForm, 2004);
                    // Shifts endPos by half the size difference so it keeps its centre while
                    // taking startPos's size. For example, start width 80 and end x 200, width 60
                    // gives x 190, width 80, both centred at 230.
                    this.endPos.x = this.endPos.x - (this.startPos.width - this.endPos.width) / 2;
                    this.endPos.y = this.endPos.y - (this.startPos.height - this.endPos.height) / 2;
                    this.endPos.width = this.startPos.width;
                    this.endPos.height = this.startPos.height;
                    // Steps are computed only on the first pass; afterwards remaining cycles
                    // between duration and 0 and never returns to -1. Example: dx 90 over 30
                    // frames gives (90 << 6) / 30 = 192, i.e. 3 px per frame.
                    if (this.remaining == -1) {
                        this.remaining = this.duration;
                        // per-frame step in 26.6 fixed point
                        this.stepX = (this.endPos.x - this.startPos.x << 6) / this.remaining;
                        this.stepY = (this.endPos.y - this.startPos.y << 6) / this.remaining;
                    }
                    return this.startPos;
                }
                case 4: {
                    return Scene.findView(this.world.mapState, this.world.buZhenForm, 2004);
                }
                case 6: {
                    return Scene.findView(this.world.mapState, this.world.buZhenForm, 1);
                }
            }
        }
        return rect;
    }

    public ProjectileMoveTask() {
        this.locked = true;
        this.world = GameState.getInstance();
        this.userFlags = 0;
        // -1 defers the step computation to the first state 3 lookup in buildStep.
        this.remaining = -1;
        this.duration = 30;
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
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 rect = this.buildStep();
        // States 3 and 4 draw the moving marker once start and end are known. If either is null,
        // the case falls through to the default plain highlight.
        switch (this.userData) {
            case 3: 
            case 4: {
                if (this.startPos != null && this.endPos != null) {
                    // Shift binds looser than +, so the whole sum is scaled back. With stepX 192,
                    // remaining 30 gives startPos.x and remaining 0 gives startPos.x + 90.
                    int x = (this.startPos.x << 6) + (this.duration - this.remaining) * this.stepX >> 6;
                    int y = (this.startPos.y << 6) + (this.duration - this.remaining) * this.stepY >> 6;
                    Rect2 current = new Rect2();
                    current.x = x;
                    current.y = y;
                    current.width = this.startPos.width;
                    current.height = this.startPos.height;
                    // Each draw call advances one frame; at 0 the pass restarts from startPos.
                    if (this.remaining > 0) {
                        --this.remaining;
                    } else {
                        this.remaining = this.duration;
                    }
                    int color = Painter.multiplyColor(this.zOrder, this.alpha);
                    // Renderer frame 4 is drawn at the marker's centre with the blended colour,
                    // then frame (0, 0) is set back.
                    this.world.missionData.renderer.loopCount = color;
                    this.world.missionData.renderer.setFrame(4, 0);
                    int centerX = current.x + current.width / 2;
                    int centerY = current.y + current.height / 2;
                    this.world.missionData.renderer.draw(painter, centerX, centerY);
                    this.world.missionData.renderer.setFrame(0, 0);
                    break;
                }
            }
            default: {
                if (rect == null) break;
                int color = Painter.multiplyColor(this.zOrder, this.alpha);
                this.world.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, color);
            }
        }
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            this.stepTicks = 0;
            // Entering state 0 centres the manor view on NPC 3006. If the NPC is missing, the task
            // asks its parent to remove it, and the state 0 check below still runs this tick.
            switch (this.userData) {
                case 0: {
                    MapObject npc = this.world.farmNpcs.findById(3006);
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
                // Waits at least three ticks, then for mapState to empty; clearLists flushes it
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
                // The land under the pop-up menu's centre decides the next state: config index
                // 3006 moves on, while no land or any other index drops back to state 0, which
                // re-centres on the NPC.
                MapObject land = manor.getLandAt(sprite.posX + sprite.screenWidth / 2, sprite.posY + sprite.screenHeight / 2);
                if (land == null) {
                    this.userFlags = 0;
                    break;
                }
                switch (land.config.index) {
                    case 3006: {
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
                Sprite sprite = this.world.mapState.findChild(this.world.buZhenForm, true);
                if (sprite == null) break;
                this.userFlags = 3;
                break;
            }
            case 3: {
                BattleScreen battleScreen = (BattleScreen) this.world.mapState.findChild(this.world.buZhenForm, true);
                Rect2 rect = this.buildStep();
                if (rect == null) break;
                // A press that starts anywhere on screen but outside the highlighted start slot
                // triggers disable().
                if (app.platform.GameState.isStartHit(0, 0, this.screenWidth, this.screenHeight) && !app.platform.GameState.isStartHit(rect.x, rect.y, rect.width, rect.height)) {
                    app.platform.GameState.disable();
                }
                // A positive countOf(4) in the formation skips straight to state 6; otherwise
                // dragState 1 moves to state 4.
                if (battleScreen.formation.countOf(4) > 0) {
                    this.userFlags = 6;
                    break;
                }
                if (battleScreen.dragState != 1) break;
                this.userFlags = 4;
                break;
            }
            case 4: {
                BattleScreen battleScreen = (BattleScreen) this.world.mapState.findChild(this.world.buZhenForm, true);
                // Waits until the pointer stops moving. An empty formation sends the player back
                // to state 3; otherwise the task goes to state 6.
                if (app.platform.GameState.isMoved()) break;
                if (battleScreen.formation.size() <= 0) {
                    this.userFlags = 3;
                    break;
                }
                this.userFlags = 6;
                break;
            }
            case 6: {
                Sprite sprite = this.world.mapState.findChild(this.world.buZhenForm, true);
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
        // Unlike in the sibling tasks, a moving pointer is let through whenever a rectangle
        // exists, so a drag may leave the highlight. disable() runs when there is no rectangle or
        // when a still pointer misses it.
        if (rect != null && (app.platform.GameState.isMoved() || app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) || app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height))) {
            return;
        }
        app.platform.GameState.disable();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
