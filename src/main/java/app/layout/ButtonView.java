package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * Kind 11: one line of localized text aligned in its bounds. The text and its colours may be set
 * by the screen that owns the layout; anchor places the text as Painter.drawTextAligned does.
 */
public final class ButtonView extends FontText {
  public byte anchor;
  /** When set, replaces the colours, outline and size above in drawing. */
  public ButtonStyle style;

  public ButtonView() {
  }

  ButtonView(Screen screen) {
    super(screen);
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

  /** After the text and its style (FontText): the anchor byte. */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.anchor = in.readByte();
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    this.anchor = ((ButtonView) node).anchor;
  }
}
