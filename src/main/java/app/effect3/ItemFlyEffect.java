/*
 * Sends a sprite toward the mouse point, lets it bounce to rest, then plays a result row. Nothing
 * happens until draw sees the sprite model done and sets visible. update then runs states 0 to 3:
 * 0 only requests 1, 1 is the flight with bounces, 2 plays the row for hits - 1, and 3 is a short
 * hold. A requested nextState is applied at the start of the next update and resets timer.
 */
package app.effect3;

import app.sprite.Sprite;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;

public final class ItemFlyEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public boolean visible;
  public int state;
  public int nextState;
  public int timer;
  public int mouseX;
  public int mouseY;
  public int bounces;
  public int gravity;
  public int hits;

  public ItemFlyEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done || !this.visible) return;
    if (this.nextState != -1) {
      this.state = this.nextState;
      this.nextState = -1;
      this.timer = 0;
      switch (this.state) {
      case 1:
        // The velocity covers one twentieth of the remaining distance per step before conversion
        // to fixed point. For example, mouseX 300 and cellX 100 give dx = 10.
        int dx = (this.mouseX - this.sprite.cellX) / 20;
        int dy = (this.mouseY - this.sprite.cellZ) / 20;
        this.sprite.velocityX = (short) Conversions.toFixed(dx);
        this.sprite.velocityY = (short) Conversions.toFixed(dy);
        this.sprite.velocityZ = (short) Conversions.toFixed(25);
        this.sprite.setRow(6);
        break;
      case 2:
        int level = this.hits - 1;
        this.sprite.setRow(level);
        break;
      }
    }
    switch (this.state) {
    case 0:
      this.nextState = 1;
      break;
    case 1:
      this.sprite.advanceLooped();
      int tx = (this.mouseX - this.sprite.cellX) / 20;
      int ty = (this.mouseY - this.sprite.cellZ) / 20;
      this.sprite.velocityX = (short) Conversions.toFixed(tx);
      this.sprite.velocityY = (short) Conversions.toFixed(ty);
      this.sprite.velocityZ += this.gravity;
      this.sprite.stepWithJump();
      if (this.sprite.cellDepth <= 0) {
        this.sprite.cellDepth = 0;
        // Only a downward hit counts as a bounce. The vertical speed flips and keeps four fifths
        // of its size, so -50 becomes 40.
        if (this.sprite.velocityZ < 0) {
          this.bounces++;
          if (this.bounces == 1) this.owner.game.playerStats.playSound(49);
          this.sprite.velocityZ = (short) (0 - this.sprite.velocityZ * 4 / 5);
          // Once the rebound is no larger than one frame of gravity, the sprite settles and moves
          // to state 2. On the first bounce sound 49 is played as well.
          if (Arrays.abs(this.sprite.velocityZ) <= Arrays.abs(this.gravity)) {
            this.owner.game.playerStats.playSound(51);
            this.nextState = 2;
          } else if (this.bounces > 1) {
            this.owner.game.playerStats.playSound(50);
          }
        }
      }
      break;
    case 2:
      if (this.sprite.advanceFrame()) {
        this.nextState = 3;
      }
      break;
    case 3:
      // timer is reset on entry and checked before it is incremented, so state 3 lasts 12 updates.
      if (this.timer > 10) {
        this.done = true;
      }
      break;
    }
    this.timer++;
  }

  @Override
  public final void draw(Painter g) {
    if (this.done) return;
    if (this.visible) {
      this.sprite.drawRelative(g, 0, 0);
    } else if (this.sprite.model.isDone()) {
      this.visible = true;
    }
  }
}
