/*
 * Callback for PetGiftWindow: with actionCode 1, detach stores the given PetGiftData in the window
 * and refreshes its requirement labels.
 */
package app.pet.gift;

import sprite.FinishHandler;
import app.base.BaseState;

public final class PetGiftAction extends FinishHandler {
   public PetGiftWindow window = (PetGiftWindow)current;
   public int actionCode;

   @Override
   public final void detach(BaseState value) {
      if (actionCode == 1) {
         PetGiftWindow owner = window;
         owner.giftData = (PetGiftData)value;
         owner.refreshRequirements();
      }
   }
}
