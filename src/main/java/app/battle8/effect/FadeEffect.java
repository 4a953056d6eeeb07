package app.battle8.effect;

import app.GameState;
import app.battle8.EditorScreen;
import app.platform.Arrays;
import app.platform.Painter;
import sprite.Actor;
import sprite.Scene;

/**
 * Moves the alpha of the magic tower board from value to target over 10 frames (255 to 0 fades it
 * out, 0 to 255 back in).
 */
public final class FadeEffect extends Actor {
    public EditorScreen owner;
    public int value;
    public int target;
    public int frames;
    public int index;

    public final void start(int value, int target) {
        this.finishHandler = null;
        this.frames = 10;
        this.value = value;
        this.target = target;
        GameState game = GameState.getInstance();
        this.owner = (EditorScreen) Scene.findSprite(game.saveBase, game.subScreenMagicJower, false);
        this.index = 0;
    }

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        // index runs 0..frames, so the last update writes target exactly.
        int a = Arrays.interpolate(index, 0, value, frames, target);
        if (owner != null && owner.mapView != null) {
            owner.mapView.alpha = Painter.withAlpha(owner.mapView.alpha, a);
        }
        index++;
        if (index > frames) {
            done = true;
        }
    }
}
