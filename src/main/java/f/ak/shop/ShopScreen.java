/*
 * Draws one trade record as a fixed-size list row that shows the record's description in node 2.
 * setCanvas puts the canvas on frame 1 and takes the row size from it, and createItem builds each
 * new row that way from a copy of the template canvas. bindData only stores the record. draw
 * refreshes the text through onShown whenever the record's dateline differs from the one saved in
 * status, then stretches the canvas to the row and draws it.
 */
package f.ak.shop;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.GridItem;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.shop.TradeRecord;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ShopScreen extends GridItem {
  public PageList view;
  /**
   * The record's dateline as of the last onShown; starts at 0.
   */
  public int status;
  public TradeRecord data;
  public AnimationCursor canvas;

  @Override
  public final Rect2 getImage(int index) {
    return null;
  }

  @Override
  public final void update() {
    // Rows built by createItem have no view, so the null check is needed.
    if (view != null) {
      view.clear();
    }
    Scene.resetSprites(this);
  }

  @Override
  public final void bindData(BaseState state) {
    data = (TradeRecord) state;
  }

  @Override
  public final void addChild(Actor actor) {
    Sprite.addPending(this, actor);
  }

  @Override
  public final Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  public final void setCanvas(AnimationCursor cursor) {
    canvas = cursor;
    canvas.frameIndex = 1;
    canvas.refreshSize();
    // Rows keep the frame's size, and draw copies it back onto the canvas each frame.
    screenWidth = canvas.width;
    screenHeight = canvas.height;
  }

  @Override
  public final void addSprite(Sprite sprite, Actor actor) {
    Scene.addSprite(this, sprite, actor);
  }

  @Override
  public final void draw(Painter ctx) {
    Scene.drawScene(this, ctx);
    if (status != data.dateline) {
      onShown();
    }
    canvas.offsetX = (short) Sprite.getGlobalX(this);
    canvas.offsetY = (short) Sprite.getGlobalY(this);
    canvas.width = (short) screenWidth;
    canvas.height = (short) screenHeight;
    canvas.scale = Painter.multiplyColor(zOrder, alpha);
    canvas.draw(ctx);
  }

  @Override
  public final void updateTree() {
    Scene.updateScene(this);
    canvas.processInput();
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

  @Override
  public final BaseState getItemData() {
    return data;
  }

  @Override
  public final GridItem createItem() {
    AnimationCursor copy = canvas.copy();
    ShopScreen item = new ShopScreen();
    item.setCanvas(copy);
    return item;
  }

  @Override
  public final void onHidden() {}

  @Override
  public final void onShown() {
    status = data.dateline;

    GameLayer textLayer = (GameLayer) canvas.nodeAt(2);
    textLayer.text = data.description;
  }
}
