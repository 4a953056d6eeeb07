/*
 * Moves a sprite from (startX, startY) to (endX, endY) and then sets the spawn entry at index
 * count to its maximum. After the sprite model is done, the sprite starts in phase 0 with
 * loopCount's alpha at 0 and waits for a delay that grows with count. In phase 1 the alpha is set
 * to 255 and the sprite spins, moves one step per update and queues three tmeffect_littlestar
 * TimedEffects per step. The last step refills the entry and saves the map state.
 */
package app.effect3;

import app.platform.Text;

import app.GameState;
import app.map.state.SpawnEntry;
import app.sprite.Sprite;
import app.platform.Arrays;
import app.platform.Painter;
import game.battle.action.StageScreen;
import sprite.Actor;
import sprite.Scene;

public final class StarBurstEffect extends Actor
{
  public StageScreen owner;
  public GameState game;
  public Sprite sprite;
  public int animId;
  public int startX;
  public int startY;
  public int endX;
  public int endY;
  public boolean started;
  public int tick;
  public int step;
  public int steps;
  public int phase;
  public int nextPhase;
  public int count;

  public StarBurstEffect() {
    this.owner = (StageScreen) current;
    this.sprite = null;
    this.game = (GameState) current;
  }

  @Override
  public final void update() {
    if (this.done) return;
    app.platform.GameState.disable();
    if (!this.started) {
      if (this.sprite.model.isDone()) {
        this.started = true;
        this.sprite.setRow(this.animId);
        this.sprite.setCellPosition(this.startX, this.startY);
        this.sprite.loopCount = Painter.withAlpha(this.sprite.loopCount, 0);
      }
    } else {
      if (this.nextPhase != -1) {
        this.phase = this.nextPhase;
        this.nextPhase = -1;
        switch (this.phase) {
        case 0:
          this.sprite.loopCount = Painter.withAlpha(this.sprite.loopCount, 0);
          break;
        case 1:
          this.sprite.loopCount = Painter.withAlpha(this.sprite.loopCount, 255);
          break;
        }
      }
      switch (this.phase) {
      case 0:
        // tick also counts the loading updates. With count 3, phase 1 is requested once tick
        // passes 6, which spreads the effects apart by index.
        if (this.tick > this.count * 2) {
          this.nextPhase = 1;
        }
        break;
      case 1:
        int wx = Arrays.interpolate(this.step, 0, this.startX, this.steps, this.endX);
        int wy = Arrays.interpolate(this.step, 0, this.startY, this.steps, this.endY);
        this.sprite.setCellPosition(wx, wy);
        // wrap the rotation counter into [0, 3600000)
        this.sprite.elapsed += 100000;
        if (this.sprite.elapsed >= 3600000) {
          this.sprite.elapsed -= 3600000;
        } else if (this.sprite.elapsed < 0) {
          this.sprite.elapsed += 3600000;
        }
        // Each TimedEffect is placed at a random offset from nextInt(-10, 10) and gets sound id
        // -1, so it plays without sound.
        for (int i = 0; i < 3; i++) {
          int rx = wx + this.game.random.nextInt(-10, 10);
          int ry = wy + this.game.random.nextInt(-10, 10);
          TimedEffect sfx = new TimedEffect();
          Text name = new Text("tmeffect_littlestar");
          sfx.start(null, this.game.serverLogic.getPak(name, null), rx, ry, -1);
          Scene.addPending(this.owner, sfx);
        }
        // step runs from 0 through steps inclusive, so the refill and saveState happen on the
        // update that places the sprite at the end point.
        if (this.step == this.steps) {
          SpawnEntry entry = (SpawnEntry) this.game.treasureData.currentMap.spawns.get(this.count);
          entry.current = entry.max;
          this.done = true;
          this.owner.game.treasureData.currentMap.saveState();
        }
        this.step++;
        break;
      }
    }
    this.tick++;
  }

  @Override
  public final void draw(Painter g) {
    if (!this.started) return;
    this.sprite.draw(g, 0, 0);
  }
}
