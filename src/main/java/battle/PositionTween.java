package battle;

import app.layout.AnimationCursor;
import app.platform.Arrays;
import app.platform.Painter;

/**
 * Animates an {@link AnimationCursor}'s screen offset and color from
 * start values to end values over a given number of frames, by linear
 * interpolation.
 */
public final class PositionTween extends TimedActor {
   // The cursor whose offsets and color are being animated
   public AnimationCursor target;
   public int startR;
   public int startG;
   public int startB;
   public int startA;
   public int endR;
   public int endG;
   public int endB;
   public int endA;
   // Horizontal offset range in pixels
   public int startX;
   public int endX;
   // Vertical offset range in pixels
   public int startY;
   public int endY;

   @Override
   public final void update() {
      if (!done) {
         // Interpolate each value from start to end based on how
         // far through the animation we are
         target.offsetX = (short) Arrays.interpolate(elapsed, startFrame, startX, duration, endX);
         target.offsetY = (short) Arrays.interpolate(elapsed, startFrame, startY, duration, endY);
         int alpha = Arrays.interpolate(elapsed, startFrame, startA, duration, endA);
         int red = Arrays.interpolate(elapsed, startFrame, startR, duration, endR);
         int green = Arrays.interpolate(elapsed, startFrame, startG, duration, endG);
         int blue = Arrays.interpolate(elapsed, startFrame, startB, duration, endB);
         // The interpolated color is stored in scale on the target.
         target.scale = Painter.argb(alpha, red, green, blue);
         // Runs duration + 1 updates, counting the call in setup. Duration 0 ends in setup's own
         // call.
         if (elapsed == duration) {
            done = true;
         } else {
            elapsed++;
         }
      }
   }

   @Override
   public final void draw(Painter painter) {
   }

   /**
    * Red, green and blue are fixed at 0xff, so only position and alpha change. update runs once
    * here, so the start values apply at once.
    */
   public final void setup(AnimationCursor target, int duration, int startX, int endX, int startY, int endY, int startA,
                           int endA) {
      this.target = target;
      this.elapsed = 0;
      this.startFrame = 0;
      this.duration = duration;
      this.startX = startX;
      this.endX = endX;
      this.startY = startY;
      this.endY = endY;
      this.startA = startA;
      this.endA = endA;
      this.startR = 0xff;
      this.endR = 0xff;
      this.startG = 0xff;
      this.endG = 0xff;
      this.startB = 0xff;
      this.endB = 0xff;
      update();
   }
}
