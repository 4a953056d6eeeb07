package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * Kind 11: one line of localized text aligned in its bounds. The text and its colours may be set
 * by the screen that owns the layout; anchor places the text as Painter.drawTextAligned does.
 */
public final class ButtonView extends LayoutNode {
  public Text text;
  public int color;
  public int outlineColor;
  public int outlineFlags;
  public short fontSize;
  public byte anchor;
  /** When set, replaces the colours, outline and size above in drawing. */
  public ButtonStyle style;

  public ButtonView() {
    this.text = new Text();
    this.color = -1;
  }

  ButtonView(Screen screen) {
    super(screen);
    this.text = new Text();
    this.color = -1;
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    ButtonView copy = new ButtonView();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    if (this.text == null || this.text.length() == 0) return;
    Rect2 bounds = this.computeBounds(x, y, width, height);
    ButtonStyle s = this.style;
    Painter.setTextSize(s != null ? s.fontSize : this.fontSize);
    Text shown = this.parent.page.owner.localize(this.text);
    painter.drawTextAligned(shown, Painter.multiplyColor(tint, s != null ? s.color : this.color),
        Painter.multiplyColor(tint, s != null ? s.outlineColor : this.outlineColor), bounds.x,
        bounds.y, bounds.width, bounds.height, s != null ? s.outlineFlags : this.outlineFlags,
        this.anchor);
  }

  /**
   * After the common layout data: the text (a short length, then UTF-8 bytes), the text colour
   * and the outline colour (four bytes each, alpha first), the outline flags (int), the text size
   * (short, -1 to -3 for 12, 16 and 20) and the anchor byte.
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.text = in.readName();
    this.color = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff);
    this.outlineColor = Painter.argb(in.readByte() & 0xff, in.readByte() & 0xff,
        in.readByte() & 0xff, in.readByte() & 0xff);
    this.outlineFlags = in.readInt();
    this.fontSize = in.readShort();
    this.anchor = in.readByte();
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    ButtonView other = (ButtonView) node;
    this.text = other.text;
    this.color = other.color;
    this.outlineColor = other.outlineColor;
    this.outlineFlags = other.outlineFlags;
    this.fontSize = other.fontSize;
    this.anchor = other.anchor;
  }
}
