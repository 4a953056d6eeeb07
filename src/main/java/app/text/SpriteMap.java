package app.text;

import java.util.HashMap;

import app.platform.Picture;

/**
 * Texture pictures the sprite cache has loaded, keyed by pack and frame (the slot pack << 16 |
 * frame), so a frame asked for again reuses its texture instead of loading it a second time.
 */
public final class SpriteMap {
    private final HashMap<Integer, Picture> pictures = new HashMap<Integer, Picture>();

    private static Integer key(int pack, int frame) {
        return Integer.valueOf((pack << 16) | (frame & 0xFFFF));
    }

    public Picture get(int pack, int frame) {
        return this.pictures.get(key(pack, frame));
    }

    public void put(int pack, int frame, Picture picture) {
        this.pictures.put(key(pack, frame), picture);
    }

    /**
     * slot is the packed key, as SpriteCache.releaseSprite receives it.
     */
    public void remove(int slot) {
        this.pictures.remove(Integer.valueOf(slot));
    }
}
