/*
 * Plays a sprite animation once at a given point, with an optional sound. start stores the sprite,
 * position and sound and looks up the owner screen. update waits for the sprite model, then plays
 * row 0 until advanceFrame returns true. StarBurstEffect uses it for the tmeffect_littlestar
 * effects it scatters.
 */
package app.effect3;

import app.GameState;
import app.sprite.Sprite;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;

public final class TimedEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public int x;
  public int y;
  public int layer;
  public int soundId;
  public boolean started;

  public TimedEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    app.platform.GameState.disable();
    if (!this.started) {
      if (this.sprite.model.isDone()) {
        // A negative soundId, such as the -1 that StarBurstEffect passes, skips the sound.
        if (this.soundId >= 0) {
          GameState.getInstance().playerStats.playSound(this.soundId);
        }
        this.sprite.setCellPosition(this.x, this.y);
        this.started = true;
        this.sprite.setRow(this.layer);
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

  /**
   * start must run before the first update, because the constructor leaves sprite null and update
   * reads sprite.model at once.
   */
  public final void start(FinishHandler finish, Sprite sprite, int x, int y, int soundId) {
    this.finishHandler = finish;
    this.sprite = sprite;
    this.layer = 0;
    this.soundId = soundId;
    GameState game = GameState.getInstance();
    this.owner = (StageScreen) Scene.findSprite(game.saveBase, game.subScreenTreasureMap, false);
    this.x = x;
    this.y = y;
  }
}
