/*
 * Runs the choice made in a confirm dialog opened by PetExchangeWindow: bind sets the window and
 * an action code, and detach acts on it. Code 1 buys one more pet bag slot with gems, code 2 calls
 * the window's consumeAndExchange, and any other code does nothing.
 */
package app.pet.exchange;

import app.base.BaseState;
import app.dialog.MenuPanel;
import app.protocol.Callback;
import app.platform.Text;
import app.upgrade.UpgradeRange;
import app.village12.ManorApi;
import sprite.FinishHandler;

public final class ExchangeConfirmAction extends FinishHandler {
   /**
    * Set from the inherited current when the object is built; bind overwrites it.
    */
   public PetExchangeWindow window = (PetExchangeWindow)current;
   public int actionCode;

   @Override
   public final void detach(BaseState state) {
      switch(actionCode) {
         case 1:
            PetExchangeWindow owner = window;
            UpgradeRange upgrade = owner.game.bookData.rangeList.findRange();
            // The gem price comes from findRange. After a slot is bought the exchange is not
            // retried, so the player presses exchange again.
            if (owner.game.getGems() >= upgrade.value) {
               owner.game.addGems(0 - upgrade.value);
               int slots = owner.game.player.resources.getValue(10) + 1;
               owner.game.player.resources.setValue(10, slots);
               ManorApi.buyPetKnapsack((Callback)null);
               MenuPanel panel = new MenuPanel();
               Text message = new Text("怪兽空间解锁空位成功。");
               panel.openAt(message, 1, (FinishHandler)null);
            } else {
               MenuPanel panel = new MenuPanel();
               Text message = new Text("钻石不足。");
               panel.openAt(message, 1, (FinishHandler)null);
            }
            break;
         case 2:
            window.consumeAndExchange();
            break;
         default:
            break;
      }
   }

   public final void bind(PetExchangeWindow owner, int code) {
      window = owner;
      actionCode = code;
   }
}
