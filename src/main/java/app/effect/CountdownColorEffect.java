/*
 * Waits delayTicks ticks, then advances elapsed by one per tick until it equals duration, at which
 * point target is hidden and done is set. draw stores a white ARGB colour in
 * target.image.loopCount, with alpha falling from 255 to 0 over that span.
 */
package app.effect;

import app.layout.Sprite;
import app.platform.Arrays;
import app.platform.Painter;
import battle.TimedActor;

public final class CountdownColorEffect extends TimedActor {

    public Sprite target;

    public int delayTicks;

    @Override
    public final void update() {
        // completed flag
        if (!done) {
            if (delayTicks > 0) {
                delayTicks--;
            }

            // delay check
            if (delayTicks <= 0) {
                if (elapsed == duration) {
                    // finish: hide target
                    target.visible = false;
                    done = true;
                } else {
                    elapsed++;
                }
            }
        }
    }

    @Override
    public final void draw(Painter g) {
        int alpha = Arrays.interpolate(elapsed, startFrame, 255, duration, 0);
        target.image.loopCount = Painter.argb(alpha, 255, 255, 255);
    }
}
