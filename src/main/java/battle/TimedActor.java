package battle;

import app.platform.Painter;
import sprite.Actor;

/**
 * Base class for actors that count frames.
 */
public class TimedActor extends Actor {
   // Number of update frames processed so far
   public int elapsed;
   // Frame value at which the timed effect starts
   public int startFrame;
   // Frame value at which the actor finishes
   public int duration;

   /**
    * Does nothing here. Each subclass decides how elapsed, startFrame and duration are used.
    */
   @Override
   public void update() {
   }

   @Override
   public void draw(Painter painter) {
   }
}
