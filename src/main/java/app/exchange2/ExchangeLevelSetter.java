/*
 * Dropdown callback for the exchange screen: in mode 0 it copies the integer held by the passed
 * IntHolder into the owning screen's level.
 */
package app.exchange2;

import app.base.BaseState;
import app.platform.IntHolder;
import sprite.FinishHandler;

public final class ExchangeLevelSetter extends FinishHandler {
   public int mode;
   public ExchangeScreen owner = (ExchangeScreen)current;

   @Override
   public final void detach(BaseState state) {
      switch(this.mode) {
      case 0:
         IntHolder holder = (IntHolder)state;
         this.owner.level = holder.value;
      }

   }
}
