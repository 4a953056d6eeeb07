package sprite;

import app.base.BaseState;

/**
 * Callback invoked when an actor finishes. The owning sprite calls
 * {@link #detach(BaseState)} with the actor's finish target once the
 * actor is done.
 */
public class FinishHandler extends BaseState {
   /**
    * Called for each finished actor just before it is removed from its owner's list.
    */
   public void detach(BaseState target) {
   }
}
