/*
 * Pairs a pet with a grid state: 0 holds a pet, 1 is an empty bag slot, 2 is the buy-space slot.
 */
package app.pet.scene;

import app.pet.PetHolder;

public final class PetSlot extends PetHolder {
    public int state;
}
