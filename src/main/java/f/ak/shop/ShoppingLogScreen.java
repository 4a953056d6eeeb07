/*
 * Browses the player's shopping log one day at a time. currentTime is the shown day in seconds;
 * buttons 7 and 8 step it forward or back and call requestShoppingLog, whose ShoppingLogHandler
 * refreshes the date label and the list when the reply arrives. Each frame, updateTree sizes the
 * canvas to the screen and fits the list to node 3's size at the position stored in label.
 */
package f.ak.shop;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.dialog.ScrollableList;
import app.platform.DateTime;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.config.ConfigNode;
import app.village12.PaymentHandler;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ShoppingLogScreen extends Scene {
  public ScrollableList listener;
  public Rect2 label;
  public int currentTime, minTime;
  public ButtonView infoLabel;
  public AnimationCursor canvas;
  public PageList loader = game.buildRenderInfo();

  // Builds the date label for a time given in seconds
  public static Text formatDate(int seconds) {
    // Appending three zeros turns seconds into a millisecond text for DateTime.parse. month() is
    // printed plus one, so a month value of 0 shows as 1, and the result ends with a space.
    DateTime date = DateTime.parse(Text.fromInt(seconds).concat("000"));
    date.applyZone(DateTime.local());
    return Text.fromInt(date.year()).concat(" ").appendInt(date.month() + 1).concat("-").appendInt(date.dayOfMonth()).concat(" ");
  }

  @Override
  public final Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  @Override
  public final Rect2 getImage(int index) {
    return null;
  }

  @Override
  public final void update() {
    loader.clear();
    Scene.resetSprites(this);
  }

  @Override
  public final void addChild(Actor actor) {
    Sprite.addPending(this, actor);
  }

  @Override
  public final void addSprite(Sprite sprite, Actor actor) {
    Scene.addSprite(this, sprite, actor);
  }

  @Override
  public final void draw(Painter ctx) {
    canvas.offsetX = (short) Sprite.getGlobalX(this);
    canvas.offsetY = (short) Sprite.getGlobalY(this);
    canvas.scale = Painter.multiplyColor(zOrder, alpha);
    canvas.draw(ctx);
    Scene.drawScene(this, ctx);
  }

  @Override
  public final void updateTree() {
    Scene.updateScene(this);
    int id = canvas.processInput();
    // Buttons 7 and 8 move the log by one day (86400 seconds)
    switch (id) {
      case 0:
        break;

      case 7:
        // Forward steps happen only while currentTime is below minTime: with currentTime 100 and
        // minTime 86500, one step reaches 86500 and further presses do nothing. Backward steps
        // have no limit.
        if (currentTime < minTime) {
          currentTime += 86400;
          requestShoppingLog();
        }
        break;

      case 8:
        currentTime -= 86400;
        requestShoppingLog();
        break;

      default:
        break;
    }
    // Any nonzero button id, not only 7 and 8, calls the platform GameState.disable().
    if (id > 0) {
      app.platform.GameState.disable();
    }
    canvas.width = (short) screenWidth;
    canvas.height = (short) screenHeight;
    Rect2 listBounds = canvas.boundsFor(3);
    Sprite.setBounds(listener, label.x, label.y, listBounds.width, listBounds.height);
    Scene.handleInput(this);
  }

  @Override
  public final void removeSprite(Sprite sprite, Actor actor) {
    Scene.removeSprite(this, sprite, actor);
  }

  @Override
  public final boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  public final void requestShoppingLog() {
    ShoppingLogHandler handler = new ShoppingLogHandler();
    handler.screen = this;
    PaymentHandler payments = game.stateMachine.paymentHandler;
    int beginTime = currentTime;
    GameState state = GameState.getInstance();
    Text module = new Text("villagecp");
    Text action = new Text("shopping");
    Text operation = new Text("getMyShoppingLog");
    ConfigNode params = new ConfigNode();
    // The day's start in seconds is sent as beginTime, and the handler reacts to the same code,
    // 6418.
    params.put(new Text("beginTime"), beginTime);
    state.stateMachine.sendRequest(state.stateMachine.apiHost, module, action, operation, 6418, params, false, true, true, handler);
  }
}
