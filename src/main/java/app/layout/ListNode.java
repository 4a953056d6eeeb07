package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;

/**
 * Kind 3: the page screen at nodeIndex repeated count times, each copy the screen's own size,
 * stepping by stepX and stepY pixels from the node's top-left corner.
 */
public final class ListNode extends LayoutNode {
  public int nodeIndex;
  public int count;
  public short stepX;
  public short stepY;

  public ListNode() {
  }

  ListNode(Screen screen) {
    super(screen);
  }

  public final Screen getNode() {
    return (Screen) this.parent.page.widgets.items[this.nodeIndex];
  }

  /** Bounds of the copy at position i, for a node laid out in the given view. */
  public final Rect2 itemBounds(int i, int x, int y, int width, int height) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    Screen item = this.getNode();
    return new Rect2(bounds.x + this.stepX * i, bounds.y + this.stepY * i, item.width, item.height);
  }

  @Override
  final LayoutNode nodeAt(int id) {
    return this.getNode().findChild(id);
  }

  @Override
  final Rect2 boundsFor(int id, int x, int y, int width, int height) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    Screen item = this.getNode();
    return item.hitTest(id, bounds.x, bounds.y, item.width, item.height);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    ListNode copy = new ListNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    Screen item = this.getNode();
    painter.saveClip();
    painter.intersectClip(bounds.x, bounds.y, bounds.width, bounds.height);
    for (int i = 0; i < this.count; i++) {
      item.draw(painter, bounds.x + this.stepX * i, bounds.y + this.stepY * i, item.width,
          item.height, tint);
    }
    painter.restoreClip();
  }

  /**
   * After the common layout data: the screen index (unsigned short), the count (short) and the
   * steps x and y (shorts).
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.nodeIndex = in.readUnsignedShort();
    this.count = in.readShort();
    this.stepX = in.readShort();
    this.stepY = in.readShort();
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    ListNode other = (ListNode) node;
    this.nodeIndex = other.nodeIndex;
    this.count = other.count;
    this.stepX = other.stepX;
    this.stepY = other.stepY;
  }
}
