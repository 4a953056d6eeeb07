/*
 * Embeds another screen from the page's widget list, picked by nodeIndex, inside this node.
 * Drawing and hit tests compute this node's rect and pass it to that screen as its viewport; child
 * lookups go straight to that screen.
 */
package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;

public final class IndexedNode extends LayoutNode {
  public int nodeIndex;

  public IndexedNode() {
  }

  IndexedNode(Screen screen) {
    super(screen);
  }

  @Override
  final Rect2 boundsFor(int id, int x, int y, int width, int height) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    return this.getNode().hitTest(id, bounds.x, bounds.y, bounds.width, bounds.height);
  }

  @Override
  final LayoutNode nodeAt(int id) {
    return this.getNode().findChild(id);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    IndexedNode copy = new IndexedNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int color) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    this.getNode().draw(painter, bounds.x, bounds.y, bounds.width, bounds.height, color);
  }

  @Override
  final void readFrom(ResourceFile resourceFileParam) {
    super.readFrom(resourceFileParam);
    // The only field beyond the base layout; it is read unsigned, so it ranges from 0 to 65535.
    this.nodeIndex = resourceFileParam.readUnsignedShort();
  }

  @Override
  final void copyFrom(LayoutNode layoutNode) {
    super.copyFrom(layoutNode);
    this.nodeIndex = ((IndexedNode) layoutNode).nodeIndex;
  }

  /**
   * The cast assumes the slot holds a Screen, and parent must already be set because the lookup
   * goes through parent.page.
   */
  public final Screen getNode() {
    return (Screen) this.parent.page.widgets.items[this.nodeIndex];
  }
}
