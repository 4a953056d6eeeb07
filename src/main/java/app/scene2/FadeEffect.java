/*
 * Short-lived actor that floats its sprite upward and fades it out. Each update raises it two
 * units, and from frame 14 alpha drops by 15 until it clamps at zero and sets done.
 */
package app.scene2;

import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.GameState;
import sprite.Actor;

public final class FadeEffect extends Actor {

    public GameState game;
    public PageList owner;
    public AnimationCursor sprite;
    public int frame;
    public int alpha;

    public FadeEffect() {
        this.game = (GameState) FadeEffect.current;
        this.alpha = 255;
    }

    @Override
    public final void update() {
        this.frame++;
        this.sprite.offsetY -= 2;
        // Rise for a while, then start fading out
        if (this.frame >= 14) {
            // Starting at 255, alpha reaches 0 after 17 fading steps, which is on frame 30.
            this.alpha -= 15;
        }
        if (this.alpha <= 0) {
            this.alpha = 0;
            this.done = true;
        }
    }

    @Override
    public final void draw(final Painter painter) {
        // Alpha in the top byte over a white color
        final int color = this.alpha << 24 | 16777215;
        this.sprite.scale = (color & ~0);
        this.sprite.draw(painter);
    }
}
