/*
 * Plays the tmeffect_qianxiBox animation near the screen centre and passes the given map cell on
 * as finishTarget. start loads the sprite and sets its position. update waits for the model,
 * places the sprite, plays sound 58 once and ends when advanceFrame returns true.
 */
package app.effect3;

import app.platform.Text;

import app.GameState;
import app.map2.MapCell;
import app.sprite.Sprite;
import app.platform.Painter;
import app.platform.Screen;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;

public final class QianxiBoxEffect extends Actor
{
  public StageScreen owner;
  public Sprite sprite;
  public boolean started;
  public int centerX;
  public int centerY;
  public int offsetY;

  public QianxiBoxEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    app.platform.GameState.disable();
    if (!this.started) {
      if (this.sprite.model.isDone()) {
        this.sprite.setCellPosition(this.centerX, this.centerY);
        this.started = true;
        this.owner.game.playerStats.playSound(58);
      }
    } else if (this.sprite.advanceFrame()) {
      this.done = true;
    }
  }

  public final void start(FinishHandler finish, MapCell cell) {
    this.finishHandler = finish;
    this.offsetY = 0;
    this.finishTarget = cell;
    GameState game = GameState.getInstance();
    this.owner = (StageScreen) Scene.findSprite(game.saveBase, game.subScreenTreasureMap, false);
    Text name = new Text("tmeffect_qianxiBox");
    this.sprite = this.owner.game.serverLogic.getPak(name, null);
    // x is half of Screen.getCellCount(), and y is half of Screen.getTileSize() plus 40. For
    // example, 480 and 320 give (240, 200).
    this.centerX = Screen.getCellCount();
    this.centerX /= 2;
    this.centerY = Screen.getTileSize();
    this.centerY /= 2;
    this.centerY += 40;
  }

  @Override
  public final void draw(Painter g) {
    if (!this.started) return;
    this.sprite.draw(g, 0, 0);
  }
}
