/*
 * Fades an owner node in. While the effect runs, draw renders the owner's node into bounds with a
 * white tint whose alpha rises from 0 to 255 as elapsed moves toward duration.
 */
package app.effect;

import app.layout.IndexedNode;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import battle.TimedActor;

public final class FadeInEffect extends TimedActor {

    public IndexedNode owner;
    public Rect2 bounds;

    @Override
    public final void update() {
        // check completion flag
        if (!done) {
            // Making the owner visible ends this effect's drawing, because draw only paints while
            // the owner is hidden.
            if (elapsed == duration) {
                owner.visible = true;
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
            // interpolate alpha from 0 → 255 (fade in)
            int alpha = Arrays.interpolate(elapsed, startFrame, 0, duration, 255);
            int color = Painter.argb(alpha, 255, 255, 255);
            owner.getNode().draw(g, bounds.x, bounds.y, bounds.width, bounds.height, color);
        }
    }
}
