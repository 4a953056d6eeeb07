package app;

import app.fight.ArenaData;
import game.logic.fight.FightSession;
import game.role.FightResources;

/**
 * Both parts are created with each instance, so neither starts null.
 */
public final class WorldState {
    public FightResources map = new FightResources();
    public FightSession settings = new FightSession();
    /** The player's arena: rank, challenges left, cooldown and award (getmyarena, 2002). */
    public ArenaData arenaData = new ArenaData();
    /** Arena challenges fought today (the daily target "arena"). */
    public app.fight.ArenaDayCount cityInfo = new app.fight.ArenaDayCount();
}
