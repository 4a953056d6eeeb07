/*
 * Evaluates value * slope + intercept; e.g. slope 3 and intercept 5 map 4 to 17.
 */
package app.upgrade;

import app.base.BaseState;

public final class LinearFormula extends BaseState {
   public int slope;
   public int intercept;

   public final int compute(int value) {
      return value * this.slope + this.intercept;
   }
}
