package app.effect3;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;
import app.battle.action.BaseAction;
import engine.anim.Frame;
import engine.anim.Sprite;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.Node;
import sprite.NodeFinder;

/**
 * Each update after the boss atlas is ready, places one BoxEffect at a random point inside the
 * screen rectangle of boss frame 1.
 */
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
    // A missing boss ends the effect before anything dereferences it.
    if (this.boss == null) {
      this.done = true;
    }
    if (this.done) return;
    if (!this.boss.sprite.atlas.isReady()) return;
    // Frame 1 must exist; its x/y are offsets from the boss cell and are converted to screen space
    // before width and height are added.
    Frame box = (Frame) this.boss.sprite.frames.elementAt(1);
    Rect2 r = new Rect2();
    r.left = this.boss.sprite.cellX + box.x;
    r.top = this.boss.sprite.cellZ + box.y;
    r.left = this.owner.mapView.camera.toScreenX(r.left);
    r.top = this.owner.mapView.camera.toScreenY(r.top);
    r.right = r.left + box.width;
    r.bottom = r.top + box.height;
    int i = 0;
    // Runs exactly once per update.
    while (i <= 0) {
      int x = this.owner.game.random.nextInt(r.left, r.right);
      int y = this.owner.game.random.nextInt(r.top, r.bottom);
      BoxEffect sfx = new BoxEffect();
      sfx.finishHandler = null;
      GameState state = GameState.getInstance();
      sfx.owner = (StageScreen) NodeFinder.findSprite(state.saveBase, state.subScreenTreasureMap, false);
      Text name = new Text("tmDailyBoxStar");
      sfx.sprite = sfx.owner.game.serverLogic.loadSprite(name, null);
      sfx.startX = x;
      sfx.startY = y;
      Node.addPending(this.owner.mapView, sfx);
      i++;
    }
  }

  @Override
  public final void draw(Painter g) {
  }
}
