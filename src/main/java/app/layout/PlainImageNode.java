/*
 * Fills this node's layout rect with a sprite from the owner's image banks, drawn tiled at a
 * stored alpha byte. The third and fourth draw parameters serve as the viewport width and height
 * for computeBounds.
 */
package app.layout;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.resource.ResourceFile;

public final class PlainImageNode extends LayoutNode {
  public byte alpha;
  public Picture image;

  public PlainImageNode() {
  }

  PlainImageNode(Screen screen) {
    super(screen);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    PlainImageNode copy = new PlainImageNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int baseX, int baseY, int offsetX, int offsetY, int extra) {
    Rect2 bounds = this.computeBounds(baseX, baseY, offsetX, offsetY);
    painter.drawPictureTiled(this.image, bounds.x, bounds.y, bounds.width, bounds.height,
        this.alpha, false, false, extra);
  }

  /**
   * After the base layout the stream holds a bank byte, a sprite index short and an alpha byte.
   * The sprite lookup goes through parent.page, so the node needs its Screen before reading.
   */
  @Override
  final void readFrom(ResourceFile resourceFileParam) {
    super.readFrom(resourceFileParam);
    byte bank = resourceFileParam.readByte();
    short index = resourceFileParam.readShort();
    this.alpha = resourceFileParam.readByte();
    this.image = this.parent.page.owner.images.getSprite(bank, index, false);
  }

  @Override
  final void copyFrom(LayoutNode layoutNode) {
    super.copyFrom(layoutNode);
    PlainImageNode other = (PlainImageNode) layoutNode;
    this.alpha = other.alpha;
    this.image = other.image;
  }
}
