package app;

import game.logic.fight.FightSession;
import game.role.FightResources;

/**
 * Both parts are created with each instance, so neither starts null.
 */
public final class WorldState {
    public FightResources map = new FightResources();
    public FightSession settings = new FightSession();
}
