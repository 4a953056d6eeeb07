/*
 * Slides the current map marker from `from` to `to` over 2 × length updates. Halfway through, it
 * switches the marker's action to the target tile's cell, and it finishes with count - 1 as its
 * IntHolder result.
 */
package app.effect3;

import app.platform.GameState;

import app.map.state.TileRef;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Position;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.FinishHandler;

public final class ReturnEffect extends Actor
{
  public StageScreen owner = (StageScreen)current;
  public int count;
  public TileRef target;
  public Position from;
  public Position to;
  public int length;
  public FinishHandler listener;
  public int tick;

  @Override
  public final void update() {
    if (this.done) return;
    GameState.disable();
    // tick is incremented first. With length 5 the action switch happens on the fifth update and
    // the effect ends on the tenth.
    this.tick++;
    int limit = this.length * 2;
    if (this.tick == this.length) {
      this.owner.game.treasureData.currentMap.marker.action = this.target.cell;
    } else if (this.tick >= limit) {
      this.done = true;
      IntHolder i = new IntHolder();
      i.value = this.count - 1;
      this.finishTarget = i;
    }
    this.owner.game.treasureData.currentMap.marker.x = Arrays.interpolate(this.tick, 0, this.from.x, limit, this.to.x);
    this.owner.game.treasureData.currentMap.marker.y = Arrays.interpolate(this.tick, 0, this.from.y, limit, this.to.y);
    // When listener is set, it is detached on every update that runs, not only on the last one.
    if (this.listener != null) {
      this.listener.detach(null);
    }
  }

  @Override
  public final void draw(Painter g) {
  }
}
