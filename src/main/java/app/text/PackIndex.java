package app.text;

import java.util.HashMap;

/**
 * Records, for every frame of every sprite pack loaded so far, which texture of the pack the frame
 * is cut from. The key is the frame's slot as the sprite cache packs it (pack << 16 | frame).
 */
public final class PackIndex {
    private static final HashMap<Integer, Integer> textures = new HashMap<Integer, Integer>();

    private PackIndex() {
    }

    public static void register(int pack, int frame, int textureIndex) {
        synchronized (textures) {
            textures.put(Integer.valueOf((pack << 16) | (frame & 0xFFFF)), Integer.valueOf(textureIndex));
        }
    }
}
