/*
 * Moves host each tick from baseX/baseY toward a point derived from the screen size and the scaled
 * widthRef/heightRef, using Arrays.interpolate over startFrame to duration. done is set once
 * elapsed equals duration.
 */
package game.stage.task;

import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Screen;
import battle.TimedActor;
import sprite.Sprite;
import app.city.VillageRenderer;

public final class CenterOnScreenTask extends TimedActor {
    public Sprite host = null;
    public VillageRenderer anchor;
    public int baseX;
    public int baseY;
    public int targetX;
    public int targetY;
    public int widthRef;
    public int heightRef;

    @Override
    public final void update() {
        if (!this.done) {
            int screenW = Screen.getCellCount();
            int screenH = Screen.getTileSize();
            int scaledWidth = this.anchor.scaleLength(this.widthRef);
            int scaledHeight = this.anchor.scaleLength(this.heightRef);
            // The target is recomputed every tick, so changes to screen size or anchor scale
            // during the move are followed. For example, a cell count of 480 and a scaled width of
            // 40 give targetX 200. The Y target sits 100 above the half-height point.
            this.targetX = screenW / 2 - scaledWidth + 0;
            this.targetY = screenH / 2 - scaledHeight - 100;
            this.host.posX = Arrays.interpolate(this.elapsed, this.startFrame, this.baseX, this.duration, this.targetX);
            this.host.posY = Arrays.interpolate(this.elapsed, this.startFrame, this.baseY, this.duration, this.targetY);
            if (this.elapsed == this.duration) {
                this.done = true;
            } else {
                ++this.elapsed;
            }
        }

    }

    @Override
    public final void draw(Painter painter) {
    }
}
