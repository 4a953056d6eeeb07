package sprite;

import app.platform.Painter;

/**
 * Actor that refers to a {@link Sprite}.
 */
public class SpriteActor extends Actor {
   // The sprite that this actor works on
   public Sprite sprite = (Sprite) current;

   /**
    * Does nothing here. Subclasses act on sprite each frame.
    */
   @Override
   public void update() {
   }

   @Override
   public void draw(Painter painter) {
   }
}
