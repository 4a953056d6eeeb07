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
    /**
     * Each entry gets its own LevelData, created at construction.
     */
    public LevelData comparator = new LevelData();
}
