/*
 * Slides a sprite from a start point to an end point over six update calls. The interpolated x is
 * written into the sprite's `screenWidth` and y into `screenHeight`. `start` places the sprite at
 * the start point and refreshes its tree but runs no step itself. Each `update` then advances
 * `elapsed` by one, and at `elapsed` 6 the sprite is made interactive again and `done` is set.
 */
package game.animation;

import app.platform.Arrays;
import app.platform.Painter;
import sprite.Sprite;
import sprite.SpriteActor;

public final class PositionAnimation extends SpriteActor
{
    public PositionAnimation()
    {}

    @Override
    public final void draw(Painter painter) {}

    @Override
    public final void update()
    {
        if (! this.done)
        {
            // x and y are interpolated separately, each between its start at `elapsed` 0 and its
            // end at `elapsed` `duration`.
            this.sprite.screenWidth = Arrays.interpolate(this.elapsed, 0, this.startX, this.duration, this.endX);
            this.sprite.screenHeight = Arrays.interpolate(this.elapsed, 0, this.startY, this.duration, this.endY);

            // With the fixed duration of 6, steps run at `elapsed` 0 through 6, seven calls. The
            // first rewrites the start values that `start` already applied.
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
                    // While moving, the sprite takes no input and is held pressed.
                    this.sprite.interactive = false;
                    this.sprite.pressed = true;
                    this.sprite.autoUpdate = Arrays.invert(this.removeOnFinish);
                    this.sprite.active = true;
                }

                this.elapsed ++;
            }
        }
    }

    public static void start(PositionAnimation actor, Sprite sprite, int start_x, int start_y, int end_x, int end_y)
    {
        actor.sprite = sprite;
        // `start` always sets this to false, so the removal branch in `update` runs only if a
        // caller sets the field directly.
        actor.removeOnFinish = false;
        actor.elapsed = 0;
        actor.duration = 6;
        actor.startX = start_x;
        actor.startY = start_y;
        actor.endX = end_x;
        actor.endY = end_y;

        // The start position is applied here because `start` does not call `update`.
        sprite.screenWidth = start_x;
        sprite.screenHeight = start_y;
        sprite.updateTree();
    }

    public int elapsed;
    public int duration;
    public int startX, startY;
    public int endX, endY;
    public boolean removeOnFinish;
}
