/*
 * Draws a label under the bound action: a text-table entry, the pet item's state and a percent
 * sign, plus the reserved value when it differs. After drawing, the label stays active only while
 * a selected action's object overlaps this object and the battle's userData is 6 or 12. Otherwise
 * it turns itself off, so it then shows for a single draw after each canAct.
 */
package app.city;

import app.farm.PetItem;
import app.object.MapObject;
import app.platform.IntPair;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.Board;
import app.state.walk.UnitAction;
import app.GameState;

/** Percentage label drawn below the object; it switches itself off unless the
 *  selected object overlaps it while startX is 6 or 12. */
public final class TargetLabel extends StageTask {
    public TargetLabel() {
        this.type = 2;
        this.active = false;
    }

    /**
     * This object's rectangle comes from its position and stage size, and the other object's
     * rectangle sits at (cx, cy) grown by game.bookData.offset on every side. For example, offset
     * 2 and size 3 by 3 at (10, 10) give a 7 by 7 box at (8, 8). Board.rectsOverlap tests the two.
     */
    private static boolean boundsOverlap(MapObject building, int bx, int by, MapObject collider, int cx, int cy) {
        int stageA = building.getStage();
        int stageB = collider.getStage();
        IntPair sizeA = building.getPoint(stageA);
        IntPair sizeB = collider.getPoint(stageB);
        Rect2 f1 = new Rect2();
        f1.x = bx;
        f1.y = by;
        f1.width = sizeA.first;
        f1.height = sizeA.second;
        GameState game = GameState.getInstance();
        Rect2 f2 = new Rect2();
        f2.x = cx - game.bookData.offset;
        f2.y = cy - game.bookData.offset;
        f2.width = sizeB.first + (game.bookData.offset << 1);
        f2.height = (game.bookData.offset << 1) + sizeB.second;
        int fBx = f1.x;
        int fBy = f1.y;
        int fBw = f1.width;
        int fBh = f1.height;
        int tBx = f2.x;
        int tBy = f2.y;
        int tBw = f2.width;
        int tBh = f2.height;
        return Board.rectsOverlap(fBx, fBy, fBw, fBh, tBx, tBy, tBw, tBh);
    }

    @Override
    public final void canAct() {
        this.active = true;
    }

    @Override
    public final void tickMove(UnitAction stageTaskItem) {
        this.context = stageTaskItem;
    }

    @Override
    public final void draw(Painter graphics) {
        if (!this.active) {
            return;
        }

        PetItem petItem = (PetItem) this.context.data;
        // The base text is looked up from the game's text table and the numbers are appended to
        // it.
        Text label = this.context.battle.game.textTable.table.entries.get("");
        int causeId = petItem.getState();
        Text vText = Text.fromInt(causeId);
        label = label.concatText(vText);
        Text pText = Text.fromChar('%');
        label = label.concatText(pText);
        // For example, state 40 and reserved 55 give the entry text followed by 40%>55%; equal
        // values show only 40%.
        if (petItem.reserved != causeId) {
            pText.setValue(">");
            label = label.concatText(pText);
            vText = Text.fromInt(petItem.reserved + causeId - causeId);
            label = label.concatText(vText);
            vText.setValue("%");
            label = label.concatText(vText);
        }

        int labelX = this.context.originX;
        // The label sits 30 units below the origin, nearer than BonusTextLayer's 50.
        int labelY = this.context.originY + 30;
        int sx = this.context.battle.camera.toScreenX(labelX);
        int sy = this.context.battle.camera.toScreenY(labelY);
        Painter.setTextSize(11);
        graphics.drawTextAligned(label, -16777216, -1, sx, sy, 0, 0, 170, 3);
        // Overlap is tried first at the battle's touch point and then at the selected object's
        // stored position. If the touch point overlaps but userData is neither 6 nor 12, the
        // stored position is not tried and the label turns off.
        UnitAction selected = this.context.battle.selector.selected;
        if (selected != null) {
            MapObject building = this.context.data;
            MapObject collider = selected.data;
            if (boundsOverlap(building, building.x, building.y, collider, this.context.battle.touchX, this.context.battle.touchY)) {
                if ((this.context.battle.userData == 6) || (this.context.battle.userData == 12)) {
                    return;
                }
            } else {
                int selX = selected.data.x;
                int selY = selected.data.y;
                if (boundsOverlap(building, building.x, building.y, collider, selX, selY) && (this.context.battle.userData == 6 || this.context.battle.userData == 12)) {
                    return;
                }
            }
        }

        // Reached when nothing is selected or no overlap test keeps the label on.
        this.active = false;
    }

    @Override
    public final boolean hitTest(Rect2 rect) {
        return !this.active ? true : VillageRenderer.isOffscreen(this.context.sprite, rect);
    }

    @Override
    public final void update() {
        this.active = false;
    }
}
