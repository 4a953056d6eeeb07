/*
 * Animates a text label that follows the map marker's screen x, in two phases. A pending nextPhase
 * is applied at the start of the next update and resets counter. draw does not check done, so it
 * renders the cursor on every call.
 */
package app.effect3;

import app.platform.GameState;

import app.platform.Arrays;
import app.platform.Painter;
import app.layout.AnimationCursor;
import game.battle.action.StageScreen;
import sprite.Actor;

/**
 * Phase 0 follows the cursor x and scales the target text from endX to offsetX (10000 is 1.0).
 * Phase 1 slides from endY to offsetY over exitDuration and fades the text colour during the second
 * half.
 */
public final class SlideEffect extends Actor
{
  public StageScreen owner;
  public AnimationCursor sprite;
  public app.layout.TextNode target;
  public int endX;
  public int endY;
  public int offsetX;
  public int offsetY;
  public int phase;
  public int nextPhase;
  public int stop;
  public int duration;
  public int exitDuration;
  public int counter;

  public SlideEffect() {
    this.owner = (StageScreen) current;
  }

  @Override
  public final void update() {
    if (this.done) return;
    GameState.disable();
    // A negative nextPhase means no change is pending. The default of 0 enters phase 0 on the
    // first update.
    if (this.nextPhase >= 0) {
      this.phase = this.nextPhase;
      this.nextPhase = -1;
      this.counter = 0;
    }
    switch (this.phase) {
    case 0:
      int x = this.owner.mapView.camera.toScreenX(this.owner.game.treasureData.currentMap.marker.x);
      int y = this.endY;
      // The cursor is centred on (x, endY). For example, x 200 and width 80 give offsetX 160, and
      // the short cast keeps only 16 bits.
      this.sprite.offsetX = (short) (x - this.sprite.width / 2);
      this.sprite.offsetY = (short) (y - this.sprite.height / 2);
      int scale = Arrays.interpolate(this.counter, 0, this.endX, this.duration, this.offsetX);
      this.target.scaleX = scale;
      this.target.scaleY = scale;
      // On the switching update counter is not advanced, so phase 0 spends duration + 1 updates
      // before phase 1 begins.
      if (this.counter >= this.duration) {
        this.nextPhase = 1;
      } else {
        this.counter++;
      }
      break;
    case 1:
      int x2 = this.owner.mapView.camera.toScreenX(this.owner.game.treasureData.currentMap.marker.x);
      int y2 = Arrays.interpolate(this.counter, 0, this.endY, this.exitDuration, this.offsetY);
      this.sprite.offsetX = (short) (x2 - this.sprite.width / 2);
      this.sprite.offsetY = (short) (y2 - this.sprite.height / 2);
      // The alpha is read from the 255-to-0 range spread over the whole exitDuration, not from the
      // point where the fade begins. With exitDuration 10 it is first written at counter 6.
      if (this.counter > this.exitDuration / 2) {
        int alpha = Arrays.interpolate(this.counter, 0, 255, this.exitDuration, 0);
        this.target.color = Painter.withAlpha(-1, alpha);
      }
      if (this.counter >= this.exitDuration) {
        this.done = true;
      } else {
        this.counter++;
      }
      break;
    }
  }

  @Override
  public final void draw(Painter g) {
    this.sprite.draw(g);
  }
}
