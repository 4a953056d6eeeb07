/*
 * Moves a sprite by a fixed step on each update until either coordinate reaches its threshold,
 * then snaps it to the target cell and marks the ticker done. draw paints the sprite at offset 0,
 * 0.
 */
package app.effect2;

import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;

public final class StageTicker extends Actor {
  public Sprite view = null;

  public int tickCount;
  public int posX;
  public int posY;
  public int thresholdX;
  public int thresholdY;

  @Override
  public final void update() {
    this.tickCount++;
    // A negative start value delays the motion: starting at -3, three updates pass before the
    // first step.
    if (this.tickCount > 0) {
      this.view.moveBy(this.posX, this.posY);
      // stop once either axis reaches its target
      if (this.view.cellX >= this.thresholdX) {
        this.view.setCellPosition(this.thresholdX, this.thresholdY);
        this.done = true;
      }

      if (this.view.cellZ >= this.thresholdY) {
        this.view.setCellPosition(this.thresholdX, this.thresholdY);
        this.done = true;
      }
    }

  }

  @Override
  public final void draw(Painter painter) {
    this.view.draw(painter, 0, 0);
  }
}
