/*
 * Drifts a layout view up two units per update and, from the 14th update, lowers alpha by 7 until
 * it reaches 0 and marks the actor done.
 */
package app.effect2;

import app.GameState;

import app.layout.AnimationCursor;
import app.platform.Painter;
import sprite.Actor;

public final class FadeEffect extends Actor {
   public GameState defaultTexture;
   public AnimationCursor sprite;
   public int ticks;
   public int alpha;

   public FadeEffect() {
      this.defaultTexture = (GameState)FadeEffect.current;
      this.alpha = 255;
   }

   @Override
   public final void update() {
      ++this.ticks;
      this.sprite.offsetY -= 2;
      // Starting at 255, alpha reaches 0 at tick 50.
      if(this.ticks >= 14) {
         this.alpha -= 7;
      }

      if(this.alpha <= 0) {
         this.alpha = 0;
         this.done = true;
      }

   }

   @Override
   public final void draw(Painter painter) {
      int color = this.alpha << 24 | 16777215;
      this.sprite.scale = color & -1;
      this.sprite.draw(painter);
   }
}
