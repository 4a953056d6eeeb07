/*
 * Scrolls a map view toward a point derived from the given offsets over a set number of frames,
 * then reports nextScreen as finishTarget. start must run first, because it records the view's
 * current position as the starting point along with the duration. Each update recomputes and
 * clamps the destination, interpolates from the start position and moves the view there.
 */
package app.effect3;

import app.platform.GameState;

import battle.TimedActor;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import game.stage.MapLayer;
import game.battle.action.MapView;
import sprite.FinishHandler;
import sprite.Sprite;

public final class MoveEffect extends TimedActor
{
  public int startX;
  public int startY;
  public int currentX;
  public int currentY;
  public int offsetX;
  public int offsetY;
  public int nextScreen;
  public MapLayer follower;
  public MapView panel = (MapView) current;

  @Override
  public final void update() {
    if (this.done) return;
    GameState.disable();
    int width = Screen.getCellCount();
    int height = Screen.getTileSize();
    // The destination is half of Screen.getCellCount() and half of Screen.getTileSize(), each
    // minus its offset, then clamped by limitPosition.
    this.currentX = width / 2 - this.offsetX + 0;
    this.currentY = height / 2 - this.offsetY + 0;
    Position pos = this.panel.limitPosition(this.currentX, this.currentY);
    this.currentX = pos.x;
    this.currentY = pos.y;
    int sx = Arrays.interpolate(this.elapsed, this.startFrame, this.startX, this.duration, this.currentX);
    int sy = Arrays.interpolate(this.elapsed, this.startFrame, this.startY, this.duration, this.currentY);
    this.panel.moveTo(sx, sy);
    boolean complete = false;
    // The effect ends on the update where elapsed equals duration. It ends earlier if the
    // interpolated point already equals the clamped destination.
    if (this.elapsed == this.duration) {
      complete = true;
    } else {
      if (sx == this.currentX && sy == this.currentY) {
        complete = true;
      }
      this.elapsed++;
    }
    if (complete) {
      IntHolder i = new IntHolder();
      i.value = this.nextScreen;
      this.finishTarget = i;
      this.done = true;
    }
  }

  @Override
  public final void draw(Painter g) {
  }

  public final void start(FinishHandler finish, Sprite sub, MapLayer boss, int duration, int offsetX, int offsetY, int nextScreen) {
    this.finishHandler = finish;
    this.panel = (MapView) sub;
    this.follower = boss;
    this.elapsed = 0;
    this.startFrame = 0;
    this.duration = duration;
    this.nextScreen = nextScreen;
    this.startX = sub.posX;
    this.startY = sub.posY;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
