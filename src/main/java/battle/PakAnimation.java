package battle;

import app.platform.Painter;
import app.platform.Text;
import app.sprite.Sprite;
import app.sprite.TileMap;

/**
 * Displays a one-shot sprite animation from a PAK file. The PAK
 * name is stored in {@link #setSource(Text, int, int)} and the
 * animation is loaded in the first {@code update()}.
 */
public final class PakAnimation extends TimedActor {
   // Name of the PAK animation file to load
   public Text pakName;
   // Position on screen where the animation is drawn
   public int posX;
   public int posY;
   // True once the animation data has been loaded and is ready to play
   public boolean ready;
   // The loaded sprite animation; null until the first update
   public Sprite animation = null;

   @Override
   public final void update() {
      if (!done) {
         // Loading starts on the first update, not in setSource, so pakName must be set before
         // then. A null pakName fails at concat.
         if (animation == null) {
            // Append the .pak file extension and start a TileMap load.
            Text fileName = pakName.concat(".pak");
            TileMap map = new TileMap();
            map.startLoad(fileName, null);
            animation = Sprite.create(map);
         }
         // ready turns true one update after loading finishes. The first advanceFrame runs on the
         // update after that.
         if (ready) {
            // Animation is loaded; advance it.
            // Mark done when the animation reaches its end.
            if (animation.advanceFrame()) {
               done = true;
            }
         } else if (animation.model.isDone()) {
            // Animation data has finished loading; mark ready
            // so the next update will advance it.
            ready = true;
         }
      }
   }

   /**
    * Only stores values. Changing pakName after the first update has no effect, since animation is
    * already created.
    */
   public final void setSource(Text pakName, int posX, int posY) {
      this.pakName = pakName;
      this.posX = posX;
      this.posY = posY;
   }

   @Override
   public final void draw(Painter painter) {
      // Nothing is drawn until ready, so a loading animation is not shown.
      if (ready)
         animation.draw(painter, posX, posY);
   }
}
