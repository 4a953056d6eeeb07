package app.battle8.effect;

import app.map.treasure.Skill;
import sprite.Actor;

/**
 * Opens a door with a key: after 10 frames the door is disabled (its cooldown set), so it is no
 * longer ready; the board then stops drawing its figure and the door can be walked through.
 */
public final class KeyUseEffect extends Actor {
    public Skill cell;
    public int frame;
    public int frames = 10;

    public final void setCell(Skill cell) {
        this.cell = cell;
        this.frame = 0;
    }

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        frame++;
        if (frame >= frames) {
            cell.setEnabled(false);
            done = true;
        }
    }
}
