package app.pet;

import app.base.BaseState;
import game.role.LevelData;

/**
 * Pet template row.
 */
public final class PetSortEntry extends BaseState {
    public int id;
    public int rank;
    public byte slot;
    public int power;
    public int exp;
    public int count;
    public byte kind;
    public int sortIndex;
    public int group;
    /** Player level needed to obtain or use a pet of this template. */
    public int level;
    /** Gold price of the template in the pet shop. */
    public int cost;
    /**
     * Each entry gets its own LevelData, created at construction.
     */
    public LevelData comparator = new LevelData();
}
