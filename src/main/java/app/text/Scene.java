package app.text;

import app.platform.ObjectList;
import app.platform.Painter;
import sprite.Sprite;

/**
 * Overlay drawn by GameRenderer after each frame, above every screen and the loading screen.
 * Sprites added here are drawn in the order added while they are active.
 */
public final class Scene {
    public static final Scene instance = new Scene();

    private final ObjectList sprites = new ObjectList();

    private Scene() {
    }

    public synchronized void add(Sprite sprite) {
        this.sprites.add(sprite);
    }

    public synchronized void remove(Sprite sprite) {
        this.sprites.remove(sprite);
    }

    public synchronized void draw(Painter painter) {
        int n = this.sprites.size();
        for (int i = 0; i < n; i++) {
            Sprite sprite = (Sprite) this.sprites.get(i);
            if (sprite.active) {
                sprite.draw(painter);
            }
        }
    }
}
