/*
 * Draws a sprite centred in its layout rect with a frame, a flip flag, two int parameters and a
 * colour, all read from a flag-driven resource record in which each optional field has a default.
 * The stored colour is multiplied by the draw colour at draw time, so a parent tint still applies.
 */
package app.layout;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.resource.ResourceFile;

public final class TransformedNode extends LayoutNode {
  public int frame;
  public boolean flipped;
  public int offsetX;
  public int offsetY;
  public int color;
  public short extra;
  public byte flagA;
  public byte flagB;
  public Picture image;

  public TransformedNode() {
  }

  TransformedNode(Screen screen) {
    super(screen);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    TransformedNode copy = new TransformedNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    Picture picture = this.image;
    // Centre of the rect: with x 10 and width 101 it is 60, since the shift drops the odd pixel.
    int centerX = bounds.x + (bounds.width >> 1);
    int centerY = bounds.y + (bounds.height >> 1);
    int frame = this.frame;
    boolean flipped = this.flipped;
    int first = this.offsetX;
    int second = this.offsetY;
    int mixedColor = Painter.multiplyColor(tint, this.color);
    short extra = this.extra;
    byte flagA = this.flagA;
    byte flagB = this.flagB;
    painter.drawPictureScaled(picture, centerX, centerY, frame, flipped, first, second,
        mixedColor);
  }

  /**
   * Layout: base, bank byte, index short and flags byte, then the fields whose flag bit is set,
   * then an extra-flags byte with its own optional fields. Every absent field is given a default,
   * so a reused node never keeps old values.
   */
  @Override
  final void readFrom(ResourceFile resourceFileParam) {
    // Serves as the blue byte when flag 128 is clear.
    byte opaque = -1;
    super.readFrom(resourceFileParam);
    byte bank = resourceFileParam.readByte();
    short index = resourceFileParam.readShort();
    byte flags = resourceFileParam.readByte();
    if ((flags & 1) != 0) {
      this.frame = resourceFileParam.readInt();
    } else {
      this.frame = 0;
    }

    if ((flags & 2) != 0) {
      this.flipped = true;
    } else {
      this.flipped = false;
    }

    // Bits 4 and 8 carry offsetX and offsetY; when a bit is clear, that value is 10000.
    if ((flags & 4) != 0) {
      this.offsetX = resourceFileParam.readInt();
    } else {
      this.offsetX = 10000;
    }

    if ((flags & 8) != 0) {
      this.offsetY = resourceFileParam.readInt();
    } else {
      this.offsetY = 10000;
    }

    // Each colour channel is optional and defaults to 0xff.
    byte alpha = (flags & 16) != 0 ? resourceFileParam.readByte() : (byte) -1;
    byte red = (flags & 32) != 0 ? resourceFileParam.readByte() : (byte) -1;
    byte green = (flags & 64) != 0 ? resourceFileParam.readByte() : (byte) -1;
    // Blue is read here, after alpha, red and green, which matches the stream order. The masks are
    // needed because bytes are sign-extended: without & 0xff00, a green of -1 shifted left would
    // fill the alpha and red bits. Example: flags 0x30 with alpha 0x80 and red 0x40 gives
    // 0x8040FFFF.
    this.color = ((flags & 128) != 0 ? resourceFileParam.readByte() : opaque) & 0xff
        | alpha << 24 & 0xff000000 | green << 8 & 0xff00 | red << 16 & 0xff0000;
    // This byte is always present, even when it is zero.
    byte extraFlags = resourceFileParam.readByte();
    if ((extraFlags & 1) != 0) {
      this.extra = resourceFileParam.readShort();
    } else {
      this.extra = 0;
    }

    if ((extraFlags & 2) != 0) {
      this.flagA = resourceFileParam.readByte();
    } else {
      this.flagA = 0;
    }

    if ((extraFlags & 4) != 0) {
      this.flagB = resourceFileParam.readByte();
    } else {
      this.flagB = 0;
    }

    // The sprite lookup goes through parent.page, so the node must have its Screen before
    // readFrom.
    this.image = this.parent.page.owner.images.getSprite(bank, index, false);
  }

  @Override
  final void copyFrom(LayoutNode layoutNode) {
    super.copyFrom(layoutNode);
    TransformedNode other = (TransformedNode) layoutNode;
    this.frame = other.frame;
    this.flipped = other.flipped;
    this.offsetX = other.offsetX;
    this.offsetY = other.offsetY;
    this.color = other.color;
    this.extra = other.extra;
    this.flagA = other.flagA;
    this.flagB = other.flagB;
    this.image = other.image;
  }
}
