/*
 * Shows the tmeffect_qianxiBoss animation once its sprite has loaded. start loads the pak and
 * records the centre point. update waits for the model, places the sprite and picks the opening
 * sound, then plays frames until advanceFrame returns true. start must be called before the first
 * update, because the constructor leaves sprite null.
 */
package app.effect3;

import app.platform.Text;

import app.GameState;
import app.sprite.Sprite;
import app.platform.Painter;
import app.platform.Screen;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;

/**
 * Boss animation at screen centre. The column equals level, and the sound depends on whether level is
 * above zero.
 */
public final class QianxiBossEffect extends Actor
{
  public StageScreen owner;
  public GameState game;
  public Sprite sprite;
  public boolean started;
  public int level;
  public int centerX;
  public int centerY;

  public QianxiBossEffect() {
    this.game = (GameState) current;
    this.owner = (StageScreen) current;
    this.sprite = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    app.platform.GameState.disable();
    if (!this.started) {
      if (this.sprite.model.isDone()) {
        if (this.level > 0) {
          this.game.playerStats.playSound(54);
        } else {
          this.game.playerStats.playSound(52);
        }
        this.sprite.setCellPosition(this.centerX, this.centerY);
        this.started = true;
        this.sprite.setColumn(this.level);
      }
    } else if (this.sprite.advanceFrame()) {
      this.done = true;
    } else if (this.level > 0 && this.sprite.row == 12) {
      this.game.playerStats.playSound(52);
    }
  }

  @Override
  public final void draw(Painter g) {
    if (!this.started) return;
    this.sprite.draw(g, 0, 0);
  }

  public final void start(FinishHandler finish, int level) {
    // Both halves use integer division, so an odd size such as 481 gives 240.
    int halfCols = Screen.getCellCount() / 2;
    int halfRows = Screen.getTileSize() / 2;
    this.finishHandler = finish;
    this.level = level;
    this.game = GameState.getInstance();
    this.owner = (StageScreen) Scene.findSprite(this.game.saveBase, this.game.subScreenTreasureMap, false);
    Text name = new Text("tmeffect_qianxiBoss");
    this.sprite = this.owner.game.serverLogic.getPak(name, null);
    this.centerX = halfCols;
    this.centerY = halfRows;
  }
}
