/*
 * One list entry pairing a pet with its state, origin and mark.
 */
package app.pet.formation;

import app.pet.Pet;
import app.base.BaseState;

public final class FusionSlot extends BaseState {

  public Pet pet;
  public int state;
  public int source;
  public boolean marked;


  public FusionSlot() {
  }

}
