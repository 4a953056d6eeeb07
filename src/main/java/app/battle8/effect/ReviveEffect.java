package app.battle8.effect;

import app.GameState;
import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;
import sprite.FinishHandler;

/**
 * One-shot animation at a screen point (revive, buff and HP effects of the magic tower): waits
 * until the sprite's pak is loaded, plays the sound, runs the animation once and ends.
 */
public final class ReviveEffect extends Actor {
    public Sprite sprite;
    public int x;
    public int y;
    public int soundId;
    public boolean started;

    public final void init(FinishHandler finish, Sprite sprite, int x, int y, int soundId) {
        this.finishHandler = finish;
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.soundId = soundId;
        this.started = false;
    }

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        if (!started) {
            if (sprite.model.isDone()) {
                if (soundId >= 0) {
                    GameState.getInstance().playerStats.playSound(soundId);
                }
                sprite.setCellPosition(x, y);
                sprite.setRow(0);
                started = true;
            }
        } else if (sprite.advanceFrame()) {
            done = true;
        }
    }

    @Override
    public final void draw(Painter g) {
        if (!started) return;
        sprite.draw(g, 0, 0);
    }
}
