/*
 * Fades a sprite's packed color over 30 frames. setup stores the sprite and the start and end
 * alpha. Each update then blends the four channel values for the current elapsed frame, packs them
 * with Painter.argb and writes the result into the sprite's loopCount. Nothing is drawn.
 */
package battle;

import app.platform.Arrays;
import app.platform.Painter;
import app.sprite.Sprite;

public final class ColorFade extends TimedActor {
   public Sprite animation = null;
   public int startColor0;
   public int startColor1;
   public int startColor2;
   public int startColor3;
   public int endColor0;
   public int endColor1;
   public int endColor2;
   public int endColor3;

   @Override
   public final void update() {
      if (!done) {
         int color0 = Arrays.interpolate(elapsed, startFrame, startColor0, duration, endColor0);
         int color1 = Arrays.interpolate(elapsed, startFrame, startColor1, duration, endColor1);
         int color2 = Arrays.interpolate(elapsed, startFrame, startColor2, duration, endColor2);
         int color3 = Arrays.interpolate(elapsed, startFrame, startColor3, duration, endColor3);
         animation.loopCount = Painter.argb(color0, color1, color2, color3);
         // The value for elapsed equal to duration is written before done is set, so a 30-frame
         // fade writes 31 values in all.
         if (elapsed == duration)
            done = true;
         else
            elapsed++;
      }
   }

   @Override
   public final void draw(Painter painter) {
   }

   public final void setup(Sprite sprite, int startAlpha, int endAlpha) {
      this.animation = sprite;
      this.elapsed = 0;
      this.startFrame = 0;
      this.duration = 30;
      this.startColor0 = startAlpha;
      this.endColor0 = endAlpha;
      this.startColor1 = 255;
      this.endColor1 = 0xff;
      this.startColor2 = 255;
      this.endColor2 = 0xff;
      this.startColor3 = 255;
      this.endColor3 = 0xff;
      // Writes the start color at once, before the owner first updates the actor.
      update();
   }
}
