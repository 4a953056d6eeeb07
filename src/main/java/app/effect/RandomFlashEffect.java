/*
 * Runs a flash on two sprites. On every tick before done, primary is hidden and its column is
 * forced back to savedState, and secondary is given a new random column; this happens even while
 * the delay is still counting down. Once delayTicks reaches 0, elapsed advances toward duration.
 * At that point primary is shown again, secondary takes primary's column, and the effect ends.
 * While primary is hidden, draw paints its image at a position interpolated between the colorA and
 * colorB ranges, with a white tint fading in.
 */
package app.effect;

import app.GameState;
import app.layout.Sprite;
import app.platform.Arrays;
import app.platform.Painter;
import battle.TimedActor;

public final class RandomFlashEffect extends TimedActor {

    public Sprite primary;
    public Sprite secondary;

    public int delayTicks;
    public int colorAFrom;
    public int colorATo;
    public int colorBFrom;
    public int colorBTo;
    /**
     * Column that primary is pinned to on each tick while the effect runs.
     */
    public int savedState;

    @Override
    public final void update() {
        // completed flag
        if (!done) {
            if (delayTicks > 0) {
                delayTicks--;
            }

            primary.visible = false;

            // sync primary state if it drifted
            if (savedState != primary.image.column) {
                primary.image.setColumn(savedState);
            }

            GameState game = GameState.getInstance();

            // randomize secondary state until different
            short last = secondary.image.column;
            // Keeps drawing values until secondary's column differs from what it was on entry, so
            // it visibly changes every tick.
            while (last == secondary.image.column) {
                int r = game.random.nextInt(0, 4);
                secondary.image.setColumn(r);
            }

            // delay check
            if (delayTicks <= 0) {
                if (elapsed == duration) {
                    // finish: restore visibility + state
                    primary.visible = true;
                    // Copying primary's column here leaves both sprites showing the same column
                    // after the flash.
                    secondary.image.setColumn(primary.image.column);
                    done = true;
                    return;
                }
                elapsed++;
            }
        }
    }

    @Override
    public final void draw(Painter g) {
        // visible flag
        if (!primary.visible) {
            int x = Arrays.interpolate(elapsed, startFrame, colorAFrom, duration, colorATo);
            int y = Arrays.interpolate(elapsed, startFrame, colorBFrom, duration, colorBTo);
            int alpha = Arrays.interpolate(elapsed, startFrame, 0, duration, 255);
            primary.image.loopCount = Painter.argb(alpha, 255, 255, 255);
            primary.image.draw(g, x, y);
        }
    }
}
