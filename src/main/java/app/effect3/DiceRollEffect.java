package app.effect3;

import app.platform.Conversions;
import app.platform.GameState;
import app.platform.Painter;
import app.sprite.Sprite;
import game.battle.action.StageScreen;
import sprite.Actor;

/**
 * Throws the dice sprite from where it was placed towards (centerX, centerY). It hops with the
 * upward speed given (fixed units, negative is up), bounces with half its speed until it settles,
 * turning to another face on every other update, then lies for a moment on face value (column
 * value - 1) and finishes, handing finishTarget to finishHandler. A skipped roll (automatic
 * moves) finishes at once. Input is held while the dice rolls.
 */
public final class DiceRollEffect extends Actor
{
  // Updates the settled dice stays on screen before the effect finishes
  private static final int HOLD = 15;

  public StageScreen owner;
  public Sprite sprite;
  public int value;
  public boolean skipped;
  public boolean stopped;
  public int speed;
  public int centerX;
  public int centerY;
  public int held;
  public int tick;

  public DiceRollEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    if (this.skipped) {
      this.done = true;
      return;
    }
    GameState.disable();
    if (this.sprite == null || !this.sprite.model.isDone()) return;
    if (this.stopped) {
      if (++this.held >= HOLD) {
        this.done = true;
      }
      return;
    }
    this.tick++;
    // Drift a quarter of the remaining way to the centre each update.
    this.sprite.moveBy(Conversions.toFixed(this.centerX - this.sprite.cellX) / 4, Conversions.toFixed(this.centerY - this.sprite.cellZ) / 4);
    // Elevation rises while speed is negative; gravity adds one pixel per update.
    this.sprite.fixedZ -= this.speed;
    this.speed += Conversions.toFixed(1);
    if (this.sprite.fixedZ <= 0) {
      this.sprite.fixedZ = 0;
      // Bounce back up with half the speed, until the bounce is smaller than two pixels: gravity
      // is added in whole steps, so bounces of one or two pixels an update never die down.
      this.speed = -this.speed / 2;
      if (-this.speed < Conversions.toFixed(2)) {
        this.stopped = true;
      }
    }
    this.sprite.cellDepth = Conversions.toInt(this.sprite.fixedZ);
    if (this.stopped) {
      this.sprite.setColumn(this.value - 1);
    } else if (this.tick % 2 == 0) {
      this.sprite.setColumn((this.sprite.column + 1 + this.tick / 2 % 5) % 6);
    }
  }

  @Override
  public final void draw(Painter g) {
    if (this.skipped || this.sprite == null || !this.sprite.model.isDone()) return;
    this.sprite.drawRelative(g, 0, 0);
  }
}
