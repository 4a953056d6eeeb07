/*
 * Routes a finish event to its BattleScene by mode: mode 3 rebuilds the shown list through
 * spawnUnits after a tab change, while modes 1 and 2 cause no change to the scene.
 */
package app.battle;

import app.base.BaseState;
import sprite.FinishHandler;

public final class BattleSceneListener extends FinishHandler {
   public BattleScene owner;
   public int mode;

   public BattleSceneListener() {
      this.owner = (BattleScene)current;
   }

   @Override
   public final void detach(BaseState state) {
      switch(this.mode) {
      case 1:
         ServerMessageHandler handler = new ServerMessageHandler();
         handler.battleScene = this.owner;
         break;
      case 3:
         this.owner.spawnUnits();
      }

   }

   public final void configure(BattleScene owner, int mode) {
      this.owner = owner;
      this.mode = mode;
   }
}
