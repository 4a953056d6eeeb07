/*
 * Draws one notice entry as a list row whose height grows to fit the entry's wrapped name. onShown
 * copies the entry's name, checked flag and order into mode, ready and level. It lays the name
 * into node 3, shows the order as a time in node 4 and the checked mark in node 5, then clears the
 * entry's checked flag and has the notice box recount. draw repeats onShown whenever any cached
 * value no longer matches the entry, and button 1 removes the entry from the notice box.
 */
package f.ak.trade;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.GridItem;
import app.platform.Arrays;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.ButtonView;
import app.layout.PageList;
import app.text.Canvas2;
import app.notice.order.NoticeBox;
import app.notice.order.NoticeEntry;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class TradeScreen extends GridItem {
  public AnimationCursor canvas;

  public PageList view;
  /**
   * mode, level and ready hold the entry's name, order and checked flag as of the last onShown.
   */
  public Text mode;
  public int level;
  public boolean ready;
  public NoticeEntry data;

  @Override
  public final Rect2 getImage(int index) {
    return null;
  }

  @Override
  public final void update() {
    if (view != null) {
      view.clear();
    }
    Scene.resetSprites(this);
  }

  @Override
  public final void bindData(BaseState state) {
    data = (NoticeEntry) state;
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
    canvas.frameIndex = 0;
    canvas.refreshSize();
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
    canvas.offsetX = (short) Sprite.getGlobalX(this);
    canvas.offsetY = (short) Sprite.getGlobalY(this);
    canvas.width = (short) screenWidth;
    canvas.height = (short) screenHeight;
    canvas.scale = Painter.multiplyColor(zOrder, alpha);

    // Rebuild the item when its entry changed since the last layout
    boolean rePrefetch = Arrays.differs(ready, data.checked);
    if (!rePrefetch && level != data.order) {
      rePrefetch = true;
    }
    if (rePrefetch || mode != data.name) {
      onShown();
    }
    canvas.draw(ctx);
  }

  @Override
  public final void updateTree() {
    Scene.updateScene(this);
    switch (canvas.processInput()) {
      case 0:
        break;

      case 1:
        game.playerStats.playSound(0);
        NoticeBox notices = game.arenaData.friendSorter;
        // Removes the entry from the box's list; this method does not remove the row itself.
        notices.entries.remove(data);
        NoticeBox noticesAfter = game.arenaData.friendSorter;
        break;

      default:
        break;
    }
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
    TradeScreen item = new TradeScreen();
    item.setCanvas(copy);
    return item;
  }

  @Override
  public final void onHidden() {}

  @Override
  public final void onShown() {
    mode = data.name;
    ready = data.checked;
    level = data.order;
    canvas.refreshSize();
    // Width is restored from the row before measuring, and any height growth is added to
    // canvas.height as refreshSize left it.
    canvas.width = (short) screenWidth;
    Rect2 textBounds = canvas.boundsFor(3);
    GameLayer textLayer = (GameLayer) canvas.nodeAt(3);

    Canvas2 layout = new Canvas2();
    layout.setSize(textBounds.width, textBounds.height);
    layout.setStyle(textLayer.fontSize, textLayer.color, textLayer.outlineColor, textLayer.lineSpacing, textLayer.align, textLayer.outlineFlags);
    layout.setText(data.name);
    layout.layout();
    // Grow the item so the wrapped text fits
    if (layout.height > textBounds.height) {
      canvas.height += (layout.height - textBounds.height);
    }
    screenHeight = canvas.height;
    textLayer.text = data.name;
    ((ButtonView) canvas.nodeAt(4)).text = GameState.formatTime(data.order);
    ((ImageDrawNode) canvas.nodeAt(5)).visible = data.checked;
    NoticeBox notices = game.arenaData.friendSorter;
    // Clearing checked after copying it into ready makes the next draw see the two differ and lay
    // the row out again, this time with node 5 hidden.
    data.checked = false;
    notices.countChecked();
  }
}
