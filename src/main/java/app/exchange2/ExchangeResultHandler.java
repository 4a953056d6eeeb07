/*
 * Callback for the exchange request that ExchangeScreen sends with code 8200. On that code it
 * shows a fixed message, re-reads the YELLOW_DIAMONDS balance and narrows the owning screen's
 * dropdown range and level to what that balance still covers.
 */
package app.exchange2;

import app.platform.Text;

import app.dialog.MenuPanel;
import app.protocol.Callback;
import app.protocol.Response;
import app.player.PlayerEntry;

public final class ExchangeResultHandler extends Callback {
   public ExchangeScreen screen = (ExchangeScreen)current;

   @Override
   public final void setResponse(Response response) {
      switch(response.code) {
      case 8200:
         Text message = new Text("\u5151\u6362\u6210\u529f\u3002");
         (new MenuPanel()).openAt(message, 1, null);
         ExchangeScreen owner = this.screen;
         int reputation = owner.game.player.resources.getValue(PlayerEntry.YELLOW_DIAMONDS);
         // narrow the selectable range to what can still be afforded
         if(reputation >= owner.game.yellowData.minAmount) {
            // Example: a balance of 250 and minAmount 100 give maxLevel 2, so the range becomes
            // 1..2 and a level of 3 is clamped to 2.
            int maxLevel = reputation / owner.game.yellowData.minAmount;
            owner.grid.start = 1;
            owner.grid.end = maxLevel;
            if(owner.level > maxLevel) {
               owner.level = maxLevel;
            }
         } else {
            // Below one unit, the range collapses to 1..1.
            owner.level = 1;
            owner.grid.start = owner.level;
            owner.grid.end = owner.level;
         }
      default:
      }
   }

   @Override
   public final void setIndex(int index) {
   }
}
