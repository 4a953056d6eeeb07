package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;

/**
 * Kind 1: a plain box that groups the nodes drawn over it: its bounds are filled with fillColor
 * and edged with a frame of borderWidth pixels in borderColor. A colour with alpha 0 is not drawn.
 */
public final class Group extends LayoutNode {
  public int fillColor;
  public int borderColor;
  public byte borderWidth;

  public Group() {
  }

  Group(Screen screen) {
    super(screen);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    Group copy = new Group();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    if ((this.fillColor & 0xff000000) != 0) {
      painter.fillColorRect(bounds.x, bounds.y, bounds.width, bounds.height,
          Painter.multiplyColor(tint, this.fillColor));
    }
    if (this.borderWidth > 0 && (this.borderColor & 0xff000000) != 0) {
      painter.drawFrame(bounds.x, bounds.y, bounds.width, bounds.height, this.borderWidth,
          Painter.multiplyColor(tint, this.borderColor));
    }
  }

  /**
   * After the common layout data: fill colour and border colour (four bytes each, alpha first)
   * and the border width byte.
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.fillColor = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff);
    this.borderColor = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff, in.readByte() & 0xff);
    this.borderWidth = in.readByte();
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    Group other = (Group) node;
    this.fillColor = other.fillColor;
    this.borderColor = other.borderColor;
    this.borderWidth = other.borderWidth;
  }
}
