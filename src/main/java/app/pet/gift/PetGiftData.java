/*
 * One gift offer: a pet when petInfo is set, otherwise the monster in monsterInfo; canClaim starts
 * true.
 */
package app.pet.gift;

import app.base.BaseState;
import app.object.ObjectConfig;
import app.pet.PetSortEntry;

public final class PetGiftData extends BaseState {
   public boolean canClaim;
   public PetSortEntry petInfo;
   public ObjectConfig monsterInfo;

   public PetGiftData() {
      canClaim = true;
   }

   public final boolean hasPet() {
      return petInfo != null;
   }
}
