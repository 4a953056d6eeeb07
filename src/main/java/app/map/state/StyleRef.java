package app.map.state;

import app.GameState;
import app.base.BaseState;
import app.map2.Curve;
import app.platform.Text;

/** A scaling curve, loaded by id, with two values. */
public final class StyleRef extends BaseState {
   public Curve curve;
   public int growth;
   public int baseValue;

   /**
    * The id is looked up as text. Whatever the lookup returns replaces the previous curve.
    */
   public final void loadCurve(int id) {
       GameState game = GameState.getInstance();
       Text key = Text.fromInt(id);
       this.curve = (Curve)game.treasureData.items.getByKey(key);
   }
}
