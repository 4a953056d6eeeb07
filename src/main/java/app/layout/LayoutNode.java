/*
 * Base class for layout elements: it reads an anchored or stretched placement for each axis from a
 * resource stream, turns it into a pixel rect inside any viewport with computeBounds, and can
 * write a rect back with layout. Subclasses override readFrom and copyFrom, calling super first,
 * and override drawNode, nodeAt, boundsFor and copyWithParent as needed. The base versions draw
 * nothing and return null for lookups.
 */
package app.layout;

import app.base.GameContext;
import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;

public class LayoutNode extends GameContext {
  byte kind;
  public boolean visible;
  /**
   * Whether the node takes taps (a locked slot, a button while its request is in flight). Without
   * it, node.enabled named GameContext's static render switch and turned the game loop off.
   */
  public boolean enabled = true;
  /**
   * When true, x is anchored by anchorX and sizeX with alignFlags bits 1 and 8; when false, x
   * stretches between the leftPos and rightPos insets. vertical does the same on y with bits 2 and
   * 32.
   */
  boolean horizontal;
  /**
   * Scale flags: nonzero means the matching value is in ten-thousandths of the viewport size
   * instead of pixels. marginStart and marginEnd scale anchorX and sizeX, startOffset and
   * endOffset scale leftPos and rightPos, and the four y flags follow the same pattern.
   */
  byte marginStart;
  byte marginEnd;
  byte startOffset;
  byte endOffset;
  boolean vertical;
  byte marginTop;
  byte marginBottom;
  byte topOffset;
  byte bottomOffset;
  short anchorX;
  int sizeX;
  short leftPos;
  short rightPos;
  short anchorY;
  int sizeY;
  short topPos;
  short bottomPos;
  public byte alignFlags;
  int id;
  Screen parent;

  public LayoutNode() {
    this.kind = 0;
    this.visible = true;
  }

  LayoutNode(Screen screen) {
    this.kind = 0;
    this.visible = true;
    this.parent = screen;
  }

  /**
   * With mode set, value is taken as ten-thousandths of the viewport size in percent: value 2500
   * with 480 gives 120. With mode 0, value is returned as pixels.
   */
  private static int scaleByPercent(int value, int percent, int mode) {
    return mode != 0 ? percent * value / 10000 : value;
  }

  /**
   * bit is a position, not a mask: hasFlag(0x11, 4) is true.
   */
  private static boolean hasFlag(int flags, int bit) {
    return (1 << bit & flags) != 0;
  }

  public final int getId() {
    return this.id;
  }

  /**
   * Builds the rect in viewport space and then shifts it by offsetX and offsetY. Anchored axes
   * start at the scaled anchor; centred axes add half the free space, so the anchor acts as an
   * offset from centre. Example: horizontal and centred, pixel sizeX 100, anchorX 0, viewWidth 480
   * gives left 190 and right 290.
   */
  public final Rect2 computeBounds(int offsetX, int offsetY, int viewWidth, int viewHeight) {
    int scaledWidth = scaleByPercent(this.sizeX, viewWidth, this.marginEnd);
    int left = scaleByPercent(this.anchorX, viewWidth, this.marginStart);
    int right;
    if (this.horizontal) {
      if ((this.alignFlags & 1) != 0) {
        left += (viewWidth - scaledWidth) / 2;
        right = left + scaledWidth;
      } else if ((this.alignFlags & 8) != 0) {
        // Here anchorX is the gap between the node's right edge and the viewport's right edge.
        right = viewWidth - left;
        left = right - scaledWidth;
      } else {
        right = left + scaledWidth;
      }
    } else {
      left = scaleByPercent(this.leftPos, viewWidth, this.startOffset);
      // rightPos is an inset from the right edge, so an inset of 0 touches it.
      right = viewWidth - scaleByPercent(this.rightPos, viewWidth, this.endOffset);
    }

    int scaledHeight = scaleByPercent(this.sizeY, viewHeight, this.marginBottom);
    int top = scaleByPercent(this.anchorY, viewHeight, this.marginTop);
    int bottom;
    if (this.vertical) {
      if ((this.alignFlags & 2) != 0) {
        top += (viewHeight - scaledHeight) / 2;
        bottom = top + scaledHeight;
      } else if ((this.alignFlags & 32) != 0) {
        bottom = viewHeight - top;
        top = bottom - scaledHeight;
      } else {
        bottom = top + scaledHeight;
      }
    } else {
      top = scaleByPercent(this.topPos, viewHeight, this.topOffset);
      bottom = viewHeight - scaleByPercent(this.bottomPos, viewHeight, this.bottomOffset);
    }

    left += offsetX;
    top += offsetY;
    // left and top carry the offset, and right and bottom get it added here, so the width and
    // height stay unchanged.
    return new Rect2(left, top, right + offsetX - left, bottom + offsetY - top);
  }

  // Overridden by nodes that delegate to another screen.
  LayoutNode nodeAt(int id) {
    return null;
  }

  // Overridden by nodes that delegate to another screen.
  Rect2 boundsFor(int id, int x, int y, int width, int height) {
    return null;
  }

  /**
   * parent is set here because copyFrom does not copy it.
   */
  LayoutNode copyWithParent(Screen parent) {
    LayoutNode copy = new LayoutNode();
    copy.parent = parent;
    copy.copyFrom(this);
    return copy;
  }

  /**
   * Inverse of computeBounds for pixel values: with the scale flags at 0, computeBounds on the
   * same parent size returns the given rect. Centred axes store the offset from centre and
   * far-edge axes the gap to the far edge; every value is narrowed to short.
   */
  public final void layout(int parentWidth, int parentHeight, int x, int y, int width,
      int height) {
    if (this.horizontal) {
      this.sizeX = (short) width;
    } else {
      this.leftPos = (short) x;
      this.rightPos = (short) (parentWidth - x - width);
    }

    if (this.horizontal) {
      if ((this.alignFlags & 1) != 0) {
        this.anchorX = (short) (x - (parentWidth - width) / 2);
      } else if ((this.alignFlags & 8) != 0) {
        this.anchorX = (short) (parentWidth - x - width);
      } else {
        this.anchorX = (short) x;
      }
    }

    if (this.vertical) {
      this.sizeY = (short) height;
    } else {
      this.topPos = (short) y;
      this.bottomPos = (short) (parentHeight - y - height);
    }

    if (this.vertical) {
      if ((this.alignFlags & 2) != 0) {
        this.anchorY = (short) (y - (parentHeight - height) / 2);
      } else if ((this.alignFlags & 32) != 0) {
        this.anchorY = (short) (parentHeight - y - height);
      } else {
        this.anchorY = (short) y;
      }
    }

  }

  void drawNode(Painter painter, int offsetX, int offsetY, int width, int height, int color) {}

  void readFrom(ResourceFile file) {
    // Flag byte: bit 0 anchors x and bits 1 and 2 are its scale flags; bit 4 anchors y and bits 5
    // and 6 are its scale flags. Only the pair for the chosen mode is written, and the other pair
    // keeps its previous value.
    byte flags = file.readByte();
    this.horizontal = hasFlag(flags, 0);
    if (this.horizontal) {
      this.marginStart = (byte) (hasFlag(flags, 1) ? 1 : 0);
      this.marginEnd = (byte) (hasFlag(flags, 2) ? 1 : 0);
    } else {
      this.startOffset = (byte) (hasFlag(flags, 1) ? 1 : 0);
      this.endOffset = (byte) (hasFlag(flags, 2) ? 1 : 0);
    }

    this.vertical = hasFlag(flags, 4);
    if (this.vertical) {
      this.marginTop = (byte) (hasFlag(flags, 5) ? 1 : 0);
      this.marginBottom = (byte) (hasFlag(flags, 6) ? 1 : 0);
    } else {
      this.topOffset = (byte) (hasFlag(flags, 5) ? 1 : 0);
      this.bottomOffset = (byte) (hasFlag(flags, 6) ? 1 : 0);
    }

    // The alignment byte appears in the stream only when at least one axis is anchored; otherwise
    // alignFlags keeps its previous value.
    if (this.horizontal || this.vertical) {
      this.alignFlags = file.readByte();
    }

    // Anchored axes read a signed anchor and an unsigned size, while stretched axes read two
    // signed insets.
    if (this.horizontal) {
      this.anchorX = file.readShort();
      this.sizeX = file.readUnsignedShort();
    } else {
      this.leftPos = file.readShort();
      this.rightPos = file.readShort();
    }

    if (this.vertical) {
      this.anchorY = file.readShort();
      this.sizeY = file.readUnsignedShort();
    } else {
      this.topPos = file.readShort();
      this.bottomPos = file.readShort();
    }

  }

  /**
   * Copies the layout state, visible and id; parent and enabled are not copied.
   */
  void copyFrom(LayoutNode node) {
    this.kind = node.kind;
    this.horizontal = node.horizontal;
    this.marginStart = node.marginStart;
    this.marginEnd = node.marginEnd;
    this.startOffset = node.startOffset;
    this.endOffset = node.endOffset;
    this.vertical = node.vertical;
    this.marginTop = node.marginTop;
    this.marginBottom = node.marginBottom;
    this.topOffset = node.topOffset;
    this.bottomOffset = node.bottomOffset;
    this.anchorX = node.anchorX;
    this.sizeX = node.sizeX;
    this.leftPos = node.leftPos;
    this.rightPos = node.rightPos;
    this.anchorY = node.anchorY;
    this.sizeY = node.sizeY;
    this.topPos = node.topPos;
    this.bottomPos = node.bottomPos;
    this.alignFlags = node.alignFlags;
    this.visible = node.visible;
    this.id = node.id;
  }
}
