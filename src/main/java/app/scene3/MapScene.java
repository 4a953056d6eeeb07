/*
 * Draws one list row for a RewardEntry. bindData stores the entry, and onShown switches node 5
 * between two displays depending on whether the entry is granted, filling the amount and index
 * labels only when it is. active2 records the granted value last shown, and draw calls onShown
 * again whenever the entry's flag differs. A change made elsewhere therefore shows on the next
 * frame without rebinding. bindCursor must supply the view before any draw or onShown.
 */
package app.scene3;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.TextNode;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class MapScene extends GridItem {
  public PageList renderer;
  public AnimationCursor page;
  public RewardEntry state;
  /**
   * Granted flag as of the last onShown; draw compares it with the entry to decide whether to
   * refresh.
   */
  public boolean active2;

  @Override
  public Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  @Override
  public Rect2 getImage(int idx) {
    return null;
  }

  @Override
  public void update() {
    if (renderer != null) renderer.clear();
    Scene.resetSprites(this);
  }

  @Override
  public void bindData(BaseState data) {
    // The cast throws for data that is not a RewardEntry.
    state = (RewardEntry) data;
  }

  @Override
  public void addChild(Actor a) {
    Sprite.addPending(this, a);
  }

  @Override
  public void addSprite(Sprite spriteToAdd, Actor parentActor) {
    Scene.addSprite(this, spriteToAdd, parentActor);
  }

  @Override
  public void draw(Painter g) {
    Scene.drawScene(this, g);
    // Refresh the labels only when the granted flag has changed
    if (active2 != state.granted) onShown();
    page.offsetX = (short) Sprite.getGlobalX(this);
    page.offsetY = (short) Sprite.getGlobalY(this);
    // The view is sized to the row's dimensions, which bindCursor took from the view.
    page.width = (short) screenWidth;
    page.height = (short) screenHeight;
    page.scale = Painter.multiplyColor(zOrder, alpha);
    page.draw(g);
  }

  public void bindCursor(AnimationCursor target) {
    page = target;
    // Rows use frame 5 and take their width and height from the measured view.
    page.frameIndex = 5;
    page.refreshSize();
    screenWidth = page.width;
    screenHeight = page.height;
  }

  @Override
  public void updateTree() {
    Scene.updateScene(this);
    page.processInput();
    Scene.handleInput(this);
  }

  @Override
  public void removeSprite(Sprite targetSprite, Actor targetActor) {
    Scene.removeSprite(this, targetSprite, targetActor);
  }

  @Override
  public boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  @Override
  public BaseState getItemData() {
    return state;
  }

  @Override
  public GridItem createItem() {
    AnimationCursor cloned = page.copy();
    // The new row binds a copy of this view and gets its size from that copy.
    MapScene newItem = new MapScene();
    newItem.bindCursor(cloned);
    return newItem;
  }

  @Override
  public void onHidden() {}

  @Override
  public void onShown() {
    // Record the flag first so draw stops calling onShown until the entry changes again.
    active2 = state.granted;
    IndexedNode r = (IndexedNode) page.nodeAt(5);
    if (state.granted) {
      // Node 5 gets nodeIndex 4 for a granted entry and 3 otherwise; only the granted case writes
      // the amount and index labels.
      r.nodeIndex = 4;
      TextNode num = (TextNode) page.nodeAt(4);
      // The amount is written through setPaddedText with '0' as the pad character.
      num.setPaddedText(Text.fromInt(state.amount), '0');
      ButtonView reward = (ButtonView) page.nodeAt(3);
      reward.text = Text.fromInt(state.index);
    }
    else {
      r.nodeIndex = 3;
    }
  }
}
