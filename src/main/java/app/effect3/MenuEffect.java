package app.effect3;

import app.platform.GameState;

import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.layout.AnimationCursor;
import engine.ui.Button;
import game.battle.action.StageScreen;
import sprite.Actor;

/**
 * Shows the menu centred on the battle cursor. A flick with any positive action ends it and
 * reports choice.
 */
public final class MenuEffect extends Actor
{
  public StageScreen owner;
  public AnimationCursor menu;
  public int choice;
  public Button button0;
  public Button button1;
  public Button button2;
  public Button button3;
  public ObjectList input;

  public MenuEffect() {
    this.owner = (StageScreen) current;
    this.input = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    int action = this.menu.render();
    if (GameState.isFlicked()) {
      switch (action) {
      // Action codes map to directions 8→0, 10→1, 11→2, 9→3.
      case 8:
        this.owner.game.treasureData.battle.cursor.dir = 0;
        break;
      case 10:
        this.owner.game.treasureData.battle.cursor.dir = 1;
        break;
      case 11:
        this.owner.game.treasureData.battle.cursor.dir = 2;
        break;
      case 9:
        this.owner.game.treasureData.battle.cursor.dir = 3;
        break;
      }
      // Any positive action ends the menu, including ones that set no direction. The result is
      // choice, not action.
      if (action > 0) {
        // Clears the selection before finishing.
        this.owner.game.treasureData.battle.selected = null;
        this.done = true;
        IntHolder vob = new IntHolder();
        vob.value = this.choice;
        this.finishTarget = vob;
        return;
      }
    }
  }

  @Override
  public final void draw(Painter g) {
    int x = this.owner.mapView.camera.toScreenX(this.owner.game.treasureData.battle.cursor.x);
    int y = this.owner.mapView.camera.toScreenY(this.owner.game.treasureData.battle.cursor.y);
    this.menu.offsetX = (short) (x - this.menu.width / 2);
    this.menu.offsetY = (short) (y - this.menu.height / 2);
    // Each button fires once, on the first draw where its input is ready. The triggered flag stops
    // repeats, and nothing fires until the menu is drawn.
    if (!this.button0.triggered && this.button0.trigger.input.isReady()) {
      this.button0.triggered = true;
      this.button0.trigger.fire(0);
    }
    if (!this.button1.triggered && this.button1.trigger.input.isReady()) {
      this.button1.triggered = true;
      this.button1.trigger.fire(1);
    }
    if (!this.button2.triggered && this.button2.trigger.input.isReady()) {
      this.button2.triggered = true;
      this.button2.trigger.fire(2);
    }
    if (!this.button3.triggered && this.button3.trigger.input.isReady()) {
      this.button3.triggered = true;
      this.button3.trigger.fire(3);
    }
    this.menu.draw(g);
  }
}
