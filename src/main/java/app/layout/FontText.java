package app.layout;

import app.platform.Painter;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * A node that draws its text with the font: kind 11 (ButtonView, one aligned line) and kind 19
 * (GameLayer, a wrapped text box). Both start their own data with the text and its style, which
 * this class reads and copies.
 */
public abstract class FontText extends LayoutNode {
  public Text text;
  public int color;
  public int outlineColor;
  public int outlineFlags;
  public short fontSize;

  FontText() {
    this.text = new Text();
    this.color = -1;
  }

  FontText(Screen screen) {
    super(screen);
    this.text = new Text();
    this.color = -1;
  }

  /**
   * After the common layout data: the text (a short length, then UTF-8 bytes), the text colour
   * and the outline colour (four bytes each, alpha first), the outline flags (int) and the text
   * size (short, -1 to -3 for 12, 16 and 20).
   */
  @Override
  void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.text = in.readName();
    this.color = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff);
    this.outlineColor = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff, in.readByte() & 0xff);
    this.outlineFlags = in.readInt();
    this.fontSize = in.readShort();
  }

  @Override
  void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    FontText other = (FontText) node;
    this.text = other.text;
    this.color = other.color;
    this.outlineColor = other.outlineColor;
    this.outlineFlags = other.outlineFlags;
    this.fontSize = other.fontSize;
  }
}
