/*
 * A pet holder plus a locked flag; the manor code skips locked slots when placing or listing pets.
 */
package pet.manor;

import app.pet.PetHolder;

public final class PetSlot extends PetHolder {
   public boolean locked;
}
