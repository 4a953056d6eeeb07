/*
 * Plays a sprite animation over the current map marker, then finishes with the stored (x, y) as a
 * Position result. update waits for the sprite model, plays sound 57 once and ends when
 * advanceFrame returns true.
 */
package app.effect3;

import app.platform.GameState;

import app.sprite.Sprite;
import app.platform.Painter;
import app.platform.Position;
import game.battle.action.StageScreen;
import sprite.Actor;

public final class WaitEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public boolean started;
  public int x;
  public int y;

  public WaitEffect() {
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
        this.owner.game.playerStats.playSound(57);
      }
    } else if (this.sprite.advanceFrame()) {
      Position pos = new Position();
      pos.x = this.x;
      pos.y = this.y;
      this.finishTarget = pos;
      this.done = true;
    }
  }

  @Override
  public final void draw(Painter g) {
    if (!this.started) return;
    // The marker's map coordinates are converted through the camera on every draw, so the
    // animation stays on the marker while the view scrolls.
    int x = this.owner.mapView.camera.toScreenX(this.owner.game.treasureData.currentMap.marker.x);
    int y = this.owner.mapView.camera.toScreenY(this.owner.game.treasureData.currentMap.marker.y);
    this.sprite.draw(g, x, y);
  }
}
