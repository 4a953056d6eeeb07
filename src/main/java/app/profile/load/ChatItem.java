/*
 * Draws one chat message as a bubble row in a list. bindData stores the VisitRequest and lays it
 * out at once through onShown, and draw lays it out again whenever the message's state differs
 * from lastStatus. onShown picks the frame and nodes by state, fills in the avatar, time and text,
 * grows the canvas to fit the measured message and sets the row height in screenHeight. createItem
 * clones the template row with a copied canvas and the same width limit.
 */
package app.profile.load;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.GridItem;
import app.platform.Arrays;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.ImageView2;
import app.layout.ButtonView;
import app.layout.PageList;
import app.text.Canvas2;
import app.social.friends.VisitRequest;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ChatItem extends GridItem {
  /**
   * Optional: update clears it only when set, and only the template row built by ChatScreen gets
   * one.
   */
  public PageList loader;
  public VisitRequest data;
  /**
   * status holds the maximum bubble width given to bindItem; lastStatus is the data.state used by
   * the last layout.
   */
  public int status, lastStatus;
  public AnimationCursor canvas;

  @Override
  public final Rect2 getImage(int index) {
    return null;
  }

  @Override
  public final void update() {
    if (loader != null) {
      loader.clear();
    }
    Scene.resetSprites(this);
  }

  @Override
  public final void bindData(BaseState state) {
    data = (VisitRequest) state;
    onShown();
  }

  @Override
  public final void addChild(Actor actor) {
    Sprite.addPending(this, actor);
  }

  @Override
  public final Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  public final void bindItem(AnimationCursor cursor, int maxWidth) {
    status = maxWidth;
    canvas = cursor;
  }

  @Override
  public final void addSprite(Sprite sprite, Actor actor) {
    Scene.addSprite(this, sprite, actor);
  }

  @Override
  public final void draw(Painter ctx) {
    Scene.drawScene(this, ctx);
    // Laying out again here means a state change picked up since the last frame is drawn with its
    // new frame and labels.
    if (data.state != lastStatus) {
      onShown();
    }
    int x = Sprite.getGlobalX(this);
    int y = Sprite.getGlobalY(this);
    // Messages addressed to the player sit on the left, the others on the right
    if (game.player.uid == data.toId) {
      canvas.offsetX = (short) x;
      canvas.offsetY = (short) y;
    } else {
      // Right-side bubbles align to the row's bottom-right corner: with x 0, a row width of 600
      // and a canvas width of 250, offsetX is 350.
      canvas.offsetX = (short) (x + screenWidth - canvas.width);
      canvas.offsetY = (short) (y + screenHeight - canvas.height);
    }
    canvas.scale = Painter.multiplyColor(zOrder, alpha);
    canvas.draw(ctx);
  }

  @Override
  public final void updateTree() {
    Scene.updateScene(this);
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
    ChatItem item = new ChatItem();
    item.bindItem(copy, status);
    return item;
  }

  @Override
  public final void onHidden() {}

  @Override
  public final void onShown() {
    lastStatus = data.state;
    GameLayer textLayer;
    Rect2 itemBounds;
    Rect2 textBounds;
    ButtonView timeLabel;
    ImageView2 avatarView;

    // Any nonzero state uses frame 3 with the player's own avatar and a status label; state 0 uses
    // frame 4 with the sender's avatar from the friend index. States 2 and 3 each set their own
    // status text, and other nonzero states leave it empty.
    if (data.state != 0) {
      canvas.frameIndex = 3;
      canvas.refreshSize();
      timeLabel = (ButtonView) canvas.nodeAt(5);
      avatarView = (ImageView2) canvas.nodeAt(4);
      textLayer = (GameLayer) canvas.nodeAt(7);
      textBounds = canvas.boundsFor(7);
      itemBounds = canvas.boundsFor(11);
      avatarView.image = game.avatarCache.loadEntry(game.player.avatarUrl, game.defaultAvatar.avatarImage).getImage();
      ButtonView stateLabel = (ButtonView) canvas.nodeAt(13);
      switch (data.state) {
        case 2:
          stateLabel.text = new Text("发送中");
        break;

        case 3:
          stateLabel.text = new Text("发送失败");
        break;

        default:
          stateLabel.text = new Text();
        break;
      }
    } else {
      canvas.frameIndex = 4;
      canvas.refreshSize();
      timeLabel = (ButtonView) canvas.nodeAt(9);
      avatarView = (ImageView2) canvas.nodeAt(8);
      textLayer = (GameLayer) canvas.nodeAt(10);
      textBounds = canvas.boundsFor(10);
      itemBounds = canvas.boundsFor(12);
      Text avatarUrl = game.arenaData.friendIndex.findById(data.fromId).getAvatarName();
      avatarView.image = game.avatarCache.loadEntry(avatarUrl, game.defaultAvatar.avatarImage).getImage();
    }
    timeLabel.text = GameState.formatTime(data.stamp);
    Text message = data.message;

    // Measure the message and grow the bubble to fit it
    Canvas2 layout = new Canvas2();
    // The text may use the width limit minus the bubble's margin around the text area: with status
    // 400, canvas width 200 and text width 150, the text gets 350.
    layout.setSize(status - (canvas.width - textBounds.width), screenHeight);
    layout.setStyle(textLayer.fontSize, textLayer.color, textLayer.outlineColor, textLayer.lineSpacing, textLayer.align, textLayer.outlineFlags);
    layout.setText(message);
    layout.layout();
    layout.fit();
    // The canvas grows only by the overflow: a message 220 wide in a text area 150 wide adds 70 to
    // the width, and shorter text keeps the frame size.
    if (layout.width > textBounds.width) {
      short currentWidth = canvas.width;
      canvas.width = (short) (currentWidth + (layout.width - textBounds.width));
    }
    if (layout.height > textBounds.height) {
      canvas.height += (layout.height - textBounds.height);
    }
    textLayer.text = message;
    // The row is at least as tall as the frame's outer bounds, even when the bubble is smaller.
    screenHeight = Arrays.max(itemBounds.height, canvas.height);
  }
}
