/*
 * Forwards a finish event to its GameScreen by mode. Mode 0 switches the shown list to the
 * selected tab. Mode 1 passes an unlocked config to the hud, when one exists, and then starts the
 * result animation. Locked configs and other modes do nothing.
 */
package app.map5;

import app.base.BaseState;
import app.object.ObjectConfig;
import sprite.FinishHandler;

public final class GameClickListener extends FinishHandler {
   public GameScreen owner;
   public int mode;

   public GameClickListener() {
      this.owner = (GameScreen)GameClickListener.current;
   }

   @Override
   public void detach(BaseState data) {
      switch(this.mode) {
      case 0:
         this.owner.selectTarget();
         break;
      case 1:
         ObjectConfig config = (ObjectConfig)data;
         if (!config.isLocked()) {
            if (this.owner.hud != null) {
               this.owner.hud.detach(config);
            }

            this.owner.showResult();
         }
      }

   }

   public void bind(GameScreen owner, int mode) {
      this.owner = owner;
      this.mode = mode;
   }
}
