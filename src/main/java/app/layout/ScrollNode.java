package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;

/**
 * Kind 14: a window onto the page screen at nodeIndex, which is laid out at its own size and
 * shifted by scrollX and scrollY; only the part inside the node's bounds is drawn.
 */
public final class ScrollNode extends LayoutNode {
  public int nodeIndex;
  public int scrollX;
  public int scrollY;

  public ScrollNode() {
  }

  ScrollNode(Screen screen) {
    super(screen);
  }

  public final Screen getNode() {
    return (Screen) this.parent.page.widgets.items[this.nodeIndex];
  }

  @Override
  final LayoutNode nodeAt(int id) {
    return this.getNode().findChild(id);
  }

  @Override
  final Rect2 boundsFor(int id, int x, int y, int width, int height) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    Screen content = this.getNode();
    return content.hitTest(id, bounds.x - this.scrollX, bounds.y - this.scrollY, content.width,
        content.height);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    ScrollNode copy = new ScrollNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    Screen content = this.getNode();
    painter.saveClip();
    painter.intersectClip(bounds.x, bounds.y, bounds.width, bounds.height);
    content.draw(painter, bounds.x - this.scrollX, bounds.y - this.scrollY, content.width,
        content.height, tint);
    painter.restoreClip();
  }

  /** After the common layout data: the screen index (unsigned short). */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.nodeIndex = in.readUnsignedShort();
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    ScrollNode other = (ScrollNode) node;
    this.nodeIndex = other.nodeIndex;
    this.scrollX = other.scrollX;
    this.scrollY = other.scrollY;
  }
}
