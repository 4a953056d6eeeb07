/*
 * A finish handler that, in state 0, makes its dispatcher show the next reward and then drops its
 * reference to that dispatcher.
 */
package app.task2;

import app.base.BaseState;
import sprite.FinishHandler;

public final class RewardCallback extends FinishHandler {
   public RewardDispatcher dispatcher;
   public int state;

   @Override
   public final void detach(BaseState target) {
      switch(this.state) {
      case 0:
         this.dispatcher.dispatchReward();
         this.dispatcher = null;
      }

   }
}
