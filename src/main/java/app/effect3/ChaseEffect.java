/*
 * Plays an animation that tracks the marker's action listener on screen while shaking the map view
 * around a target position. sprite and target must be assigned before the first update, because
 * the constructor leaves sprite null and update reads sprite.model at once.
 */
package app.effect3;

import app.GameState;
import app.sprite.Sprite;
import app.platform.Painter;
import app.platform.Position;
import game.battle.action.StageScreen;
import sprite.Actor;

public final class ChaseEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public boolean started;
  public Position target;

  public ChaseEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    app.platform.GameState.disable();
    if (!this.started) {
      if (this.sprite.model.isDone()) {
        GameState.getInstance().playerStats.playSound(55);
        this.started = true;
        this.sprite.setRow(0);
      }
    } else {
      // When advanceFrame returns true the effect ends and the view is put exactly on target,
      // undoing the one-unit shake.
      if (this.sprite.advanceFrame()) {
        this.done = true;
        this.owner.mapView.moveTo(this.target.x, this.target.y);
      } else {
        // shake the view sideways on alternating rows
        int dx = this.sprite.row % 2 == 1 ? -1 : 1;
        int x = this.target.x + dx;
        int y = this.target.y;
        this.owner.mapView.moveTo(x, y);
      }
      // This runs on every started update, including the finishing one, so the sprite follows the
      // listener's cell (cellX, cellZ) after the view has moved.
      int x = this.owner.mapView.camera.toScreenX(this.owner.game.treasureData.currentMap.marker.action.listener.cellX);
      int y = this.owner.mapView.camera.toScreenY(this.owner.game.treasureData.currentMap.marker.action.listener.cellZ);
      this.sprite.setCellPosition(x, y);
    }
  }

  @Override
  public final void draw(Painter g) {
    if (!this.started) return;
    this.sprite.draw(g, 0, 0);
  }
}
