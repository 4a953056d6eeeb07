package sprite;

import app.base.BaseState;
import app.platform.Painter;
import app.platform.Text;

/**
 * Base class for actors. Actors are attached to a {@link Sprite} and
 * receive {@link #update()} and {@link #draw(Painter)} calls each frame.
 */
public class Actor extends BaseState {
   // Optional callback fired when this actor finishes
   public FinishHandler finishHandler;
   // Argument passed to the finish handler
   public BaseState finishTarget = null;
   // Marks this actor as finished; its owner removes it on the next update
   public boolean done = false;
   // Label used to find actors of the same kind
   public Text tag = new Text();

   /**
    * Called each frame by the owning sprite's updateChildren while attached. Set done to have the
    * actor removed on the next pass.
    */
   public void update() {
   }

   /**
    * Called by drawScene after the scene's sprites are drawn, so actors appear on top of them.
    */
   public void draw(Painter painter) {
   }
}
