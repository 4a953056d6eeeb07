/*
 * Handles a cancelled request. When the router's pending request reports true from
 * handleDisconnect, that slot is cleared and the router starts its next request. Then the
 * request's listener, if present, receives the request version through setIndex.
 */
package app.task;

import app.GameState;
import app.net.Request;
import app.protocol.Callback;
import app.protocol.ResponseRouter;

public final class CancelTask extends BaseTask {
   public Request request = null;

   @Override
   public final void execute() {
      ResponseRouter router = GameState.getInstance().stateMachine;
      int version = this.request.version;
      if(router.pendingRequest != null && router.pendingRequest.handleDisconnect()) {
         router.pendingRequest = null;
         router.startNextRequest();
      }

      Callback callback = (Callback)this.request.listener;
      if(callback != null) {
         callback.setIndex(this.request.version);
      }

   }

   public CancelTask() {
   }
}
