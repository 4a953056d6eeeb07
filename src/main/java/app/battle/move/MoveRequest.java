package app.battle.move;

import app.battle4.BattleScreenBase;
import app.platform.ObjectList;

/**
 * A fight on a treasure-map cell (game.battle.action.ActionHandler.useSkill): the battle config
 * handed to BattleUtil.startBattle (its battleState is the computed fight), with the cell it was
 * started from, the reward power and the enemy team. Once fought it is kept on the map as
 * MapController2.battleAction. Layer 2: the battle popup shows no result page of its own.
 */
public final class MoveRequest extends BattleScreenBase {
    /** Set once the request is filled in and may be fought. */
    public boolean valid;
    /** Reward power of the fight, with the map's bonus applied. */
    public int power;
    /** The cell the fight was started from. */
    public int tileX;
    public int tileY;
    /** The enemy units. */
    public ObjectList members;
    /** True when the fight was started in the map's auto mode (no battle scene is shown). */
    public boolean mode;

    public MoveRequest() {
        this.layer = 2;
    }
}
