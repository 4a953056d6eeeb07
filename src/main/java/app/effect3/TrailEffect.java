/*
 * Moves a sprite from (fromX, fromY) to (toX, toY) over duration + 1 updates, with frame counting
 * 0 through duration. draw also clears target.loaded on every call. If target is one of
 * MenuEffect's buttons, the menu's next draw assigns that button's column again once its image
 * model is done.
 */
package app.effect3;

import app.platform.GameState;

import app.sprite.Sprite;
import app.platform.Arrays;
import app.platform.Painter;

import game.battle.action.StageScreen;
import sprite.Actor;

public final class TrailEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public int fromX;
  public int fromY;
  public int toX;
  public int toY;
  public app.layout.Sprite target;
  public int duration;
  public int frame;

  public TrailEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    GameState.disable();
    int wx = Arrays.interpolate(this.frame, 0, this.fromX, this.duration, this.toX);
    int wy = Arrays.interpolate(this.frame, 0, this.fromY, this.duration, this.toY);
    this.sprite.setCellPosition(wx, wy);
    if (this.frame == this.duration) {
      this.done = true;
    }
    this.frame++;
  }

  @Override
  public final void draw(Painter g) {
    this.sprite.draw(g, 0, 0);
    this.target.loaded = false;
  }
}
