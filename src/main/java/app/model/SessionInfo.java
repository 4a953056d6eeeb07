/*
 * Plain holder for a session result: a success flag, a numeric code and an attached state payload.
 */
package app.model;

import app.base.BaseState;

public final class SessionInfo extends BaseState {
   public boolean success;
   public int code;
   public BaseState data = null;

   public SessionInfo() {
   }
}
