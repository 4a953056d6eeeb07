package app.player;

import app.GameState;
import app.base.BaseState;
import app.platform.ObjectList;

/**
 * Stats of a player character. Attack and defense are scaled by a
 * multiplier and a per-level rate table.
 */
public final class PlayerStats extends BaseState {
    public int level;
    public int attack;
    public int defense;
    public int waitLevel;
    public int multiplier;
    public int hp;
    public int mp;
    public int speed;
    public int crit;
    public int dodge;
    public int luck;
    public int exp;
    public int rank;
    public int reserve;
    public int morale;
    public int bonusPoints;
    public boolean locked;

    // Runtime / cache fields
    public ObjectList equipBonuses = null;
    public ObjectList attrBonuses = null;
    public ObjectList levelTable = null;
    public int levelBase = 0xa1;
    public int stage = -1;

    public PlayerStats() {
        attrBonuses = new ObjectList();
        levelTable = new ObjectList();
        equipBonuses = new ObjectList();
    }

    /**
     * Returns 0 unless stage is 0 and waitLevel is set. Then it returns 1 once the map time has
     * passed waitLevel, and 2 before that.
     */
    public final int getStatus() {
        int type = 0;
        GameState game = GameState.getInstance();
        if (stage == 0) {
            if (waitLevel != 0) {
                int v2 = game.mapHolder2.currentTime();
                type = waitLevel - v2 < 0 ? 1 : 2;
            }
        } else if (stage == 1) {

        }
        return type;
    }

    public final int getAttack() {
        // A zero multiplier is written back as 1, so this getter also changes the field.
        if (multiplier == 0) {
            multiplier = 1;
        }
        // With the default levelBase of 0xa1 (161), the table index is 0. Example: attack 50,
        // multiplier 2, attackRate 120 gives 50*2*120/100 = 120, with truncating division.
        int tableIndex = levelBase - 161;
        LevelStats table = (LevelStats) levelTable.get(tableIndex);
        return attack * multiplier * table.attackRate / 100;
    }

    public final int getDefense() {
        if (multiplier == 0) {
            multiplier = 1;
        }
        int tableIndex = levelBase - 161;
        LevelStats table = (LevelStats) levelTable.get(tableIndex);

        return defense * multiplier * table.defenseRate / 100;

    }
}
