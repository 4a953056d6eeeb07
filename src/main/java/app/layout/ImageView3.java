package app.layout;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.resource.ResourceFile;

/**
 * Kind 20: a framed panel. The picture is cut into nine cells at left, top, centreWidth and
 * centreHeight; the corners keep their size and the edges and centre stretch to the bounds.
 */
public final class ImageView3 extends LayoutNode {
  public Picture image;
  public short sliceLeft;
  public short sliceTop;
  public short centerWidth;
  public short centerHeight;
  public int color;

  public ImageView3() {
    this.color = -1;
  }

  ImageView3(Screen screen) {
    super(screen);
    this.color = -1;
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    ImageView3 copy = new ImageView3();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    if (this.image == null) return;
    Rect2 bounds = this.computeBounds(x, y, width, height);
    painter.drawPictureNineSlice(this.image, this.sliceLeft, this.sliceTop, this.centerWidth,
        this.centerHeight, bounds.x, bounds.y, bounds.width, bounds.height,
        Painter.multiplyColor(tint, this.color));
  }

  /**
   * After the common layout data: bank byte and picture index (short), then the slice left, top,
   * centre width and centre height (shorts, in picture pixels).
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    byte bank = in.readByte();
    short index = in.readShort();
    this.sliceLeft = in.readShort();
    this.sliceTop = in.readShort();
    this.centerWidth = in.readShort();
    this.centerHeight = in.readShort();
    this.image = this.parent.page.owner.images.getSprite(bank, index, false);
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    ImageView3 other = (ImageView3) node;
    this.image = other.image;
    this.sliceLeft = other.sliceLeft;
    this.sliceTop = other.sliceTop;
    this.centerWidth = other.centerWidth;
    this.centerHeight = other.centerHeight;
    this.color = other.color;
  }
}
