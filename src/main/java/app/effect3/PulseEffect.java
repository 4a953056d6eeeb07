/*
 * Moves a sprite in a line from (fromX, fromY) to (toX, toY) over duration frames, and spins it as
 * well when loop is set. Until the sprite model is done the effect only waits. The first ready
 * update sets the cell (animRow, animFrame) and places the sprite at the start point.
 */
package app.effect3;

import app.platform.GameState;

import app.sprite.Sprite;
import app.platform.Arrays;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;

public final class PulseEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public int animRow;
  public int animFrame;
  public int fromX;
  public int fromY;
  public int toX;
  public int toY;
  public int duration;
  public int frame;
  public boolean started;
  public boolean loop;

  public PulseEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    GameState.disable();
    if (!this.started) {
      if (this.sprite.model.isDone()) {
        this.started = true;
        this.sprite.setCell(this.animRow, this.animFrame);
        this.sprite.setCellPosition(this.fromX, this.fromY);
      }
    } else {
      int x = Arrays.interpolate(this.frame, 0, this.fromX, this.duration, this.toX);
      int y = Arrays.interpolate(this.frame, 0, this.fromY, this.duration, this.toY);
      this.sprite.setCellPosition(x, y);
      if (this.loop) {
        // wrap the rotation counter into [0, 3600000)
        this.sprite.elapsed += 100000;
        if (this.sprite.elapsed >= 3600000) {
          this.sprite.elapsed -= 3600000;
        } else if (this.sprite.elapsed < 0) {
          this.sprite.elapsed += 3600000;
        }
      }
      // frame runs from 0 through duration inclusive, so the move takes duration + 1 updates after
      // the start and ends exactly on (toX, toY).
      if (this.frame == this.duration) {
        this.done = true;
      }
      this.frame++;
    }
  }

  @Override
  public final void draw(Painter g) {
    if (!this.started) return;
    this.sprite.draw(g, 0, 0);
  }
}
