package app.pet.ui;

import app.base.BaseState;
import app.pet.PetSortEntry;

/**
 * State record pairing pet sort data with its unlock flag.
 */
public final class PetEntry extends BaseState {
    /** The pet's sort entry. */
    public PetSortEntry petInfo;
    /** Whether the player has unlocked this pet. */
    public boolean unlocked;
}
