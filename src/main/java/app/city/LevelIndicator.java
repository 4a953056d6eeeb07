/*
 * Draws a looping effect at the bound action's origin once the action's sprite model is done,
 * fading it in over its first frames. The effect pak is keyed by the trade data's levelBase and
 * reloaded whenever that value changes; tickMove and draw both check it. The effect is null until
 * the first check, so tickMove must run before hitTest.
 */
package app.city;

import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.sprite.Sprite;
import app.state.walk.UnitAction;

public final class LevelIndicator extends StageTask {
    public Sprite effect = null;
    /**
     * Starts at 161 so the first check compares against that value; a null effect forces the first
     * load either way.
     */
    public int lastLevel;
    /** Frames drawn since the indicator appeared; the first ten fade it in. */
    public int drawCount;

    public LevelIndicator() {
        this.type = 8;
        this.active = false;
        this.lastLevel = 161;
    }

    private void initTasks() {
        int level = this.context.battle.game.tradeData.levelBase;
        boolean needReload = level != this.lastLevel || this.effect == null;
        if (needReload) {
            this.lastLevel = level;
            // getPak is called with the level number itself as the key.
            this.effect = this.context.battle.game.serverLogic.getPak(level, null);
        }
    }

    @Override
    public final void canAct() {
        this.active = true;
    }

    @Override
    public final void tickMove(UnitAction stageTaskItem) {
        this.context = stageTaskItem;
        this.initTasks();
    }

    @Override
    public final void draw(Painter graphics) {
        this.initTasks();
        if (!this.active) {
            return;
        }

        if (this.context.sprite.model.isDone()) {
            this.effect.setDirection(2);
            this.effect.advanceLooped();
            // Fade in over the first frames.
            if (this.drawCount <= 10) {
                // drawCount runs from 0 to 10 against an alpha range of 0 to 255, and the result
                // is stored in the effect's loopCount as a colour; after ten frames the last alpha
                // stays.
                int alpha = Arrays.interpolate(this.drawCount, 0, 0, 10, 255);
                this.effect.loopCount = Painter.withAlpha(0xFFFFFFFF, alpha);
            }

            int worldX = this.context.originX;
            int worldY = this.context.originY;
            this.effect.setPosition(worldX, worldY, 20);
            int scrollX = this.context.battle.camera.worldX - this.context.battle.camera.offsetX;
            int scrollY = this.context.battle.camera.worldY - this.context.battle.camera.offsetY;
            this.effect.drawWithOffset(graphics, this.context.battle.camera.originX2, this.context.battle.camera.originY2, scrollX, scrollY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
            // Counted only for frames that actually drew, so the fade waits until the sprite model
            // is done.
            ++this.drawCount;
        }
    }

    @Override
    public final boolean hitTest(Rect2 rect) {
        // Inactive counts as offscreen and returns true, while an unfinished effect model counts
        // as on screen and returns false.
        return !this.active ? true : (this.effect.model.isDone() ? VillageRenderer.isOffscreen(this.effect, rect) : false);
    }

    @Override
    public final void update() {
        this.active = false;
    }
}
