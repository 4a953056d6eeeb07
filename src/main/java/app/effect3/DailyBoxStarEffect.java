/*
 * Spawns tmDailyBoxStar sprites inside a box taken from boss once boss.listener.model reports
 * done. Each such update picks one random point in frame 1 of the listener, shifted by the
 * listener's cell and converted through the camera to screen coordinates, and queues a BoxEffect
 * there on the map view. The effect draws nothing itself, and in this code it is marked done only
 * when boss is null.
 */
package app.effect3;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;
import app.battle.action.BaseAction;
import app.sprite.Box;
import app.sprite.Sprite;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.Scene;

public final class DailyBoxStarEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public BaseAction boss;

  public DailyBoxStarEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    // A null boss ends the effect before any field of boss is read.
    if (this.boss == null) {
      this.done = true;
    }
    if (this.done) return;
    if (!this.boss.listener.model.isDone()) return;
    Box box = (Box) this.boss.listener.frames.get(1);
    Rect2 r = new Rect2();
    r.x = this.boss.listener.cellX + box.x;
    r.y = this.boss.listener.cellZ + box.y;
    r.x = this.owner.mapView.camera.toScreenX(r.x);
    r.y = this.owner.mapView.camera.toScreenY(r.y);
    r.width = box.width;
    r.height = box.height;
    int i = 0;
    // i starts at 0, so the loop body runs exactly once per update.
    while (i <= 0) {
      int x = this.owner.game.random.nextInt(r.x, r.x + r.width);
      int y = this.owner.game.random.nextInt(r.y, r.y + r.height);
      BoxEffect sfx = new BoxEffect();
      sfx.finishHandler = null;
      GameState state = GameState.getInstance();
      sfx.owner = (StageScreen) Scene.findSprite(state.saveBase, state.subScreenTreasureMap, false);
      Text name = new Text("tmDailyBoxStar");
      sfx.sprite = sfx.owner.game.serverLogic.getPak(name, null);
      sfx.startX = x;
      sfx.startY = y;
      Scene.addPending(this.owner.mapView, sfx);
      i++;
    }
  }

  @Override
  public final void draw(Painter g) {
  }
}
