package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceFile;
import app.text.Canvas2;

/**
 * Kind 19: a text box. The text (with the game's markup, see app.text.Canvas2) is laid out in the
 * bounds less the margins, wrapping at the right margin, and drawn from scrollY down, clipped to
 * the box. fontSize, color, outlineColor, lineSpacing, align and outlineFlags are the Canvas2
 * style. Set dirty (or assign a new text) to have it laid out again.
 */
public final class GameLayer extends FontText {
  public byte align;
  public short lineSpacing;
  public short marginLeft;
  public short marginTop;
  public short marginRight;
  public short marginBottom;
  public int scrollY;
  public boolean dirty;
  Canvas2 block;
  Text brokenText;
  int brokenWidth;
  /** Height of the text box inside the margins at the last draw (the scroller's window). */
  int viewHeight;
  /** Drag scrolling of the text (HuntScene's battle report); the caller decides who owns the drag. */
  public final Scroller scroller = new Scroller();

  /** Moves scrollY with the pointer's vertical drag, kept between 0 and the text's overflow. */
  public final class Scroller {
    public void handleInput() {
      if (app.platform.GameState.isMoved()) {
        int overflow = (GameLayer.this.block == null ? 0 : GameLayer.this.block.height)
            - GameLayer.this.viewHeight;
        int next = GameLayer.this.scrollY - app.platform.GameState.getDeltaY();
        GameLayer.this.scrollY = Math.max(0, Math.min(next, Math.max(0, overflow)));
      }
    }
  }

  public GameLayer() {
  }

  GameLayer(Screen screen) {
    super(screen);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    GameLayer copy = new GameLayer();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    Rect2 bounds = this.computeBounds(x, y, width, height);
    Text shown = this.parent.page.owner.localize(this.text == null ? new Text() : this.text);
    int innerWidth = bounds.width - this.marginLeft - this.marginRight;
    int innerHeight = bounds.height - this.marginTop - this.marginBottom;
    this.viewHeight = innerHeight;
    if (this.dirty || this.block == null || this.brokenText != shown
        && !shown.equalsText(this.brokenText) || this.brokenWidth != innerWidth) {
      Canvas2 laid = new Canvas2();
      laid.setSize(innerWidth, 0);
      laid.setStyle(this.fontSize, this.color, this.outlineColor, this.lineSpacing, this.align,
          this.outlineFlags);
      laid.setText(shown);
      laid.layout();
      this.block = laid;
      this.brokenText = shown;
      this.brokenWidth = innerWidth;
      this.dirty = false;
    }
    Canvas2 laid = this.block;
    laid.tint = tint;
    int top = bounds.y + this.marginTop - this.scrollY;
    // Align bit 2 centres the block in the box and 32 puts it at the bottom, as for one line.
    if ((this.align & 2) != 0) {
      top += (innerHeight - laid.height) / 2;
    } else if ((this.align & 32) != 0) {
      top += innerHeight - laid.height;
    }
    painter.saveClip();
    painter.intersectClip(bounds.x, bounds.y, bounds.width, bounds.height);
    laid.draw(painter, bounds.x + this.marginLeft, top);
    painter.restoreClip();
  }

  /**
   * After the text and its style (FontText): the align byte, line spacing (short) and the four
   * margins left, top, right, bottom (shorts).
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.align = in.readByte();
    this.lineSpacing = in.readShort();
    this.marginLeft = in.readShort();
    this.marginTop = in.readShort();
    this.marginRight = in.readShort();
    this.marginBottom = in.readShort();
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    GameLayer other = (GameLayer) node;
    this.align = other.align;
    this.lineSpacing = other.lineSpacing;
    this.marginLeft = other.marginLeft;
    this.marginTop = other.marginTop;
    this.marginRight = other.marginRight;
    this.marginBottom = other.marginBottom;
    this.scrollY = other.scrollY;
  }
}
