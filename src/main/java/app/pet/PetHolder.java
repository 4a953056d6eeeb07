package app.pet;

import app.base.BaseState;

/**
 * Holds a single pet.
 */
public class PetHolder extends BaseState {
    /**
     * Not set by this class, so it starts as null.
     */
    public Pet pet;
}
