package app.pet.ui;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import game.animation.ResizeAnimation;
import sprite.Actor;
import sprite.Sprite;

/**
 * Pet detail popup. It closes on a key press or once its countdown runs out.
 */
public final class PetHomeScreen extends Sprite {
  /** Layout description used to build the popup. */
  public PageList layout;
  /** Runtime view built from the layout. */
  public AnimationCursor pageData;
  /** Frames remaining before the popup auto-closes. */
  public int delay;

  public PetHomeScreen() {
    layout = GameState.getInstance().buildRenderInfo();
  }

  /** Starts the closing animations and detaches the popup from its parent. */
  private void setupLayout() {
    // Both closing animations last 15 steps. The removal from `parent` is passed the first one and
    // the second is queued on `parent`, so `parent` must be set when this runs.
    MoveAnimation fadeOut = new MoveAnimation();
    MoveAnimation.start(fadeOut, this, true, 15, 255, 0);
    parent.removeSprite(this, fadeOut);

    ResizeAnimation grow = new ResizeAnimation();
    ResizeAnimation.start(grow, this, false, 15, posX, posY, screenWidth, screenHeight, posX, 0, screenWidth, screenHeight);
    parent.addChild(grow);
  }

  @Override
  public Sprite findChild(Text name, boolean recursive) {
    return null;
  }

  @Override
  public Rect2 getImage(int index) {
    return null;
  }

  @Override
  public void update() {
    layout.clear();
  }

  @Override
  public void addChild(Actor action) {
    addPending(this, action);
  }

  @Override
  public void draw(Painter painter) {
    pageData.offsetX = (short) getGlobalX(this);
    pageData.offsetY = (short) getGlobalY(this);
    pageData.scale = Painter.multiplyColor(zOrder, alpha);
    pageData.draw(painter);
  }

  @Override
  public void updateTree() {
    // Nothing is counted or read while `pressed` is set.
    if (pressed)
      return;
    // The tested key closes the popup at once; otherwise the countdown runs, so a delay of 150
    // closes after 150 frames.
    if (app.platform.GameState.isDownNow(1 << 27)) {
      setupLayout();
    } else {
      delay--;
      if (delay == 0)
        setupLayout();
    }
  }

  @Override
  public boolean isBusy() {
    return Sprite.hasChildren(this);
  }
}
