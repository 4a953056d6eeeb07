/*
 * Draws a marker sprite centred on each planted plot's frame box of the bound action's sprite and,
 * in battle mode 0, an egg sprite over plots that are also active. tickMove must run before draw:
 * it binds the action, builds the marker from the action's sprite model and loads the egg pak.
 * Drawing waits until the marker model is done. The first draw that meets an active plot with a
 * finished egg model sets collected and the egg scale, and eggs appear only from then on.
 */
package app.city;

import app.land.PlotSlot;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.Box;
import app.sprite.Sprite;
import app.state.walk.UnitAction;

public final class EggCollector extends StageTask {
    public Sprite slotSprite;
    public Sprite eggSprite;
    /**
     * Starts false and is only ever set, never cleared, so it is one flag for the whole layer
     * rather than one per plot.
     */
    public boolean collected;

    public EggCollector() {
        this.slotSprite = null;
        this.eggSprite = null;
        this.type = 10;
        this.active = true;
    }

    @Override
    public final void canAct() {
        this.active = true;
    }

    @Override
    public final void tickMove(UnitAction stageTaskItem) {
        this.context = stageTaskItem;
        this.slotSprite = Sprite.create(this.context.sprite.model);
        Text name = new Text("egg");
        this.eggSprite = this.context.battle.game.serverLogic.getPak(name, null);
    }

    @Override
    public final void draw(Painter graphics) {
        if (!this.active) {
            return;
        }

        if (this.slotSprite.model.isDone()) {
            // Camera scroll in world units, passed with the camera origin and zoom to each draw
            // call.
            int scrollX = this.context.battle.camera.worldX - this.context.battle.camera.offsetX;
            int scrollY = this.context.battle.camera.worldY - this.context.battle.camera.offsetY;
            int slotCount = this.context.battle.game.plotManager.cells.size();
            for (int j = 0; j < slotCount; j++) {
                PlotSlot slot = (PlotSlot) this.context.battle.game.plotManager.cells.get(j);
                if (slot.planted) {
                    // Plot j uses frame j + 1, so the sprite needs one more frame than there are
                    // plots, and frame 0 is never used here.
                    Box bounds = (Box) this.context.sprite.frames.get(j + 1);
                    this.slotSprite.setColumn(1);
                    int px = this.context.originX + bounds.x + bounds.width / 2;
                    int py = this.context.originY + bounds.y + bounds.height / 2;
                    int depth = this.context.sprite.cellDepth;
                    this.slotSprite.setPosition(px, py, depth);
                    this.slotSprite.drawWithOffset(graphics, this.context.battle.camera.originX2, this.context.battle.camera.originY2, scrollX, scrollY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
                    if (this.context.battle.mode == 0) {
                        slot = (PlotSlot) this.context.battle.game.plotManager.cells.get(j);
                        if (slot.active) {
                            if (this.collected) {
                                // The egg frame is the planted pet's rank minus 101; for example,
                                // rank 103 selects frame 2.
                                int eggFrame = this.context.battle.game.pets.petIndex.getPet(slot.plantId).rank - 101;
                                this.eggSprite.setFrame(0, eggFrame);
                                // Unlike the marker, the egg is placed from the sprite's cell
                                // coordinates rather than the action origin, and 12 deeper than
                                // the sprite.
                                px = this.context.sprite.cellX + bounds.x + bounds.width / 2;
                                py = this.context.sprite.cellZ + bounds.y + bounds.height / 2;
                                depth = this.context.sprite.cellDepth + 12;
                                this.eggSprite.setPosition(px, py, depth);
                                this.eggSprite.drawWithOffset(graphics, this.context.battle.camera.originX2, this.context.battle.camera.originY2, scrollX, scrollY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
                            } else if (this.eggSprite.model.isDone()) {
                                this.collected = true;
                                this.eggSprite.scaleW = 3500;
                                this.eggSprite.scaleH = 3500;
                            }
                        }
                    }
                }
            }
        }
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
