package app.battle8.effect;

import app.battle8.EditorScreen;
import app.platform.Arrays;
import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;
import sprite.FinishHandler;

/**
 * Flies a buff icon (column buffId of the icon pak) from (fromX, fromY) to its place in the buff
 * row (toX, toY) over duration frames after delay frames, then runs callback.
 */
public final class BufferIconEffect extends Actor {
    public EditorScreen screen;
    public FinishHandler callback;
    public Sprite icon;
    public int buffId;
    public int delay;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
    public int duration;
    public int frame;
    public int x;
    public int y;

    public final void start() {
        finishHandler = callback;
        frame = 0;
        x = fromX;
        y = fromY;
    }

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        if (delay > 0) {
            delay--;
            return;
        }
        frame++;
        x = Arrays.interpolate(frame, 0, fromX, duration, toX);
        y = Arrays.interpolate(frame, 0, fromY, duration, toY);
        if (frame >= duration) {
            done = true;
        }
    }

    @Override
    public final void draw(Painter g) {
        if (done || icon == null || !icon.model.isDone()) return;
        icon.setColumn(buffId);
        icon.draw(g, x, y);
    }
}
