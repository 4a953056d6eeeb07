package app.battle8.effect;

import sprite.Actor;
import sprite.FinishHandler;

/**
 * The pause before a magic tower fight starts: holds input for a short while (longer for the
 * stronger kinds of foe), then hands over to the handler that starts the fight. kind is 0 for a
 * roaming monster, 1 for a task's foe and 2 for an area's guard.
 */
public final class ToastEffect extends Actor {
    public int kind;
    public int frame;
    public int frames;

    public final void init(FinishHandler handler, int kind) {
        this.finishHandler = handler;
        this.kind = kind;
        this.frame = 0;
        this.frames = 10 + kind * 5;
    }

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        frame++;
        if (frame >= frames) {
            done = true;
        }
    }
}
