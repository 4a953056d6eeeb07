package app.layout;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.resource.ResourceFile;

/**
 * Kind 13: one picture scaled to its bounds, such as an avatar or an icon the screen sets at run
 * time. fitMode 0 stretches to the bounds, 1 keeps the aspect ratio inside them and 2 draws the
 * picture at its own size, centred. Nothing is drawn while image is null or not yet sized.
 */
public final class ImageView2 extends LayoutNode {
  public Picture image;
  public byte fitMode;
  public int color;
  /** A caption kept with the picture (the village HUD's title); this node draws only the image. */
  public app.platform.Text text = new app.platform.Text();

  public ImageView2() {
    this.color = -1;
  }

  ImageView2(Screen screen) {
    super(screen);
    this.color = -1;
  }

  @Override
  final LayoutNode copyWithParent(Screen screen) {
    ImageView2 copy = new ImageView2();
    copy.parent = screen;
    copy.copyFrom(this);
    return copy;
  }

  @Override
  final void drawNode(Painter painter, int x, int y, int width, int height, int tint) {
    Picture picture = this.image;
    if (picture == null) return;
    int pictureWidth = picture.getWidth();
    int pictureHeight = picture.getHeight();
    if (pictureWidth <= 0 || pictureHeight <= 0) return;
    Rect2 bounds = this.computeBounds(x, y, width, height);
    int scaleX;
    int scaleY;
    switch (this.fitMode) {
      case 1:
        // The smaller ratio wins, so the whole picture fits.
        scaleX = Math.min(bounds.width * 10000 / pictureWidth, bounds.height * 10000 / pictureHeight);
        scaleY = scaleX;
        break;
      case 2:
        scaleX = 10000;
        scaleY = 10000;
        break;
      default:
        scaleX = bounds.width * 10000 / pictureWidth;
        scaleY = bounds.height * 10000 / pictureHeight;
        break;
    }
    painter.drawPictureScaled(picture, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 0,
        false, scaleX, scaleY, Painter.multiplyColor(tint, this.color));
  }

  /**
   * After the common layout data: bank byte and picture index (short) of the default picture (bank
   * -1 for none, then the index is still present), and the fit mode byte.
   */
  @Override
  final void readFrom(ResourceFile in) {
    super.readFrom(in);
    byte bank = in.readByte();
    short index = in.readShort();
    this.fitMode = in.readByte();
    if (bank >= 0) {
      this.image = this.parent.page.owner.images.getSprite(bank, index, false);
    }
  }

  @Override
  final void copyFrom(LayoutNode node) {
    super.copyFrom(node);
    ImageView2 other = (ImageView2) node;
    this.image = other.image;
    this.fitMode = other.fitMode;
    this.color = other.color;
  }
}
