/*
 * Data record for one claim slot: its pet, lock flag, grid row and column, and the sprite whose
 * cellZ sets its sort position.
 */
package app.breed;

import app.base.BaseState;
import app.pet.Pet;
import app.sprite.Sprite;

/**
 * 领养槽位条目，由 SlotComparator 按精灵的 cellZ 排序。
 */
public final class VillageSlotData
        extends BaseState {
    public Pet pet;
    public boolean locked;
    public Sprite sprite;
    public int row;
    public int col;
}
