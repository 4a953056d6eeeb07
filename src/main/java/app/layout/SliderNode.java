package app.layout;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.resource.ResourceFile;

/**
 * Kind 2: a bar filled to value out of maximum, left to right (or bottom to top when upward).
 * The track picture is stretched over the whole bounds and the fill picture over the filled part;
 * without pictures the two colours are used.
 */
public final class SliderNode extends LayoutNode {
  public int value;
  public int maximum;
  public boolean upward;
  public int trackColor;
  public int fillColor;
  public Picture track;
  public Picture fill;

  public SliderNode() {
  }

  SliderNode(Screen screen) {
    super(screen);
  }

  /** The filled length in pixels for a bar of the given length; value is held within 0..maximum. */
  public final int filledLength(int length) {
    if (this.maximum <= 0) return 0;
    int v = Math.max(0, Math.min(this.value, this.maximum));
    return (int) ((long) length * v / this.maximum);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    SliderNode copy = new SliderNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    if (this.track != null) {
      painter.drawPictureTiled(this.track, bounds.x, bounds.y, bounds.width, bounds.height, 0, true,
          true, tint);
    } else if ((this.trackColor & 0xff000000) != 0) {
      painter.fillColorRect(bounds.x, bounds.y, bounds.width, bounds.height,
          Painter.multiplyColor(tint, this.trackColor));
    }
    int fx = bounds.x;
    int fy = bounds.y;
    int fw = bounds.width;
    int fh = bounds.height;
    if (this.upward) {
      fh = this.filledLength(bounds.height);
      fy = bounds.y + bounds.height - fh;
    } else {
      fw = this.filledLength(bounds.width);
    }
    if (fw <= 0 || fh <= 0) return;
    if (this.fill != null) {
      painter.drawPictureTiled(this.fill, fx, fy, fw, fh, 0, true, true, tint);
    } else {
      painter.fillColorRect(fx, fy, fw, fh, Painter.multiplyColor(tint, this.fillColor));
    }
  }

  /**
   * After the common layout data: the direction byte (1 vertical), value and maximum (ints),
   * track and fill colours (four bytes each, alpha first), then track and fill pictures as bank
   * byte and index short each (bank -1 for none).
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.upward = in.readByte() != 0;
    this.value = in.readInt();
    this.maximum = in.readInt();
    this.trackColor = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff);
    this.fillColor = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff);
    byte trackBank = in.readByte();
    short trackIndex = in.readShort();
    byte fillBank = in.readByte();
    short fillIndex = in.readShort();
    if (trackBank >= 0) {
      this.track = this.parent.page.owner.images.getSprite(trackBank, trackIndex, false);
    }
    if (fillBank >= 0) {
      this.fill = this.parent.page.owner.images.getSprite(fillBank, fillIndex, false);
    }
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    SliderNode other = (SliderNode) node;
    this.value = other.value;
    this.maximum = other.maximum;
    this.upward = other.upward;
    this.trackColor = other.trackColor;
    this.fillColor = other.fillColor;
    this.track = other.track;
    this.fill = other.fill;
  }
}
