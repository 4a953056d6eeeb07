/*
 * Shows a menu with four buttons centred on the current map marker and turns a flicked selection
 * into a marker id. update polls the menu every frame but acts only when GameState.isFlicked() is
 * true. draw recentres the menu on the marker each frame and gives each button its column once
 * that button's image model is done.
 */
package app.effect3;

import app.platform.GameState;

import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.Sprite;
import game.battle.action.StageScreen;
import sprite.Actor;

public final class MenuEffect extends Actor
{
  public StageScreen owner;
  public AnimationCursor menu;
  public int choice;
  public Sprite button0;
  public Sprite button1;
  public Sprite button2;
  public Sprite button3;
  public ObjectList input;

  public MenuEffect() {
    this.owner = (StageScreen) current;
    this.input = null;
  }

  @Override
  public final void update() {
    if (this.done) return;
    int action = this.menu.processInput();
    if (GameState.isFlicked()) {
      // Action codes 8, 10, 11 and 9 select marker ids 0, 1, 2 and 3. Any other code leaves the id
      // unchanged.
      switch (action) {
      case 8:
        this.owner.game.treasureData.currentMap.marker.id = 0;
        break;
      case 10:
        this.owner.game.treasureData.currentMap.marker.id = 1;
        break;
      case 11:
        this.owner.game.treasureData.currentMap.marker.id = 2;
        break;
      case 9:
        this.owner.game.treasureData.currentMap.marker.id = 3;
        break;
      }
      // Any positive action, listed above or not, clears the marker's action and finishes the
      // effect with choice wrapped in an IntHolder.
      if (action > 0) {
        this.owner.game.treasureData.currentMap.marker.action = null;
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
    int x = this.owner.mapView.camera.toScreenX(this.owner.game.treasureData.currentMap.marker.x);
    int y = this.owner.mapView.camera.toScreenY(this.owner.game.treasureData.currentMap.marker.y);
    // The offset is the marker's screen point minus half the menu size, narrowed to short.
    this.menu.offsetX = (short) (x - this.menu.width / 2);
    this.menu.offsetY = (short) (y - this.menu.height / 2);
    if (!this.button0.loaded && this.button0.image.model.isDone()) {
      this.button0.loaded = true;
      this.button0.image.setColumn(0);
    }
    if (!this.button1.loaded && this.button1.image.model.isDone()) {
      this.button1.loaded = true;
      this.button1.image.setColumn(1);
    }
    if (!this.button2.loaded && this.button2.image.model.isDone()) {
      this.button2.loaded = true;
      this.button2.image.setColumn(2);
    }
    if (!this.button3.loaded && this.button3.image.model.isDone()) {
      this.button3.loaded = true;
      this.button3.image.setColumn(3);
    }
    this.menu.draw(g);
  }
}
