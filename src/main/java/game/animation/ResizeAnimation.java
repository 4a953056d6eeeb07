/*
 * Animates a sprite's position and size together from a start rectangle to an end rectangle over
 * `duration` update calls, applying each step with `Sprite.setBounds`. `start` stores both
 * rectangles and runs the first step immediately, so the start bounds are set before it returns.
 * Each later update advances `elapsed` by one. On the step where `elapsed` equals `duration`, the
 * sprite is either removed from its parent and dropped, or made interactive and unpressed again;
 * `done` then stops further steps.
 */
package game.animation;

import app.platform.Arrays;
import app.platform.Painter;
import sprite.Sprite;
import sprite.SpriteActor;

public final class ResizeAnimation extends SpriteActor
{
    public ResizeAnimation() {}

    @Override
    public final void draw(Painter painter) {}

    public static void start(ResizeAnimation actor, Sprite widget, boolean animateWidget, int duration, int start_x, int start_y, int start_width, int start_height, int end_x, int end_y, int end_width, int end_height)
    {
        actor.sprite = widget;
        // `animateWidget` true means the widget is removed from its parent at the end instead of
        // getting its input back.
        actor.removeOnFinish = animateWidget;
        actor.elapsed = 0;
        actor.duration = duration;
        actor.startX = start_x;
        actor.startY = start_y;
        actor.startWidth = start_width;
        actor.startHeight = start_height;
        actor.endX = end_x;
        actor.endY = end_y;
        actor.endWidth = end_width;
        actor.endHeight = end_height;

        actor.update();
    }

    @Override
    public final void update()
    {
        if (! this.done)
        {
            int x, y, width, height;

            // Each of the four values is interpolated on its own between its start at `elapsed` 0
            // and its end at `elapsed` `duration`. For example, with duration 4 the call with
            // `elapsed` 4 is the fifth, counting the one from `start`.
            x = Arrays.interpolate(this.elapsed, 0, this.startX, this.duration, this.endX);
            y = Arrays.interpolate(this.elapsed, 0, this.startY, this.duration, this.endY);
            width = Arrays.interpolate(this.elapsed, 0, this.startWidth, this.duration, this.endWidth);
            height = Arrays.interpolate(this.elapsed, 0, this.startHeight, this.duration, this.endHeight);

            Sprite.setBounds(this.sprite, x, y, width, height);

            // A duration of 0 finishes on the call made by `start`.
            if (this.elapsed == this.duration)
            {
                if (this.removeOnFinish)
                {
                    // release object
                    this.sprite.parent.removeSprite(this.sprite, null);

                    // Dropping the reference leaves the actor holding no removed sprite; `done`
                    // keeps later updates from reaching it.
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
                    // While resizing, input is off and the sprite is held pressed. `autoUpdate` is
                    // on only when the sprite will be kept afterwards.
                    this.sprite.interactive = false;
                    this.sprite.pressed = true;
                    this.sprite.autoUpdate = Arrays.invert(this.removeOnFinish);
                    this.sprite.active = true;
                }

                this.elapsed ++;
            }
        }
    }

    public int elapsed;
    public int duration;
    public int startX, startY;
    public int startWidth, startHeight;
    public int endX, endY;
    public int endWidth, endHeight;
    public boolean removeOnFinish;
}
