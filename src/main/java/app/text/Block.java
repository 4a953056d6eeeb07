package app.text;

import app.base.BaseState;
import app.platform.IntPair;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;

/**
 * One frame of a sprite pack: a region of one of the pack's textures. PackLoader and TileMap read
 * the texture index, the pending flag and the region; anchor is the size of the texture the region
 * lies in. prepare() turns the region into texture-relative offsets and spans (0..1 of the
 * texture image), which SpriteRenderer uses as texture coordinates.
 */
public final class Block extends BaseState {
    public int textureIndex;
    public Text textureName;
    /** Size of the whole texture image: first is the width, second the height. */
    public IntPair anchor;
    /** Position and size of the frame inside the texture, in texture pixels. */
    public Rect2 region;
    public boolean pending;
    /** Texture key of the frame, see offsetFor. */
    public int offset;
    /** The picture that owns the texture. */
    public Picture picture;
    public float paddingLeft;
    public float paddingTop;
    public float scaleX;
    public float scaleY;

    /**
     * Key of texture textureIndex of pack pack, unique across packs in the same way as the sprite
     * cache's slots: pack 3, texture 2 gives 196610.
     */
    public static int offsetFor(int pack, int textureIndex) {
        return (pack << 16) | (textureIndex & 0xFFFF);
    }

    /**
     * Computes the region's place in its texture as fractions of the texture size. A texture size
     * of 0 counts as 1 so an empty record gives no division by zero.
     */
    public void prepare() {
        float width = this.anchor != null && this.anchor.first > 0 ? this.anchor.first : 1;
        float height = this.anchor != null && this.anchor.second > 0 ? this.anchor.second : 1;
        this.paddingLeft = this.region.x / width;
        this.paddingTop = this.region.y / height;
        this.scaleX = this.region.width / width;
        this.scaleY = this.region.height / height;
    }
}
