/*
 * Loads, copies and draws a layout node that stands in for one of several screens held in its
 * page's widget list, choosing the screen and a pair of text colours from two mode flags. readFrom
 * fills every field from a resource stream in a fixed order, and copyFrom mirrors them into a
 * copy. selectNode is the one switch that boundsFor, nodeAt and drawNode share, so the same flags
 * pick the same screen for hit tests, child lookups and drawing. drawNode paints the chosen screen
 * first and then the localized label on top, in the same bounds.
 */
package app.layout;

import app.platform.Metrics;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceFile;

public final class AnchoredNode extends LayoutNode {
  /**
   * Read as an int from the stream, then OR-ed in readFrom with a Metrics value chosen by the dock
   * byte.
   */
  int stateFlags;
  boolean hasSecondState;
  /**
   * secondaryMode and alternateMode together pick one of four screens in selectNode and one of
   * four colour pairs in drawNode; readFrom sets secondaryMode true only for state byte 2.
   */
  public boolean secondaryMode;
  public boolean alternateMode;
  /**
   * Slots in parent.page.widgets.items: nodeForIndex returns defaultIndex and index1 to index5,
   * while selectNode reads defaultIndex and index1 to index3.
   */
  short defaultIndex;
  short index1;
  short index2;
  short index3;
  short index4;
  short index5;
  /**
   * Slots in parent.children.items that hasMismatchedNeighbors compares against this node.
   */
  short leftIndex;
  short rightIndex;
  short topIndex;
  short bottomIndex;
  /**
   * Passed through the owner's localize on every draw.
   */
  public Text image;
  /**
   * Set in readFrom from a lookup on the blend byte, 0 for any unlisted byte, and handed unchanged
   * to drawTextAligned.
   */
  public int blendAmount;
  public byte mode;
  public short effectId;
  /**
   * Eight packed colours built by Painter.argb and used in pairs: pos1 and pos2 in alternate mode,
   * pos3 and pos4 otherwise, with the 2 and 4 pairs taken when secondaryMode is set.
   */
  public int pos1X;
  public int pos1Y;
  public int pos2X;
  public int pos2Y;
  public int pos3X;
  public int pos3Y;
  public int pos4X;
  public int pos4Y;

  public AnchoredNode() {
  }

  AnchoredNode(Screen screen) {
    super(screen);
  }

  /**
   * Maps the two flags to a widget slot: alternate and secondary give index1, alternate alone
   * defaultIndex, secondary alone index3, neither index2. The cast assumes that slot holds a
   * Screen.
   */
  private Screen selectNode() {
    return this.alternateMode ? (this.secondaryMode
        ? (Screen) this.parent.page.widgets.items[this.index1]
        : (Screen) this.parent.page.widgets.items[this.defaultIndex])
        : (this.secondaryMode ? (Screen) this.parent.page.widgets.items[this.index3]
            : (Screen) this.parent.page.widgets.items[this.index2]);
  }

  /**
   * Computes this node's rect inside the given viewport, then hit-tests the selected screen using
   * that rect as its viewport, so ids resolve in the screen now shown.
   */
  @Override
  final Rect2 boundsFor(int id, int x, int y, int width, int height) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    return this.selectNode().hitTest(id, bounds.x, bounds.y, bounds.width, bounds.height);
  }

  @Override
  final LayoutNode nodeAt(int id) {
    return this.selectNode().findChild(id);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    AnchoredNode copy = new AnchoredNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int color) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    // The screen is drawn before the text, so the label lands on top of it.
    Screen screen = this.selectNode();
    screen.draw(painter, bounds.x, bounds.y, bounds.width, bounds.height, color);
    // Text size is static Painter state, so it has to be set here before any drawTextAligned
    // below.
    Painter.setTextSize(this.effectId);
    Text text = this.parent.page.owner.localize(this.image);
    // The branch choice matches selectNode's; both colours of the chosen pair are multiplied by
    // the incoming colour, so a parent tint also reaches the text.
    if (this.alternateMode) {
      if (this.secondaryMode) {
        int first = Painter.multiplyColor(color, this.pos2X);
        int second = Painter.multiplyColor(color, this.pos2Y);
        painter.drawTextAligned(text, first, second, bounds.x, bounds.y, bounds.width,
            bounds.height, this.blendAmount, this.mode);
      } else {
        int first = Painter.multiplyColor(color, this.pos1X);
        int second = Painter.multiplyColor(color, this.pos1Y);
        painter.drawTextAligned(text, first, second, bounds.x, bounds.y, bounds.width,
            bounds.height, this.blendAmount, this.mode);
      }
    } else if (this.secondaryMode) {
      int first = Painter.multiplyColor(color, this.pos4X);
      int second = Painter.multiplyColor(color, this.pos4Y);
      painter.drawTextAligned(text, first, second, bounds.x, bounds.y, bounds.width,
          bounds.height, this.blendAmount, this.mode);
    } else {
      int first = Painter.multiplyColor(color, this.pos3X);
      int second = Painter.multiplyColor(color, this.pos3Y);
      painter.drawTextAligned(text, first, second, bounds.x, bounds.y, bounds.width,
          bounds.height, this.blendAmount, this.mode);
    }

  }

  /**
   * Stream order: base layout, dock byte, state byte, alternate flag, stateFlags, ten
   * unsigned-short indexes, label name, blend byte, mode, effectId and eight four-byte colours.
   * The dock step comes after super.readFrom because it rewrites bits of the alignFlags read
   * there.
   */
  @Override
  final void readFrom(ResourceFile resourceFileParam) {
    super.readFrom(resourceFileParam);
    byte dock = resourceFileParam.readByte();
    // State 0 clears both flags, 1 marks a second state without selecting it, and 2 selects it;
    // any other value leaves both fields as they were.
    switch (resourceFileParam.readByte()) {
      case 0:
        this.hasSecondState = false;
        this.secondaryMode = false;
        break;
      case 1:
        this.hasSecondState = true;
        this.secondaryMode = false;
        break;
      case 2:
        this.hasSecondState = true;
        this.secondaryMode = true;
        break;
      default:
        break;
    }

    this.alternateMode = resourceFileParam.readByte() != 0;
    this.stateFlags = resourceFileParam.readInt();
    this.defaultIndex = (short) resourceFileParam.readUnsignedShort();
    this.index1 = (short) resourceFileParam.readUnsignedShort();
    this.index2 = (short) resourceFileParam.readUnsignedShort();
    this.index3 = (short) resourceFileParam.readUnsignedShort();
    this.index4 = (short) resourceFileParam.readUnsignedShort();
    this.index5 = (short) resourceFileParam.readUnsignedShort();
    this.leftIndex = (short) resourceFileParam.readUnsignedShort();
    this.rightIndex = (short) resourceFileParam.readUnsignedShort();
    this.topIndex = (short) resourceFileParam.readUnsignedShort();
    this.bottomIndex = (short) resourceFileParam.readUnsignedShort();
    // A nonzero dock ORs one Metrics value into stateFlags and takes a second one whose bits 4 and
    // 8 replace the node's left/right alignment bits.
    if (dock != 0) {
      int dockAlign;
      switch (dock) {
        case 1:
          dockAlign = Metrics.getHeaderSize();
          this.stateFlags |= Metrics.getBaseWidth();
          break;
        case 2:
          dockAlign = Metrics.getFooterSize();
          this.stateFlags |= Metrics.getBaseHeight();
          break;
        case 3:
          dockAlign = Metrics.getSideSize();
          this.stateFlags |= Metrics.getScaleWidth();
          break;
        case 4:
          dockAlign = Metrics.getCornerSize();
          this.stateFlags |= Metrics.getScaleHeight();
          break;
        case 5:
          dockAlign = Metrics.getBottomSize();
          this.stateFlags |= Metrics.getMaxSize();
          break;
        // An unknown nonzero dock yields 0, which still clears alignment bits 4 and 8 below when
        // the node is not centred.
        default:
          dockAlign = 0;
          break;
      }

      // Unless centred horizontally, take the left/right alignment from the dock.
      if ((this.alignFlags & 1) == 0) {
        // Bits 4 and 8 are cleared first so that the dock alone decides them; if the dock value
        // has both bits, bit 4 wins.
        this.alignFlags = (byte) (this.alignFlags & ~0xc);
        if ((dockAlign & 4) != 0) {
          this.alignFlags = (byte) (this.alignFlags | 4);
        } else if ((dockAlign & 8) != 0) {
          this.alignFlags = (byte) (this.alignFlags | 8);
        }
      }
    }

    this.image = resourceFileParam.readName();
    // Bytes 1 to 4 map to fixed blend amounts; any other byte, 0 included, gives 0.
    switch (resourceFileParam.readByte()) {
      case 1:
        this.blendAmount = 256;
        break;
      case 2:
        this.blendAmount = 495;
        break;
      case 3:
        this.blendAmount = 170;
        break;
      case 4:
        this.blendAmount = 32768;
        break;
      default:
        this.blendAmount = 0;
        break;
    }

    this.mode = resourceFileParam.readByte();
    this.effectId = resourceFileParam.readShort();
    // Each colour takes four consecutive bytes, read in field order pos1X to pos4Y, so the stream
    // layout must match the pairs drawNode uses.
    this.pos1X = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
    this.pos1Y = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
    this.pos2X = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
    this.pos2Y = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
    this.pos3X = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
    this.pos3Y = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
    this.pos4X = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
    this.pos4Y = Painter.argb(resourceFileParam.readByte(), resourceFileParam.readByte(),
        resourceFileParam.readByte(), resourceFileParam.readByte());
  }

  /**
   * Copies every field, the base layout included via super; the image Text reference is shared
   * with the source.
   */
  @Override
  final void copyFrom(LayoutNode layoutNode) {
    super.copyFrom(layoutNode);
    AnchoredNode other = (AnchoredNode) layoutNode;
    this.stateFlags = other.stateFlags;
    this.hasSecondState = other.hasSecondState;
    this.secondaryMode = other.secondaryMode;
    this.alternateMode = other.alternateMode;
    this.defaultIndex = other.defaultIndex;
    this.index1 = other.index1;
    this.index2 = other.index2;
    this.index3 = other.index3;
    this.index4 = other.index4;
    this.index5 = other.index5;
    this.leftIndex = other.leftIndex;
    this.rightIndex = other.rightIndex;
    this.topIndex = other.topIndex;
    this.bottomIndex = other.bottomIndex;
    this.image = other.image;
    this.blendAmount = other.blendAmount;
    this.mode = other.mode;
    this.effectId = other.effectId;
    this.pos1X = other.pos1X;
    this.pos1Y = other.pos1Y;
    this.pos2X = other.pos2X;
    this.pos2Y = other.pos2Y;
    this.pos3X = other.pos3X;
    this.pos3Y = other.pos3Y;
    this.pos4X = other.pos4X;
    this.pos4Y = other.pos4Y;
  }

  /**
   * Maps 1 to 5 onto index1 to index5; 0, negative or larger values fall back to defaultIndex.
   */
  public final Screen nodeForIndex(int index) {
    Screen screen;
    switch (index) {
      case 1:
        screen = (Screen) this.parent.page.widgets.items[this.index1];
        return screen;
      case 2:
        screen = (Screen) this.parent.page.widgets.items[this.index2];
        return screen;
      case 3:
        screen = (Screen) this.parent.page.widgets.items[this.index3];
        return screen;
      case 4:
        screen = (Screen) this.parent.page.widgets.items[this.index4];
        return screen;
      case 5:
        screen = (Screen) this.parent.page.widgets.items[this.index5];
        return screen;
      default:
        screen = (Screen) this.parent.page.widgets.items[this.defaultIndex];
        return screen;
    }
  }

  /**
   * True as soon as any of the four neighbour slots in the parent's child list holds a different
   * node; false only when all four point back to this node.
   */
  public final boolean hasMismatchedNeighbors() {
    return this.parent.children.items[this.leftIndex] != this
        || this.parent.children.items[this.rightIndex] != this
        || this.parent.children.items[this.topIndex] != this
        || this.parent.children.items[this.bottomIndex] != this;
  }
}
