/*
 * Draws one sprite from the owner's image banks at a point inside the node's layout rect,
 * optionally rotated by orientation. readFrom fetches the sprite through the parent page, so the
 * node must be built with its Screen before reading.
 */
package app.layout;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.resource.ResourceFile;

public final class ImageDrawNode extends LayoutNode {
  public byte orientation;
  public byte alignFlags2;
  public Picture image;

  public ImageDrawNode() {
  }

  ImageDrawNode(Screen screen) {
    super(screen);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    ImageDrawNode copy = new ImageDrawNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int offsetX, int offsetY, int viewWidth, int viewHeight,
      int color) {
    int height;
    int width;
    Rect2 rect = this.computeBounds(offsetX, offsetY, viewWidth, viewHeight);
    // Orientations from 4 on are rotated, so width and height swap.
    if (this.orientation < 4) {
      width = this.image.getWidth();
      height = this.image.getHeight();
    } else {
      width = this.image.getHeight();
      height = this.image.getWidth();
    }

    // The x handed to drawPictureOriented is the picture's centre. Flag 4 puts the picture's left
    // edge on the rect's left, flag 8 its right edge on the rect's right, and otherwise it is
    // centred. With rect x 10, width 100 and a 40-wide picture, flag 4 gives 30, flag 8 gives 90
    // and neither gives 60.
    width = rect.x + ((this.alignFlags2 & 4) != 0 ? width >> 1
        : (this.alignFlags2 & 8) != 0 ? (width >> 1) + (rect.width - width) : rect.width >> 1);

    // Same rule on the vertical axis, with flag 16 for the top and flag 32 for the bottom.
    height = rect.y + ((this.alignFlags2 & 16) != 0 ? height >> 1
        : (this.alignFlags2 & 32) != 0 ? (height >> 1) + (rect.height - height) : rect.height >> 1);

    painter.drawPictureOriented(this.image, width, height, this.orientation, 10000, 10000,
        color);
  }

  @Override
  final void readFrom(ResourceFile resourceFileParam) {
    super.readFrom(resourceFileParam);
    // After the base layout the stream holds a bank byte, a sprite index short, the orientation
    // and the alignment flags.
    byte bank = resourceFileParam.readByte();
    short index = resourceFileParam.readShort();
    this.orientation = resourceFileParam.readByte();
    this.alignFlags2 = resourceFileParam.readByte();
    this.image = this.parent.page.owner.images.getSprite(bank, index, false);
  }

  @Override
  final void copyFrom(LayoutNode layoutNode) {
    super.copyFrom(layoutNode);
    ImageDrawNode other = (ImageDrawNode) layoutNode;
    this.orientation = other.orientation;
    this.alignFlags2 = other.alignFlags2;
    this.image = other.image;
  }
}
