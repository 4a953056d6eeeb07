package app.layout;

import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;
import app.sprite.SpriteManager;

/**
 * Kind 7: an animated sprite (app.sprite.Sprite) drawn at the centre of its bounds, advancing one
 * frame per draw while animated is set. The layout names the sprite table entry and the start
 * cell; a screen may put another sprite in image at run time (loaded tells it has been set up).
 */
public final class Sprite extends LayoutNode {
  public app.sprite.Sprite image;
  public short spriteIndex;
  public short column;
  public short row;
  public boolean animated;
  public boolean loaded;
  /** Set by a screen once it has fitted image to the node's bounds (cleared to fit again). */
  public boolean adjusted;

  public Sprite() {
  }

  Sprite(Screen screen) {
    super(screen);
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    Sprite copy = new Sprite();
    copy.parent = screen;
    copy.copyFrom(this);
    // Each copy animates on its own.
    if (this.image != null && this.image.model != null) {
      copy.image = app.sprite.Sprite.create(this.image.model);
      copy.image.setCell(this.column, this.row);
    }
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    app.sprite.Sprite sprite = this.image;
    if (sprite == null || sprite.model == null) return;
    Rect2 bounds = this.computeBounds(x, y, width, height);
    sprite.drawAt(painter, bounds.x, bounds.y, bounds.width, bounds.height);
    if (this.animated) sprite.advanceLooped();
  }

  /**
   * After the common layout data: the sprite table index (short, -1 for none), the start column
   * and row (shorts) and the animated byte.
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    this.spriteIndex = in.readShort();
    this.column = in.readShort();
    this.row = in.readShort();
    this.animated = in.readByte() != 0;
    SpriteManager sprites = this.parent.page.owner.fonts;
    if (this.spriteIndex >= 0 && sprites != null) {
      sprites.loadSprite(this.spriteIndex);
      this.image = sprites.getSprite(this.spriteIndex);
      this.image.setCell(this.column, this.row);
      this.loaded = true;
    }
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    Sprite other = (Sprite) node;
    this.image = other.image;
    this.spriteIndex = other.spriteIndex;
    this.column = other.column;
    this.row = other.row;
    this.animated = other.animated;
    this.loaded = other.loaded;
  }
}
