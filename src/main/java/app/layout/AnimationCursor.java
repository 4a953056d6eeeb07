/*
 * Steps through the screens in a page's widget list as numbered frames, then draws, hit-tests and
 * routes input to the frame at frameIndex inside a stored rectangle. next and previous move the
 * index, and the other methods read owner.widgets.items[frameIndex], so the index has to stay
 * inside that list.
 */
package app.layout;

import app.base.GameContext;
import app.platform.GameState;
import app.platform.Painter;
import app.platform.Rect2;

public final class AnimationCursor extends GameContext {
  public short frameIndex;
  public short offsetX;
  public short offsetY;
  public short width;
  public short height;
  public boolean visible = true;
  public int scale = -1;
  public Page owner;

  public AnimationCursor() {
  }

  AnimationCursor(Page page) {
    this.owner = page;
  }

  // Get the UI node at the given index from the current screen.
  public final LayoutNode nodeAt(int index) {
    return ((Screen) this.owner.widgets.items[frameIndex]).findChild(index);
  }

  /**
   * Each value is narrowed to short before it is stored.
   */
  public final void setBounds(int x, int y, int width, int height) {
    this.offsetX = (short) x;
    this.offsetY = (short) y;
    this.width = (short) width;
    this.height = (short) height;
  }

  public final void draw(Painter painter) {
    this.drawFrame(painter, this.offsetX, this.offsetY, this.width, this.height, this.scale);
  }

  /**
   * Draws nothing while visible is false; otherwise it draws the current screen into the given
   * rectangle rather than the stored one.
   */
  public final void drawFrame(Painter painter, int x, int y, int width, int height, int scale) {
    if (this.visible)
      ((Screen) this.owner.widgets.items[this.frameIndex])
          .draw(painter, x, y, width, height, scale);
  }

  /**
   * Returns true without moving when already on the first frame; next does the same at the last
   * frame.
   */
  public final boolean previous() {
    if (this.frameIndex > 0) {
      this.frameIndex = (short) (this.frameIndex - 1);
      return false;
    } else {
      return true;
    }
  }

  public final Rect2 boundsFor(int index) {
    return ((Screen) this.owner.widgets.items[this.frameIndex])
        .hitTest(index, this.offsetX, this.offsetY, this.width, this.height);
  }

  public final boolean next() {
    if (this.frameIndex < this.owner.widgets.items.length - 1) {
      this.frameIndex = (short) (this.frameIndex + 1);
      return false;
    } else {
      return true;
    }
  }

  public final Screen currentNode() {
    return (Screen) this.owner.widgets.items[this.frameIndex];
  }

  public final void refreshSize() {
    Screen screen = this.currentNode();
    this.width = screen.width;
    this.height = screen.height;
  }

  /**
   * Resets the current screen and then branches on the 134217728 mask. When GameState reports it
   * newly down, the screen handles the press. When newly released, pick gives the result. When it
   * is not down at all, navigate runs and confirm gives the result. While it is held, the result
   * is 0.
   */
  public final int processInput() {
    Screen screen = (Screen) this.owner.widgets.items[this.frameIndex];
    short x = this.offsetX;
    short y = this.offsetY;
    short width = this.width;
    short height = this.height;
    screen.reset();
    if (GameState.isDownNow(134217728)) {
      screen.handleInput(x, y, width, height);
    }

    int result;
    if (GameState.isReleasedNow(134217728)) {
      result = screen.pick(x, y, width, height);
    } else if (!GameState.wasDown(134217728)) {
      screen.navigate();
      result = screen.confirm();
    } else {
      result = 0;
    }
    return result;
  }

  /**
   * The copy wraps a copy of the page but starts fresh: frame 0, zero bounds, visible, and scale
   * -1.
   */
  public final AnimationCursor copy() {
    return new AnimationCursor(this.owner.copy());
  }
}
