package app.effect;

import app.GameState;
import app.layout.Sprite;
import app.platform.Arrays;
import app.platform.Painter;
import battle.TimedActor;

/**
 * Flashes the primary sprite while the secondary sprite cycles through random state indexes.
 */
public final class RandomFlashEffect extends TimedActor {

    public Sprite primary;
    public Sprite secondary;

    public int delayTicks;
    public int colorAFrom;
    public int colorATo;
    public int colorBFrom;
    public int colorBTo;
    public int savedState;

    @Override
    public final void update() {
        // completed flag
        if (!done) {
            // delayTicks only holds back elapsed. The hiding, state sync and rerolling below run
            // on every update, from the first one.
            if (delayTicks > 0) {
                delayTicks--;
            }

            primary.visible = false;

            // sync primary state if it drifted
            if (savedState != primary.state.index) {
                primary.state.setIndex(savedState);
            }

            GameState game = GameState.getInstance();

            // randomize secondary state until different
            short last = secondary.state.index;
            // Rerolls until the index differs from the one before, so secondary changes on every
            // update.
            while (last == secondary.state.index) {
                int r = game.random.nextInt(0, 4);
                secondary.state.setIndex(r);
            }

            // delay check
            if (delayTicks <= 0) {
                if (elapsed == duration) {
                    // finish: restore visibility + state
                    primary.visible = true;
                    // Secondary ends on primary's index, which the check above has already forced
                    // to savedState.
                    secondary.state.setIndex(primary.state.index);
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
            // The position comes from the colorA and colorB pairs: x from colorAFrom to colorATo,
            // y from colorBFrom to colorBTo.
            int x = Arrays.interpolate(elapsed, startFrame, colorAFrom, duration, colorATo);
            int y = Arrays.interpolate(elapsed, startFrame, colorBFrom, duration, colorBTo);
            int alpha = Arrays.interpolate(elapsed, startFrame, 0, duration, 255);
            primary.state.tint = Painter.argb(alpha, 255, 255, 255);
            primary.state.drawAt(g, x, y);
        }
    }
}
