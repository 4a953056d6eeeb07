/*
 * Plays a one-shot sprite animation at a fixed screen cell. update waits until the sprite's model
 * reports done, places the sprite at (startX, startY), then advances one frame per update until
 * advanceFrame returns true and marks the effect done.
 */
package app.effect3;

import app.sprite.Sprite;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;

public final class BoxEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public int startX;
  public int startY;
  public boolean started;

  public BoxEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    if (!this.started) {
      if (this.sprite.model.isDone()) {
        this.sprite.setCellPosition(this.startX, this.startY);
        this.started = true;
      }
    } else if (this.sprite.advanceFrame()) {
      this.done = true;
    }
  }

  @Override
  public final void draw(Painter g) {
    if (!this.started) return;
    this.sprite.draw(g, 0, 0);
  }
}
