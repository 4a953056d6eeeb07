/*
 * Delivers a parsed server reply for a request. Replies with version 10000 are queued on the
 * notice screen together with their parser, and nothing else happens for them. Any other reply
 * matching the router's pending retry request is judged by its "code" field. A non-negative code
 * may pass a server-clock check and is then routed to handleResponse, with the result given to the
 * pending callback. A negative code records an error message and resets zoneOffset; in both cases
 * the pending slot is then cleared and the next request started. Other replies go straight to the
 * router, and finally the request's own listener gets a Response.
 */
package app.task;

import app.config.ConfigNode;

import app.GameSession;
import app.GameState;
import app.net.Request;
import app.notice2.NoticeScreen;
import app.platform.Arrays;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.NetworkRetry;
import app.protocol.Response;
import app.protocol.ResponseRouter;

public final class ResponseTask extends BaseTask {
   public ConfigNode parser;
   public Request request = null;

   @Override
   public final void execute() {
      Response response = null;
      GameState state = GameState.getInstance();
      // The notice branch neither touches the router nor notifies the request listener below.
      if(this.request.version == 10000) {
         // notice replies are handed to the notice screen
         if(state.noticeScreen != null) {
            NoticeScreen notice = state.noticeScreen;
            Request currentRequest = this.request;
            ConfigNode currentParser = this.parser;
            notice.pending.add(currentRequest);
            notice.dismissed.add(currentParser);
         }
      } else {
         ResponseRouter router = state.stateMachine;
         int version = this.request.version;
         ConfigNode currentParser = this.parser;
         // Only the reply whose version equals the pending request's sendId takes the retry path;
         // any other version falls through to plain routing.
         if(router.pendingRequest != null && router.pendingRequest.sendId == version) {
            NetworkRetry pending = router.pendingRequest;
            GameState current = GameState.getInstance();
            if(pending.needsRelogin) {
               current.stateMachine.decrementRequestCount();
            }

            Text key = new Text("code");
            int code = currentParser.getInt(key);
            key.setValue("message");
            Text message = currentParser.getText(key);
            // A negative code is a failure and skips handleResponse entirely; -1 additionally
            // marks the session as changed.
            if(code >= 0) {
               // The clock check runs only while zoneOffset is 2; e.g. serverTime 1000 against a
               // local 1200 differs by 200, which exceeds 120 and resets zoneOffset to 0.
               if(current.zoneOffset == 2) {
                  key.setValue("serverTime");
                  // force a new login when the server clock is more than 120 apart
                  if(currentParser.has(key) && Arrays.abs(currentParser.getInt(key) - current.mapHolder2.currentTime()) > 120) {
                     current.zoneOffset = 0;
                     current.errorMessage = new Text("\u957f\u65f6\u95f4\u672a\u767b\u5f55\uff0c\u9700\u8981\u91cd\u65b0\u767b\u5f55");
                  }
               }

               // An error message already set, including one set by the clock check just above,
               // suppresses both handleResponse and the pending callback.
               if(current.errorMessage == null) {
                  Response result = current.stateMachine.handleResponse(pending.sendId, currentParser);
                  if(pending.callback != null) {
                     // When the router produces no Response, a fresh one carrying the pending
                     // sendId is built so the callback still gets a result.
                     if(result == null) {
                        result = new Response();
                        result.code = pending.sendId;
                     }

                     result.type = code;
                     result.message = message;
                     result.data = pending.callback.result;
                     pending.callback.setResponse(result);
                  }
               }
            } else {
               if(code == -1) {
                  GameSession.getInstance().changed = true;
               }

               current.zoneOffset = 0;
               current.errorMessage = message.concat("|\u9700\u8981\u91cd\u65b0\u767b\u5f55\u3002");
            }

            // The pending slot is freed and the queue advanced whether the code succeeded or
            // failed.
            router.pendingRequest = null;
            router.startNextRequest();
         } else {
            response = router.handleResponse(version, currentParser);
         }

         // In the pending branch response is still null here, so the listener receives a new
         // Response whose code is the request version.
         Callback callback = (Callback)this.request.listener;
         if(callback != null) {
            if(response == null) {
               response = new Response();
               response.code = version;
            }

            response.data = callback.result;
            callback.setResponse(response);
         }

      }
   }

   public ResponseTask() {
   }
}
