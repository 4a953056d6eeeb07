package app.layout;

import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * Kind 6: text drawn with glyph pictures (digits and a few signs) instead of the font. The glyphs
 * are the sprites of the page's plain widget glyphWidget; a text character with code c draws glyph
 * c - 1, so setPaddedText shifts ordinary characters to start at glyph 0 for the given base.
 */
public final class TextNode extends LayoutNode {
  public Text text;
  public short glyphWidget;
  public byte anchor;
  public byte orientation;
  public int scaleX;
  public int scaleY;
  public int color;

  public TextNode() {
    this.text = new Text();
    this.scaleX = 10000;
    this.scaleY = 10000;
    this.color = -1;
  }

  TextNode(Screen screen) {
    super(screen);
    this.text = new Text();
    this.scaleX = 10000;
    this.scaleY = 10000;
    this.color = -1;
  }

  /**
   * Sets the glyph text from plain text: character base ('0' for digit glyphs) becomes the first
   * glyph, base + 1 the second, and so on.
   */
  public final void setPaddedText(Text value, char base) {
    StringBuilder codes = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      codes.append((char) (value.charAt(i) - base + 1));
    }
    this.text = new Text(codes.toString());
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    TextNode copy = new TextNode();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    if (this.text == null || this.text.length() == 0) return;
    ObjectList glyphs = this.parent.page.getChildren(this.glyphWidget);
    if (glyphs == null || glyphs.items.length == 0) return;
    Rect2 bounds = this.computeBounds(x, y, width, height);
    painter.drawLayout(glyphs, this.text, bounds.x, bounds.y, bounds.width, bounds.height,
        this.anchor, this.orientation, this.scaleX, this.scaleY,
        Painter.multiplyColor(tint, this.color));
  }

  /**
   * After the common layout data: the glyph widget index (short), the initial glyph text as plain
   * digits (short length, UTF-8; shifted from '0' as setPaddedText does), anchor and orientation
   * bytes, scale x and y (ints, 10000 = 1) and the colour (four bytes, alpha first).
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.glyphWidget = in.readShort();
    this.setPaddedText(in.readName(), '0');
    this.anchor = in.readByte();
    this.orientation = in.readByte();
    this.scaleX = in.readInt();
    this.scaleY = in.readInt();
    this.color = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff);
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    TextNode other = (TextNode) node;
    this.text = other.text;
    this.glyphWidget = other.glyphWidget;
    this.anchor = other.anchor;
    this.orientation = other.orientation;
    this.scaleX = other.scaleX;
    this.scaleY = other.scaleY;
    this.color = other.color;
  }
}
