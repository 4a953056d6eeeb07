/*
 * Fades the map view cursor's alpha from value to target. start sets the range and a 10-frame
 * length and looks up the owner screen with Scene.findSprite. After that, each update writes the
 * interpolated alpha into the cursor colour.
 */
package app.effect3;

import app.GameState;
import app.platform.Arrays;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.Scene;

public final class FadeEffect extends Actor
{
  public StageScreen owner;
  public int value;
  public int target;
  public int frames;
  public int index;

  public FadeEffect() {
    this.owner = (StageScreen) current;
  }

  @Override
  public final void update() {
    if (this.done) return;
    app.platform.GameState.disable();
    int alpha = Arrays.interpolate(this.index, 0, this.value, this.frames, this.target);
    this.owner.mapView.cursor.alpha = Painter.withAlpha(this.owner.mapView.cursor.alpha, alpha);
    this.index++;
    // index runs from 0 through frames inclusive. With frames = 10 the effect takes 11 updates,
    // and the last one writes the alpha for index 10.
    if (this.index > this.frames) {
      this.done = true;
    }
  }

  @Override
  public final void draw(Painter g) {
  }

  public final void start(int value, int target) {
    this.finishHandler = null;
    this.frames = 10;
    this.value = value;
    this.target = target;
    GameState game = GameState.getInstance();
    this.owner = (StageScreen) Scene.findSprite(game.saveBase, game.subScreenTreasureMap, false);
    this.index = 0;
  }
}
