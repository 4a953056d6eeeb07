package app.effect;

import app.layout.IndexedNode;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import battle.TimedActor;

/**
 * Hides its owner and paints the node with a fading tint instead. Nothing here sets visible back
 * to true.
 */
public final class FadeOutEffect extends TimedActor {

    public IndexedNode owner;
    public Rect2 bounds;

    @Override
    public final void update() {
        // check completion flag
        if (!done) {
            // hide the element while the effect runs
            owner.visible = false;

            // After done, elapsed stays at duration. Draw keeps painting the node at the end
            // alpha, since the owner stays hidden.
            if (elapsed == duration) {
                done = true;
            } else {
                // increment elapsed timer
                elapsed++;
            }
        }
    }

    @Override
    public final void draw(Painter g) {
        // check visible flag
        if (!owner.visible) {
            // interpolate alpha from 255 → 0 (fade out)
            int alpha = Arrays.interpolate(elapsed, startFrame, 255, duration, 0);
            int color = Painter.argb(alpha, 255, 255, 255);
            owner.getNode().draw(g, bounds.x, bounds.y, bounds.width, bounds.height, color);
        }
    }
}
