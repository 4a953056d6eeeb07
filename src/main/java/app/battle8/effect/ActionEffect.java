package app.battle8.effect;

import app.GameState;
import app.battle8.EditorScreen;
import app.map.treasure.Skill;
import sprite.Actor;

/**
 * Keeps the figure of one board cell (the map's battle cell, type 27) animating in a loop while its
 * map is shown; it ends when the cell is gone or another map is loaded.
 */
public final class ActionEffect extends Actor {
    public EditorScreen owner;
    public Skill target;

    @Override
    public final void update() {
        if (done) return;
        if (target == null || target.config != GameState.getInstance().magicSpaceData.currentMap) {
            done = true;
            return;
        }
        if (target.effectHandler != null && target.effectHandler.model != null && target.effectHandler.model.isDone()) {
            target.effectHandler.advanceLooped();
        }
    }
}
