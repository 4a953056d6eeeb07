package battle;

import app.city.ManorScene;
import app.platform.Painter;
import app.sprite.Sprite;

/**
 * Plays a sprite animation once it has loaded.
 * The actor waits until the sprite's model reports loaded, then
 * advances the animation each update cycle.
 */
public final class DelayedEffect extends TimedActor {
   // True once the animation has started playing
   public boolean started;
   // Animation column to play once loaded
   public int delay;
   public ManorScene stage = (ManorScene) current;
   // The sprite animation to play
   public Sprite animation = null;

   @Override
   public final void update() {
      if (!done) {
         // Playback starts one update after loading. The update that sees loading finish only sets
         // the column.
         if (started) {
            // Playing: advance the animation each update cycle.
            // Mark done when the end is reached.
            if (animation.advanceFrame()) {
               done = true;
            }
         } else if (animation.model.isDone()) {
            // Animation data has finished loading; begin playback.
            started = true;
            animation.setColumn(delay);
         }
      }
   }

   @Override
   public final void draw(Painter painter) {
      // The sprite is drawn from the first frame, before loading finishes.
      this.stage.camera.drawSprite(painter, animation);
   }
}
