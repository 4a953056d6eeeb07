/*
 * Base for tasks: execute does nothing here, and subclasses override it with the work they
 * perform.
 */
package app.task;

import app.base.BaseState;

public class BaseTask extends BaseState {
   public void execute() {
   }

   public BaseTask() {
   }
}
