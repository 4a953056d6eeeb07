/*
 * Handles the reply to assignPet's request 1069. On a non-negative type it either ties the
 * selected pet to the settlement building and flags it temp, or sets bagId to -2 and clears temp
 * for a removal. It then recomputes the level from the panel's slots and clears selectedPet. A
 * negative type or another code changes nothing.
 */
package pet.manor;

import app.GameState;
import app.pet.Pet;
import app.platform.IntList;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class SettlementListener extends Callback {
   public GameState game = GameState.getInstance();
   public PetManorScreen screen = null;
   public Pet pet;

   public SettlementListener() {
      this.game = GameState.getInstance();
   }

   @Override
   public final void setResponse(Response response) {
      switch(response.code) {
      case 1069:
         if(((DataResponse)response).type >= 0) {
            if(this.screen.petAssigned) {
               this.screen.selectedPet.bagId = this.screen.settlement.objectId;
               this.screen.selectedPet.setTemp(true);
            } else {
               this.screen.selectedPet.bagId = -2;
               this.screen.selectedPet.setTemp(false);
            }

            IntList ids = this.screen.collectPetIds();
            int level = this.game.pets.bag.calcBonus(this.screen.settlement, ids);
            this.screen.updateLevelDisplay(level);
            // Cleared only on success; after a failed reply selectedPet stays set.
            this.screen.selectedPet = null;
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void setIndex(int index) {
   }
}
