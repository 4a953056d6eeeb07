package village.pet;

import app.base.BaseState;
import app.pet.Pet;

/**
 * Pet farm slot data.
 * 宠物牧场槽位模型。
 */
public final class PetSlot extends BaseState {
    /**
     * Holds one pet in the farm list and whether the player has it selected.
     */
    public Pet pet;
    public boolean selected;
}
