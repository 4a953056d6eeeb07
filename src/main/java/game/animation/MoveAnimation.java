/*
 * Fades a sprite's alpha between two values over `duration` update calls and keeps the sprite out
 * of input while it runs. `start` fills the fields and runs the first step at once. Each later
 * `update` advances `elapsed` by one until it equals `duration`. On that step the sprite is either
 * detached from its parent or made interactive again, and `done` stops further steps.
 */
package game.animation;

import app.platform.Arrays;
import app.platform.Painter;
import sprite.Sprite;
import sprite.SpriteActor;

public final class MoveAnimation extends SpriteActor
{
    public MoveAnimation()
    {}

    @Override
    public final void draw(Painter painter) {}

    @Override
    public final void update()
    {
        if (! this.done)
        {
            // Value from `Arrays.interpolate` for `elapsed` between the points (0, `from`) and
            // (`duration`, `to`). For example, fading 0 to 255 over duration 4 uses the points (0,
            // 0) and (4, 255).
            int alpha = Arrays.interpolate(this.elapsed, 0, this.from, this.duration, this.to);

            this.sprite.alpha = Painter.withAlpha(this.sprite.alpha, alpha);
            // On steps before the last, `active` is forced back to true below, so this result only
            // stands on the final step.
            this.sprite.active = Arrays.greaterThan(alpha, 0);

            // Exact match ends the fade: with duration 4, steps run at `elapsed` 0 to 4, five
            // calls in all. A duration of 0 finishes during the call made by `start`.
            if (this.elapsed == this.duration)
            {
                if (this.removeOnFinish)
                {
                    this.sprite.parent.removeSprite(this.sprite, null);

                    this.sprite = null;
                }
                else
                {
                    this.sprite.interactive = true;
                    this.sprite.pressed = false;
                }

                this.done = true;
            }
            else
            {
                if (this.sprite != null)
                {
                    this.sprite.interactive = false;
                    this.sprite.pressed = true;
                    // `autoUpdate` is on only while the sprite will be kept after the fade.
                    this.sprite.autoUpdate = Arrays.invert(this.removeOnFinish);
                    this.sprite.active = true;
                }

                this.elapsed ++;
            }
        }
    }

    public static void start(MoveAnimation actor, Sprite sprite, boolean animate_sprite, int duration, int from, int to)
    {
        actor.sprite = sprite;
        // `animate_sprite` true means the sprite is removed from its parent at the end instead of
        // being made interactive.
        actor.removeOnFinish = animate_sprite;
        actor.elapsed = 0;
        actor.duration = duration;
        actor.from = from;
        actor.to = to;

        // Runs the first step at once, so the start alpha is applied and `elapsed` is already 1
        // when `start` returns.
        actor.update();
    }

    public int elapsed;
    public int duration;
    public int from;
    public int to;

    public boolean removeOnFinish;
}
